/*
 * Describes a selectable persona with display names and icon paths; equality and hashing use id
 * alone, so two personas with the same id count as equal in sets and lists.
 */
package com.obmerix.models;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class PersonaModel extends Model {
    public String id, displayName, displayNamePlural;
    String activeIconPath, iconPath;
    public boolean selected;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof PersonaModel && ((PersonaModel) object).getId().equals(getId());
    }

    public String getImageUri() {
        return "https://images.example/" + activeIconPath;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
