/*
 * Holds a list of personas and is parcelable through its wrapper class.
 */
package com.obmerix.models;

import java.util.ArrayList;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class PersonaResponseModel extends Model {
    public ArrayList<PersonaModel> personas;
}
