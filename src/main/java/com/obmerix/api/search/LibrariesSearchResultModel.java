/*
 * Holds one batch of library search hits with an experiment id and a context string, which also
 * serves as the model id.
 */
package com.obmerix.api.search;

import java.util.ArrayList;

import lib.core.Model;

public class LibrariesSearchResultModel extends Model {

    public ArrayList<LibrarySearchResultModel> hits = new ArrayList<>();
    public String experimentId;
    public String context;

    @Override
    public String getId() {
        return context;
    }
}
