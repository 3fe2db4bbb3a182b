/*
 * Recommendation entry wrapping a KeepModel, taking its display text and id from itemInfo, which
 * starts as an empty KeepModel.
 */
package com.obmerix.models;

import java.util.ArrayList;

public class RecommendedKeepModel extends RecommendedItemModel {

    /**
     * transient keeps this field out of Java serialization.
     */
    public transient String imageUrl;

    public ArrayList<MetaData> metaData;
    public KeepModel itemInfo = new KeepModel();

    public static class MetaData {
        public String kind;
        public String name;
        public String url;
        public int when;
    }


    @Override
    public String toString() {
        return itemInfo.title;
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
