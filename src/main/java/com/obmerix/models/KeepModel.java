/*
 * Holds one saved link with its title, summary, keepers, hashtags and related keeps, and derives
 * display values from them. Gson fills relatedKeeps from the "keeps" key, and parcelling skips
 * both imageUrl and the cached creation date. getTitle falls back from the title to the summary
 * title, then to a name built from the URL. getDateCreatedAt parses createdAt once and caches the
 * result, and getKeptStatus scans relatedKeeps for entries marked mine.
 */
package com.obmerix.models;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obmerix.data.AttributionData;
import com.obmerix.extras.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import lib.core.Model;

import org.parceler.Parcel;
import org.parceler.Transient;

import timber.log.Timber;

@Parcel
public class KeepModel extends Model {

	public static final int TYPE_KEEP = 1;

	public String url;
	public String id;
	public String title;
	public int others;
	public ArrayList<UserModel> keepers = new ArrayList<UserModel>();
	public boolean isPrivate;
	@Transient public transient String imageUrl;
	public String createdAt;
	public ArrayList<String> hashtags = new ArrayList<String>();
	public Summary summary = new Summary();
	@Nullable public String note;
	@SerializedName("keeps") public ArrayList<BasicKeepModel> relatedKeeps = new ArrayList<>();
    public AttributionData sourceAttribution;
    public String siteName;

	public enum KeptStatus {
		NONE,
		PRIVATE,
		PUBLIC
	}

	@Transient
	private transient Date dateCreatedAt = null;


	/**
	 * Parses lazily and caches the result. If parsing throws, the current time is cached instead,
	 * and later calls keep returning that same fallback.
	 */
	public Date getDateCreatedAt() {
		if(dateCreatedAt == null) {
			try {
				dateCreatedAt = Utils.DateFormatter().parse(createdAt);
			} catch (Exception e) {
				dateCreatedAt = new Date();
			}
		}
		return dateCreatedAt;
	}

	public String getTitle(){
		if(!TextUtils.isEmpty(title))
			return title;
		else if(!TextUtils.isEmpty(summary.title))
			return summary.title;
		else {
			try {
				// For host h and path /a/b.pdf, the last segment b.pdf loses its extension, giving
				// "h · b". A path of just "/" splits into no segments, so indexing throws and the
				// raw url is returned, as it also is for a malformed url.
				URL parsedUrl = new URL(url);
				//No title was returned, convert url to a title
				// split into path segments and the filename segment.
				String path = parsedUrl.getPath();
				String[] segments = path.split("/");
				String lastSegment = segments[segments.length - 1];
				int dotIndex = lastSegment.lastIndexOf(".");
				String strWithoutExtension = (dotIndex != -1)? lastSegment.substring(0, dotIndex): lastSegment;
				return parsedUrl.getHost() + " · " + strWithoutExtension;
			}catch(Exception e){
				Timber.e(e, "Unable to convert keep url to title");
				return url;
			}
		}

	}

	@Override
	public String toString() {
		return title;
	}

	@Parcel
	public static class Summary {

		public String imageUrl;
		public int imageWidth = 0;
		public int imageHeight = 0;
		public String description;
		public int wordCount;
		String title;

		public String getImageUrl() {
			return TextUtils.isEmpty(imageUrl) ? null : "http:" + imageUrl;
		}
	}


	@Override
	public String getId() {
		return id;
	}

	@Override
	public int getType() {
		return TYPE_KEEP;
	}

	/**
	 * The first mine entry whose visibility is not SECRET gives PUBLIC and locks the result. A
	 * mine SECRET entry gives PRIVATE only while no public one has been found. For example, [mine
	 * SECRET, mine PUBLIC] gives PUBLIC, [mine SECRET] gives PRIVATE, and no mine entries gives
	 * NONE; a null visibility counts as public.
	 */
	public KeptStatus getKeptStatus() {
		boolean completed = false;
		KeptStatus status = KeptStatus.NONE;
        for (BasicKeepModel keep : relatedKeeps) {
            if (keep.mine && !completed) {
                if (keep.visibility != LibraryModel.Visibility.SECRET) {
                    status = KeptStatus.PUBLIC;
                    completed = true;
                } else {
                    status = KeptStatus.PRIVATE;
                }
            }
        }
		return status;
	}
}
