/*
 * Wraps one batch of search results with their totals and flags. The context string serves as both
 * id and text form, so two wrappers with the same context share an id.
 */
package com.obmerix.models.search;

import lib.core.Model;
import lib.core.ModelCollection;

public class SearchResultWrapperModel extends Model {
	public String context;
	public int myTotal;
	public int friendsTotal;
	public int othersTotal;
    public boolean mayHaveMore;
    public boolean show;
    public ModelCollection<SearchResultModel> results = new ModelCollection<SearchResultModel>(SearchResultModel.class);
    public String experimentId;

	@Override
	public String getId() {
		return context;
	}
	@Override
	public String toString() {
		return context;
	}

}
