/*
 * Describes a single search hit with its bookmark title and URL, a summary with description and
 * image data, the attached users, and the current user's keep state. The bookmark URL serves as
 * the id and the bookmark title as the text form, so both need bookmark to be set.
 */
package com.obmerix.models.search;

import android.text.TextUtils;

import com.obmerix.models.KeepModel;
import com.obmerix.models.UserModel;

import java.util.ArrayList;

import lib.core.Model;

public class SearchResultModel extends Model {
    public double score;
    public String imageUrl;
    public Bookmark bookmark;
    public Summary uriSummary;
    public ArrayList<UserModel> users = new ArrayList<UserModel>();
    public boolean isMyBookmark;
    public boolean isPrivate;
    public KeepModel keep;

    public class Bookmark {
        public String title;
        public String url;
    }

    public class Summary {
        String title;
        public String description;
        public String imageUrl;
        int wordCount;
        public int imageWidth = 0;
        public int imageHeight = 0;

        public String getImageUrl() {
            // Null or empty gives null. Otherwise the http scheme is put in front, so a stored
            // value that starts with two slashes becomes a full URL.
            return TextUtils.isEmpty(imageUrl) ? null : "http:" + imageUrl;
        }
    }
    @Override
    public String getId() {
        return bookmark.url;
    }

    public String toString() {
        return bookmark.title;
    }
}
