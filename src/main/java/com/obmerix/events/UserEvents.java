/*
 * Two value classes. One wraps a ModelCollection of NetworkModel, and the other holds a UserModel
 * in the field named me. Both keep the given reference.
 */
package com.obmerix.events;

import com.obmerix.models.NetworkModel;
import com.obmerix.models.UserModel;

import lib.core.ModelCollection;

public class UserEvents {

    public static class Networks {
        public ModelCollection<NetworkModel> networks;

        public Networks(ModelCollection<NetworkModel> networks) {
            this.networks = networks;
        }

    }

    public static class UpdateMe {
        public UserModel me;

        public UpdateMe(UserModel user) {
            this.me = user;
        }
    }

}
