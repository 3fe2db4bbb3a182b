/*
 * Plain holders for invitation content on each channel: an SMS message, an email subject and body,
 * Facebook link fields, and a Twitter message and image. Each has public mutable fields and a
 * no-argument constructor.
 */
package com.obmerix.fragments.friends;

public class Data {
  static public class SmsData {
    public String message;

    public SmsData() {}
  }

  static public class EmailData {
    public String subject;
    public String body;

    public EmailData() {}
  }

  static public class FacebookData {
    public String link;
    public String name;
    public String caption;
    public String description;
    public String image;

    public FacebookData() {};
  }

  static public class TwitterData {
    public String message;
    public String image;

    public TwitterData() {};
  }
}
