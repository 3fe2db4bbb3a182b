/*
 * Holds a library's data as mapped from JSON and carried through parcels, and derives display
 * values from it. getName, getColor, getType and getLibraryIconResource check kind first, so the
 * two system kinds get fixed names, colors and icons whatever the stored fields hold. Other kinds
 * fall back to visibility and the stored values. isFollowing prefers an explicit flag and
 * otherwise infers following from the access level.
 */
package com.obmerix.models;

import com.google.gson.annotations.SerializedName;
import com.obmerix.R;
import com.obmerix.constants.Constants;
import com.obmerix.data.AttributionData;
import com.obmerix.extras.HexColor;
import com.obmerix.extras.LibraryColor;
import com.obmerix.extras.PositionCropResizeTransformation;
import com.obmerix.extras.Utils;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import lib.core.Model;

import org.parceler.Parcel;

@Parcel
public class LibraryModel extends Model {
    /**
     * View-type codes returned by getType, numbered 0 to 5. TYPE_COUNT is how many there are.
     */
    public static final transient int TYPE_MAIN = 0;
    public static final transient int TYPE_MAIN_PRIVATE = 1;
    public static final transient int TYPE_PUBLIC = 2;
    public static final transient int TYPE_PRIVATE = 3;
    public static final transient int TYPE_INVITATION_PUBLIC = 4;
    public static final transient int TYPE_INVITATION_PRIVATE = 5;
    public static final transient int TYPE_COUNT = 6;
    public static final HexColor MAIN_LIBRARY_COLOR = new HexColor(LibraryColor.MAIN_LIBRARY.getValue());
    public static final HexColor SECRET_LIBRARY_COLOR = new HexColor(LibraryColor.SECRET_LIBRARY.getValue());
    public static final HexColor DEFAULT_COLOR = new HexColor(LibraryColor.DEFAULT.getValue());
    /**
     * Each SerializedName value is the JSON string that maps to that constant.
     */
    public enum Kind {
        @SerializedName("system_main") SYSTEM_MAIN,
        @SerializedName("system_secret") SYSTEM_SECRET,
        @SerializedName("user_created") USER_CREATED
    }
    public int numFollowers;
    public Visibility visibility = Visibility.UNKNOWN;
    public LibraryImage image;
    public AttributionData attr;
    public LibraryAccess access = LibraryAccess.UNKNOWN;
    public Kind kind;
    public String url;
    public long lastKept;
    public String id;
    public ArrayList<UserModel> collaborators = new ArrayList<>();
    public ArrayList<UserModel> followers = new ArrayList<>();
    /**
     * Null means not set, which lets isFollowing fall back to the access level.
     */
    private Boolean following = null;
    private HexColor color;
    public String shortDescription;
    public String description;
    private String name;
    public UserModel owner;
    public int numCollaborators;
    public boolean invited = false;
    public ArrayList<KeepModel> keeps = new ArrayList<>();
    public int numKeeps;

    /**
     * System libraries always show a fixed name whatever name holds. Other kinds, including a null
     * kind, return the stored name. toString returns this value.
     */
    public String getName() {
        return kind == Kind.SYSTEM_MAIN ? "My Main Library" :
                kind == Kind.SYSTEM_SECRET ? "My Private Library" :
                name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * System kinds get their fixed colors. For other kinds a null color becomes DEFAULT_COLOR, so
     * this never returns null.
     */
    public HexColor getColor() {
        return kind == Kind.SYSTEM_MAIN ? MAIN_LIBRARY_COLOR :
                kind == Kind.SYSTEM_SECRET ? SECRET_LIBRARY_COLOR :
                ((color == null) ? DEFAULT_COLOR : color);
    }

    public void setColor(HexColor color) {
        this.color = color;
    }

    public String toString() {
        return getName();
    }

    public String getId() {
        return id;
    }

    public String getFullUrl() {
        return Constants.Urls.HOME + url;
    }

    /**
     * For invitations only visibility counts: SECRET gives TYPE_INVITATION_PRIVATE and anything
     * else gives TYPE_INVITATION_PUBLIC. Otherwise system kinds come first, then SECRET or
     * PUBLISHED. A DISCOVERABLE, UNKNOWN or null visibility falls through to TYPE_PUBLIC; for
     * example, a non-invited user-created DISCOVERABLE library gives 2.
     */
    public int getType() {
        if (!invited) {
            if (kind == Kind.SYSTEM_MAIN) {
                return TYPE_MAIN;
            } else if (kind == Kind.SYSTEM_SECRET) {
                return TYPE_MAIN_PRIVATE;
            } else if (visibility == Visibility.SECRET) {
                return TYPE_PRIVATE;
            } else if (visibility == Visibility.PUBLISHED) {
                return TYPE_PUBLIC;
            }
        } else {
            if (visibility == Visibility.SECRET) {
                return TYPE_INVITATION_PRIVATE;
            } else if (visibility == Visibility.PUBLISHED) {
                return TYPE_INVITATION_PUBLIC;
            } else {
                return TYPE_INVITATION_PUBLIC;
            }
        }
        return TYPE_PUBLIC;
    }

    /**
     * Returns 0 when the library has no icon. A secret user library shares the lock icon with the
     * system secret one.
     */
    public int getLibraryIconResource() {
        return kind == Kind.SYSTEM_MAIN ? R.drawable.ic_library_star :
                kind == Kind.SYSTEM_SECRET || visibility == Visibility.SECRET ? R.drawable.ic_mini_library_lock :
                0;
    }

    public enum Visibility {
        @SerializedName("published") PUBLISHED, @SerializedName("secret") SECRET, @SerializedName("discoverable") DISCOVERABLE,
        UNKNOWN;
        public boolean isPublic() {
            return (this.equals(PUBLISHED) || this.equals(DISCOVERABLE));
        }
    }

    @Parcel
    public static class LibraryImage {
        @SerializedName("x") public int xPercent;
        @SerializedName("y") public int yPercent;
        String path;
        String url;

        public String getUrl() {
            // When no full url is set, builds one by joining a fixed image host prefix with path.
            return (url == null) ? "http://images.cdn.example/" + path : url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The stored percentages become fractions for the crop position; for example, xPercent 50
         * and yPercent 25 give 0.5 and 0.25. The float cast keeps them from truncating to 0.
         */
        public Transformation getTransformation(int w, int h) {
            return new PositionCropResizeTransformation(w, h, (float) xPercent / 100f, (float) yPercent / 100f);
        }
    }

    public void setAccess(LibraryAccess access) {
        // Null is stored as UNKNOWN, so getAccess never returns null after a value is set through
        // this setter.
        this.access = access == null ? LibraryAccess.UNKNOWN : access;
    }

    public LibraryAccess getAccess() {
        return access;
    }

    public boolean isTypeMain() {
        return kind == LibraryModel.Kind.SYSTEM_MAIN || kind == LibraryModel.Kind.SYSTEM_SECRET;
    }

    public String getLastKeptString() {
        // lastKept is read as milliseconds on the same clock as currentTimeMillis. Zero or a
        // negative value reads as never updated.
        long updatedAgo = System.currentTimeMillis() - lastKept;
        return lastKept > 0 ? "Updated " + Utils.TimeAgo(updatedAgo) : "Updated never";
    }

    public boolean isFollowing() {
        // With no explicit flag, any access other than NONE or UNKNOWN counts as following.
        return (following != null) ? following : !(getAccess() == LibraryAccess.NONE || getAccess() == LibraryAccess.UNKNOWN);
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }
}
