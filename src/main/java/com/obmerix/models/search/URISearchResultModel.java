/*
 * Holds one link hit from search: title, URL, score, summary, and the ids of its keepers with
 * their totals. The URL serves as id and the title as text form.
 */
package com.obmerix.models.search;

import android.content.Context;
import android.text.TextUtils;

import com.obmerix.models.MeModel;

import lib.core.Model;

public class URISearchResultModel extends Model {
    public String title;
    public Summary summary;
    public String url;
    public double score;
    String[] keepers;

    public int keepersTotal;
    public int keepersOmitted;

    @Override
    public String getId() {
        return url;
    }
    @Override
    public String toString() {
        return title;
    }

    /**
     * Counts keeper ids that differ from the current user's id, which is read from MeModel on each
     * call. Example: keepers [me, a, b] gives 2. keepers must be set before this is called.
     */
    public int getFriendKeepCount(Context context ) {
        int count = 0;
        MeModel me = MeModel.Get(context);
        for ( int i=0;i<keepers.length;i++ ) {
            if ( !keepers[i].equals(me.getId()) ) {
                count++;
            }
        }
        return count;
    }

    public class Summary {
        String title;
        public String description;
        public String imageUrl;
        int wordCount;
        public int imageWidth = 0;
        public int imageHeight = 0;

        public String getImageUrl() {
            // Null or empty gives null; otherwise http: is put in front of the stored value.
            return TextUtils.isEmpty(imageUrl) ? null : "http:" + imageUrl;
        }
    }
}
