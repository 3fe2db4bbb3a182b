/*
 * Base for recommended items, adding only a text kind field to Model.
 */
package com.obmerix.models;

import lib.core.Model;

public class RecommendedItemModel extends Model {

    public String kind;
}
