/*
 * Turns notification JSON into a family of model classes. NotificationDeserializer reads the
 * "category" and "fullCategory" fields to choose a concrete class, then passes the whole element
 * to API.getGson() to fill its fields. NotificationModel holds the fields every notification
 * shares and parses its time string into a Date on first request. Its subclasses add fields for
 * their own category, and each triggered subclass carries a nested Extra object read from the
 * "extra" key.
 */
package com.obmerix.fragments.notifications;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obmerix.extras.Utils;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.UserModel;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.core.API;
import lib.core.Model;

import org.parceler.Transient;

public class NotificationModels {

	public static class NotificationDeserializer implements JsonDeserializer<NotificationModel> {
		/**
		 * Maps fullCategory values to triggered subclasses. Both "friend_accepted" and
		 * "connection_made" map to FriendAcceptedNotificationModel, and any value not listed here
		 * falls through to TriggeredNotificationModel.
		 */
		Map<String, Class<? extends NotificationModel>> triggeredCategoryMap = new HashMap<String, Class<? extends NotificationModel>>() {{
			put("library_followed", LibraryFollowedNotificationModel.class);
			put("new_keep", NewKeepNotificationModel.class);
			put("user_library_invitation", UserLibraryInvitationNotificationModel.class);
			put("friend_accepted", FriendAcceptedNotificationModel.class);
			put("connection_made", FriendAcceptedNotificationModel.class);
			put("social_friend_joined", SocialFriendJoinedNotificationModel.class);
			put("friend_request", FriendRequestNotificationModel.class);
		}};

		@Override
		public NotificationModel deserialize(final JsonElement json, final Type type, JsonDeserializationContext context) throws JsonParseException {
			final JsonObject obj = json.getAsJsonObject();
			// When "category" is missing, the default "message" makes the object parse as
			// MessageNotificationModel. A missing fullCategory stays empty, and the map has no
			// entry for an empty key.
			String category = "message";
			NotificationModel notification;
			if (obj.has("category")) {
				category = obj.get("category").getAsString();
			}
			String fullCategory = "";
			if (obj.has("fullCategory")) {
				fullCategory = obj.get("fullCategory").getAsString();
			}
			if ("global".equals(category)) {
				notification = API.getGson().fromJson(json, GlobalNotificationModel.class);
			} else if("message".equals(category)) {
				notification = API.getGson().fromJson(json, MessageNotificationModel.class);
			} else if (triggeredCategoryMap.containsKey(fullCategory) && obj.has("extra")) {
				try {
					notification = API.getGson().fromJson(json, triggeredCategoryMap.get(fullCategory));
				} catch (Exception e) {
					// fall back to the basic triggered model when the specific one fails to parse
					notification = API.getGson().fromJson(json, TriggeredNotificationModel.class);
				}
			} else {
				// for new message types - default to the very basic notification model
				notification = API.getGson().fromJson(json, TriggeredNotificationModel.class);
			}
			return notification;
		}
		
	}

	public static class NotificationModel extends Model {
		public String id;
		public String title;

		public boolean unread;
		/**
		 * Raw timestamp string that getDate parses with Utils.DateFormatter().
		 */
		public String time;
		public int unreadMessages;
		public int unreadAuthors;

		protected String category;
		protected String fullCategory;
				
		public String url;
		public String thread;

		@Transient
		private transient Date date = null;
		/**
		 * Parses time once and caches the result. An empty or null time returns null and is
		 * checked again on the next call. A parse failure caches the current moment, so later
		 * calls don't retry the parse.
		 */
		public Date getDate() {
			if (!TextUtils.isEmpty(time) && date == null) {
				try {
					date = Utils.DateFormatter().parse(time);
				} catch (ParseException e) {
					date = new Date();
					e.printStackTrace();
				}
			}
			return date;
		}


		@Override
		public String toString() {
			return title;
		}
		/**
		 * Returns the thread rather than id, so all notifications in one thread report the same
		 * id.
		 */
		@Override
		public String getId() {
			return thread;
		}
	}

	public static class GlobalNotificationModel extends NotificationModel {	
		public String image;
		public String linkText;
		public String bodyHtml;
		public boolean isSticky;
	}

	public static class TriggeredNotificationModel extends NotificationModel {
		public String image;
		public String linkText;
		public String bodyHtml;
		public boolean isSticky;
	}

	public static class MessageNotificationModel extends NotificationModel {
		public ArrayList<UserModel> participants = new ArrayList<UserModel>();
		public boolean muted;
		public UriSummary uriSummary;
		public int messages;
		public int authors;

		public UserModel author;
		public String text;


		public static class UriSummary {
			public String title;
			public String description;
			public int wordCount;
			public String imageUrl;
			public int imageWidth = 0;
			public int imageHeight = 0;
			
			public String getImageUrl() {
				// Prefixes a non-empty imageUrl with "http:". An empty or null value returns null.
				return TextUtils.isEmpty(imageUrl) ? null : "http:" + imageUrl;
			}
		}
	}

	public static class FriendRequestNotificationModel extends TriggeredNotificationModel { 	
		/**
		 * Mirrors the JSON "extra" object. Gson fills package-private fields such as friend as
		 * well as public ones.
		 */
		public static class Extra {
			UserModel friend;
		}
		public Extra extra;
	}

	public static class FriendAcceptedNotificationModel extends TriggeredNotificationModel { 	
		public static class Extra {
			public UserModel friend;
		}
		public Extra extra;
	}

	public static class SocialFriendJoinedNotificationModel extends TriggeredNotificationModel { 	
		public static class Extra {
			UserModel friend;
		}
		public Extra extra;
	}

	public static class NewKeepNotificationModel extends TriggeredNotificationModel {
		public static class Extra {
			KeepModel keep;
			LibraryModel library;
			UserModel keeper;
		}
		public Extra extra;
	}

	public static class UserLibraryInvitationNotificationModel extends TriggeredNotificationModel {
		public static class Extra {
			UserModel inviter;
			LibraryModel library;
		}
		public Extra extra;
	}

	public static class LibraryFollowedNotificationModel extends TriggeredNotificationModel {
		public static class Extra {
			public UserModel follower;
			public LibraryModel library;
		}
		public Extra extra;
	}

}
