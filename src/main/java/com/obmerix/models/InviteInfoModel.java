/*
 * Holds the text for invitations sent by SMS, email, Twitter or Facebook, with nested holders for
 * the email subject and body and the Facebook post fields. Two factories fill these in. One
 * promotes a given library using its name and full URL. The other invites people to join, using a
 * link built from the current user's id. Neither factory sets the facebook or link strings.
 */
package com.obmerix.models;

import android.content.Context;

import lib.core.Model;

public class InviteInfoModel extends Model{
    public String sms;
    public Email email;
    public String twitter;
    public Facebook fb;

    public String facebook;
    public String link;

    /**
     * Creates the nested holders up front so the factories can assign their fields without null
     * checks.
     */
    public InviteInfoModel() {
        this.fb = new Facebook();
        this.email = new Email();
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing InviteInfoModel.
     */
    public class Facebook{
        public String name;
        public String link;
        public String caption;
        public String description;
        public String image;
    }

    public class Email{
        public String subject;
        public String body;
    }

    public static InviteInfoModel getDefaultLibraryInviteInfo(LibraryModel libraryModel) {
        InviteInfoModel inviteInfo = new InviteInfoModel();

        inviteInfo.sms = "Check out this interesting Shelfmark library " + libraryModel.getFullUrl();
        inviteInfo.email.subject = String.format("Check out this Shelfmark library: '%s'", libraryModel.getName());
        inviteInfo.email.body = "I think you will find this Shelfmark library interesting:\n" + libraryModel.getFullUrl();
        inviteInfo.twitter = "Check out this Shelfmark Library: " + libraryModel.getName() + " " + libraryModel.getFullUrl();
        inviteInfo.fb.name = "Check out this Shelfmark Library: " + libraryModel.getName();
        inviteInfo.fb.link = libraryModel.getFullUrl();
        inviteInfo.fb.caption = "Shelfmark - The Social Network for Knowledge";
        inviteInfo.fb.description = "Check out this Shelfmark Library: " + libraryModel.getName();
        // A library with no image gets an empty image string rather than null.
        inviteInfo.fb.image = libraryModel.image != null ? libraryModel.image.getUrl() : "";

        return inviteInfo;
    }

    public static InviteInfoModel getDefaultConnectInviteInfo(Context context) {
        InviteInfoModel inviteInfo = new InviteInfoModel();
        // Requires a current user, since getId is called directly on the result of MeModel.Get.
        String userLink = String.format("http://shelfmark.example/i/%s", MeModel.Get(context).getId());

        inviteInfo.sms = "Come join me on Shelfmark to discover the things you should know: " + userLink;
        inviteInfo.email.subject = "Come join me on Shelfmark";
        inviteInfo.email.body = "Connect with me on Shelfmark to discover the things you should know: " + userLink;
        inviteInfo.twitter = "Check out Shelfmark with me to discover the things you should know: " + userLink;
        inviteInfo.fb.name = "Come join me on Shelfmark";
        // The Facebook link points to the site itself, while the other channels carry the personal
        // user link.
        inviteInfo.fb.link = "http://shelfmark.example";
        inviteInfo.fb.caption = "Shelfmark - The Social Network for Knowledge";
        inviteInfo.fb.description = "Connect with me on Shelfmark to discover the things you should know: " + userLink;
        inviteInfo.fb.image = "https://www.shelfmark.example/assets/android/logo.png";

        return inviteInfo;
    }
}
