/*
 * Recommendation entry wrapping a LibraryModel, taking its display text from getName and its id
 * from itemInfo.
 */
package com.obmerix.models;

public class RecommendedLibraryModel extends RecommendedItemModel {

    public LibraryModel itemInfo = new LibraryModel();

    @Override
    public String toString() {
        return itemInfo.getName();
    }

    @Override
    public String getId() {
        return itemInfo.id;
    }

    @Override
    public int getType() {
        return 1;
    }
}
