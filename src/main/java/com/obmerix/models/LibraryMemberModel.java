package com.obmerix.models;

/**
 * Library members are UserModels, so here we subclass UserModel.
 */
public class LibraryMemberModel extends UserModel {

    public String membership;

    /**
     * Always reports type 0, whatever UserModel returns.
     */
    @Override
    public int getType() {
        return 0;
    }
}
