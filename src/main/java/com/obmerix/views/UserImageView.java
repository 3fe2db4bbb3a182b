/*
 * Shows a user's picture as a circle inside an inflated layout and, when tapped, opens that user's
 * profile screen. Callers pass one of four user model types to setUser, which stores the id, names
 * and picture name in fields and loads the picture URL through Picasso with a circle transform. An
 * empty URL falls back to the faded circle drawable. The click listener reads the stored fields
 * later, so a tap does anything only once setUser has supplied a non-null username and the view's
 * context is an Activity. clear() forgets the user data but leaves the shown image in place.
 */
package com.obmerix.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.extras.CircleTransform;
import com.obmerix.fragments.profile.ProfileFragment;
import com.obmerix.models.LibraryMemberModel;
import com.obmerix.models.ProfileModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.SearchUserModel;
import com.squareup.picasso.Picasso;

public class UserImageView extends RelativeLayout {

    /**
     * Package-private so the generated injector can assign it.
     */
    @InjectView(R.id.userImage) ImageView userImage;

    // User Data
    private String username = null;
    private String userId = null;
    private String firstName = null;
    private String lastName = null;
    private String pictureName = null;

    private Drawable placeholder = null;


    public UserImageView(Context context) {
        super(context);
        init(null, 0);
    }
    public UserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    public UserImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    private void init(AttributeSet attrs, int defStyle) {
        // The layout must be inflated before ButterKnife.inject, because inject looks up
        // R.id.userImage among the new children and fails if it is not there.
        inflate(getContext(), R.layout.view_user_image, this);
        ButterKnife.inject(this);

        // The default placeholder is the same faded circle that setImageUrl shows for an empty
        // URL, so loading and empty states look the same.
        setPlaceholderDrawable(getContext().getResources().getDrawable(R.drawable.circle_black_faded));

        // Open the user's profile, animating from this view's on-screen position
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Context context = getContext();
                // A null username means no user was set or clear() was called, so the tap is
                // ignored. The Activity check is needed because ProfileActivity.Start takes an
                // Activity.
                if (context instanceof Activity && username != null)
                {
                    ProfileFragment.UserData userData = new ProfileFragment.UserData(userId);
                    userData.username = username;
                    userData.pictureName = pictureName;
                    userData.firstName = firstName;
                    userData.lastName = lastName;

                    Rect r = new Rect();
                    // The rect holds only the visible part in screen coordinates. For a 100 px
                    // tall view with 30 px scrolled off screen, height becomes 70.
                    getGlobalVisibleRect(r);

                    userData.left = r.left;
                    userData.top = r.top;
                    userData.width = r.width();
                    userData.height = r.height();

                    ProfileActivity.Start((Activity)context, userData);
                }
            }
        });
    }

    /**
     * Sets the placeholder drawable that's used by Picasso.
     * @param drawable The placeholder drawable.
     */
    public void setPlaceholderDrawable(Drawable drawable) {
        placeholder = drawable;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one resets the image instead
     * of calling Picasso.
     */
    public void setImageUrl(String url) {
        // Load the new image
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(placeholder)
                    .transform(new CircleTransform())
                    .into(userImage);
        } else {
            // Reset to original view
            userImage.setImageResource(R.drawable.circle_black_faded);
        }
    }

    /**
     * Set the user's profile photo
     */
    public void setUserImage(Bitmap photo) {
        // The bitmap is cropped to a circle directly, so it matches URL-loaded pictures. No
        // placeholder is involved on this path.
        userImage.setImageBitmap(new CircleTransform().transform(photo));
    }

    private void setUserData(String id, String username, String firstName, String lastName, String pictureName) {
        this.username = username;
        this.userId = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureName = pictureName;
    }

    public void setUser(UserModel user) {
        setUserData(user.getId(), user.username, user.firstName, user.lastName, user.pictureName);
        setImageUrl(user.getPictureURL());
    }
    public void setUser(LibraryMemberModel user) {
        setUserData(user.getId(), user.username, user.firstName, user.lastName, user.pictureName);
        setImageUrl(user.getPictureURL());
    }
    public void setUser(SearchUserModel user) {
        // The search model has a single name, so it goes into firstName with an empty lastName.
        setUserData(user.getId(), user.username, user.name, "", user.pictureName);
        setImageUrl(user.getPictureURL());
    }
    public void setUser(ProfileModel profile) {
        setUserData(profile.getId(), profile.username, profile.firstName, profile.lastName, profile.pictureName);
        setImageUrl(profile.getPictureURL());
    }

    /**
     * Only the user data is reset. The image stays, but taps do nothing until setUser is called
     * again.
     */
    public void clear() {
        username = null;
        userId = null;
        firstName = null;
        lastName = null;
        pictureName = null;
    }

    public ImageView getImageView() {
        return userImage;
    }
}
