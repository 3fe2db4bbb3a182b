/*
 * Gives the app one shared access point to its server API helpers. The first Get call builds the
 * single instance, whose constructor creates one helper per API area. Each accessor then returns
 * that same helper object for the life of the process, so any state a helper keeps is shared by
 * all callers. KifiStringError is a small holder for an error string.
 */
package com.obmerix.network;

import com.obmerix.api.AnalyticsAPI;
import com.obmerix.api.DelightedAPI;
import com.obmerix.api.FeedAPI;
import com.obmerix.api.FriendAPI;
import com.obmerix.api.InviteAPI;
import com.obmerix.api.KeepAPI;
import com.obmerix.api.LibraryAPI;
import com.obmerix.api.LoginAPI;
import com.obmerix.api.MessageAPI;
import com.obmerix.api.MessageSearchHistoryAPI;
import com.obmerix.api.NotificationAPI;
import com.obmerix.api.ProfileAPI;
import com.obmerix.api.PushAPI;
import com.obmerix.api.SignUpAPI;
import com.obmerix.api.SocialLinkAPI;
import com.obmerix.api.TagAPI;
import com.obmerix.api.ThreadAPI;
import com.obmerix.api.UsersAPI;
import com.obmerix.api.UtilsAPI;
import com.obmerix.api.search.SearchAPI;

public class KifiBackend {

	/**
	 * Null until the first Get call and never reset afterwards, so every later call returns the
	 * same object.
	 */
	static private KifiBackend instance = null;
	
	private LoginAPI loginAPI;
    private UtilsAPI utilsAPI;
    private UsersAPI usersAPI;
	private KeepAPI keepAPI;
	private TagAPI tagAPI;
	private ThreadAPI threadAPI;
	private MessageAPI messageAPI;
    private PushAPI pushAPI;
    private NotificationAPI notificationAPI;
	private SearchAPI searchAPI;
	private SignUpAPI signUpAPI;
	private FriendAPI friendAPI;
	private DelightedAPI delightedAPI;
	private MessageSearchHistoryAPI messageSearchHistoryAPI;
    private SocialLinkAPI socialLinkAPI;
    private FeedAPI feedAPI;
    private AnalyticsAPI analyticsAPI;
    private LibraryAPI libraryAPI;
    private ProfileAPI profileAPI;
    private InviteAPI inviteAPI;

	/**
	 * Private, so Get is the only way to obtain an instance. All twenty helpers are built here at
	 * once rather than on first use.
	 */
	private KifiBackend() {
		// Initialise the API helper classes
		loginAPI = new LoginAPI();
        utilsAPI = new UtilsAPI();
        usersAPI = new UsersAPI();
		keepAPI = new KeepAPI();
		tagAPI = new TagAPI();
		threadAPI = new ThreadAPI();
		messageAPI = new MessageAPI();
        pushAPI = new PushAPI();
        notificationAPI = new NotificationAPI();
		searchAPI = new SearchAPI();
		signUpAPI = new SignUpAPI();
        friendAPI = new FriendAPI();
		delightedAPI = new DelightedAPI();
		messageSearchHistoryAPI = new MessageSearchHistoryAPI();
        socialLinkAPI = new SocialLinkAPI();
        feedAPI = new FeedAPI();
        analyticsAPI = new AnalyticsAPI();
        libraryAPI = new LibraryAPI();
        profileAPI = new ProfileAPI();
        inviteAPI = new InviteAPI();
	}
	
	/**
	 * Creates the instance on the first call and returns that instance on every call.
	 */
	static public KifiBackend Get() {
		if ( instance == null ) {
			instance = new KifiBackend();
		}
		return instance;
	}
	
	/**
	 * Each accessor returns the helper built in the constructor and none creates a new object.
	 * Several accessor names differ from the field they return, such as Keeps for keepAPI.
	 */
	public LoginAPI Login() { return loginAPI; }
	public SignUpAPI SignUp() { return signUpAPI; }
	public UtilsAPI Utils() { return utilsAPI; }
	public UsersAPI Users() { return usersAPI; }
	public KeepAPI Keeps() { return keepAPI; }
	public TagAPI Tags() { return tagAPI; }
	public ThreadAPI Threads() { return threadAPI; }
	public MessageAPI Messages() { return messageAPI; }
    public PushAPI Push() { return pushAPI; }
    public NotificationAPI Notifications() { return notificationAPI; }
	public SearchAPI Search() { return searchAPI; }
	public FriendAPI Friends() { return friendAPI; }
	public DelightedAPI Delighted() { return delightedAPI; }
	public MessageSearchHistoryAPI MessageSearchHistory() { return messageSearchHistoryAPI; }
    public SocialLinkAPI SocialLink() { return socialLinkAPI; }
    public FeedAPI Feed() {return  feedAPI; }
    public AnalyticsAPI Analytics() { return analyticsAPI; }
    public LibraryAPI Libraries() { return libraryAPI; }
    public ProfileAPI Profile() { return profileAPI; }
    public InviteAPI Invites() { return inviteAPI; }

	/**
	 * Holds one package-private error string and has no methods.
	 */
	public static class KifiStringError {
		String error;
	}
}
