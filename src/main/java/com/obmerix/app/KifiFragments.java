/*
 * Collects shared string constants in one place, so every caller uses the same spelling for each
 * key. The values are distinct, and every constant holds its own name as its value except one.
 */
package com.obmerix.app;

public class KifiFragments {

    public static final String WEB = "WEB";
    public static final String GOOGLE_SEARCH = "GOOGLE_SEARCH";
    /**
     * This value is FULLSEARCH, not FULL_SEARCH_RESULTS, so any code matching on raw strings must
     * use the short form.
     */
    public static final String FULL_SEARCH_RESULTS = "FULLSEARCH";
    public static final String ZOOM = "ZOOM";

    public static final String KEEP_LIST = "KEEP_LIST";
    public static final String QUICK_SEARCH_RESULTS = "QUICK_SEARCH_RESULTS";
    public static final String EMAIL_SIGNUP = "EMAIL_SIGNUP";
    public static final String CONVERSATION = "CONVERSATION";
    public static final String NOTIFICATION_LIST = "NOTIFICATION_LIST";
    public static final String TAG_LIST_FROM_WEB = "TAG_LIST_FROM_WEB";
    public static final String TAG_LIST_FROM_KEEPS = "TAG_LIST_FROM_KEEPS";
    public static final String KEEP_LIST_FROM_TAGS = "KEEP_LIST_FROM_TAGS";
    public static final String TAG_LIST = "TAG_LIST";
    public static final String INVITE_SMS = "INVITE_SMS";
    public static final String INVITE_EMAIL = "INVITE_EMAIL";
    public static final String INVITE_FACEBOOK = "INVITE_FACEBOOK";
    public static final String INVITE_LINKEDIN = "INVITE_LINKEDIN";
    public static final String CONVERSATION_LIST = "CONVERSATION_LIST";
    public static final String NEW_CONVERSATION = "NEW_CONVERSATION";
    public static final String NEW_CONVERSATION_FROM_WEB = "NEW_CONVERSATION_FROM_WEB";
    public static final String ADD_PARTICIPANTS = "ADD_PARTICIPANTS";
}
