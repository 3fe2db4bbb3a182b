/*
 * Describes a link to an external network account; it displays as its label and is identified by
 * its combined value string.
 */
package com.obmerix.models;

import lib.core.Model;

public class ConnectionModel extends Model {
    // value has the form networkName/id

    public String networkType;
    public String status;
    public String label = "";
    public int score;
    public String value;

    private transient String valueId = null;

    @Override
    public int getType() {
        return 0;
    }

    public String getValueName() {
        // Returns the text before the first slash; for example, "net/42" gives "net".
        return value.split("/")[0];
    }

    public String getValueId() {
        // Parsed on first use and cached; a value without a slash throws
        // ArrayIndexOutOfBoundsException.
        if (valueId == null) valueId = value.split("/")[1];
        return valueId;
    }

    @Override
    public String toString() {
        return label;
    }

	@Override
	public String getId() {
		return value;
	}
}
