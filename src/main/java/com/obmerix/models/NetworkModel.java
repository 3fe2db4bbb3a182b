/*
 * Tags a social-network profile by a lowercase network name and uses that name as both its id and
 * its text form.
 */
package com.obmerix.models;

import lib.core.Model;

/**
 * Model for a Social Network (like Facebook or LinkedIn)
 */
public class NetworkModel extends Model {

    public String network;// facebook, linkedin, fortytwo

    public String profileUrl;
    public String pictureUrl;

    public boolean isFacebook() {
        // Calling equals on the literal keeps these checks false, not throwing, when network is
        // null.
        return "facebook".equals(network);
    }

    public boolean fortytwo() {
        return "fortytwo".equals(network);
    }

    public boolean isLinkedIn() {
        return "linkedin".equals(network);
    }

    @Override
    public String toString() {
        return network;
    }

    @Override
    public String getId() {
        return network;
    }
}
