/*
 * A Model subclass with no fields, whose constructor does nothing.
 */
package com.obmerix.models;

import lib.core.Model;

public class UserSettingsModel extends Model {

    public UserSettingsModel() {



    }
}
