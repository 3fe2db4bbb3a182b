/*
 * Holds one conversation thread: its participants, its messages in a TreeSet, a map of message
 * times, and several string fields, and it reports itself as a conversation through getType.
 * participantForID resolves an id against the current user and then the participant list.
 * getLastCommentedAtDate parses the private lastCommentedAt string on demand and caches the
 * result.
 */
package com.obmerix.models;

import android.text.TextUtils;

import com.obmerix.extras.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeSet;

import lib.core.Model;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class ThreadModel extends Model {
	/**
	 * Starts empty, but unparceling sets it to null when null was written.
	 */
	public TreeSet<MessageModel> messages = new TreeSet<MessageModel>();

	public ArrayList<UserModel> participants;
	public Map<String, String> messageTimes;
	private String lastCommentedAt;

	public String id;
	public String digest;
	public String uri;
	public String imageUrl;
	public String lastAuthor;
	public String lastMessageRead;
	public String createdAt;

    public String nUrl;
    public boolean muted;
    public int messageCount;

    public static final int TYPE_CONVERSATION = 1;

	/**
	 * Never parceled. Parsed from lastCommentedAt on first use and kept afterwards.
	 */
	@Transient
	private transient Date lastCommentedAtDate;

	public ThreadModel() {

	    super();
    }

	/**
	 * Checks me first, then scans participants in order and returns the first user with a matching
	 * id, or null when none matches.
	 */
	public UserModel participantForID(UserModel me, String id) {
		if (me.getId().equals(id)) {
			return me;
		} else {
			UserModel participant = null;
			for (UserModel user : participants) {
				if (user.id.equals(id)) {
					participant = user;
					break;
				}
			}
			return participant;
		}
	}

	@Override
	public String toString() {
		return this.uri;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public int getType() {
		return TYPE_CONVERSATION;
	}

	public String getLastCommentedAt() {
		return this.lastCommentedAt;
	}

	/**
	 * The cache is filled only by a successful parse. A null or empty string returns null, and a
	 * ParseException is printed, leaving the cache empty so the next call tries again.
	 */
	public Date getLastCommentedAtDate() {
		if (this.lastCommentedAtDate == null && !TextUtils.isEmpty(getLastCommentedAt())) {
			try {
				this.lastCommentedAtDate = Utils.DateFormatter().parse(getLastCommentedAt());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return this.lastCommentedAtDate;
	}

}
