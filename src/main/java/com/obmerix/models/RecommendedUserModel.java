/*
 * A UserModel that also carries a list of mutual friends.
 */
package com.obmerix.models;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class RecommendedUserModel extends UserModel {

    ArrayList<UserModel> mutualFriends;

}
