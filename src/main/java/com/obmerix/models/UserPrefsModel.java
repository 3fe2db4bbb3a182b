/*
 * Holds one user preference flag, show_delighted_question, which starts false.
 */
package com.obmerix.models;

import lib.core.Model;

public class UserPrefsModel extends Model {

    public boolean show_delighted_question;

    public UserPrefsModel() {

        this.show_delighted_question = false;
    }
}
