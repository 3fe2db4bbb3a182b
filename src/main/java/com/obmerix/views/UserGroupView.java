/*
 * Row of up to three user avatars followed by a message such as " +9 are following". init inflates
 * the layout, picks the wording from the first styleable attribute and collects the three avatar
 * views. setFollowers shows the first avatars from the list, hides the unused ones and rebuilds
 * the message from the total count. The attribute value "keep" switches the wording to " kept
 * this" and sets a fixed text colour.
 */
package com.obmerix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.models.UserModel;

import java.util.ArrayList;

public class UserGroupView extends RelativeLayout {

    @InjectView(R.id.messageText) TextView messageText;

    /**
     * Both entries are the same, so keep wording does not change between one and many users.
     */
    static String[] keepFormatStrings = {" kept this", " kept this"};
    /**
     * Index 0 is the singular form and index 1 the plural form.
     */
    static String[] followingFormatStrings = {" is following", " are following"};

    ArrayList<UserImageView> userImageViews = new ArrayList<UserImageView>();
    int totalFollowers = 0;
    int displayedFollowers = 0;
    String[] formatStrings = followingFormatStrings;

    public UserGroupView(Context context) {
        super(context);
        init(null, 0);
    }

    public UserGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public UserGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_user_group, this);
        ButterKnife.inject(this);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.UserGroupView, defStyle, 0);

        // getString returns null when the attribute is absent, which falls through to the
        // following wording.
        String format = a.getString(0);
        a.recycle();
        if ("keep".equals(format)) {
            formatStrings = keepFormatStrings;
            messageText.setTextColor(0xffafa9b6);
        }
        else {
            formatStrings = followingFormatStrings;
        }

        // These three ids fix how many avatars can be shown.
        userImageViews.add((UserImageView) findViewById(R.id.user1));
        userImageViews.add((UserImageView) findViewById(R.id.user2));
        userImageViews.add((UserImageView) findViewById(R.id.user3));
    }

    public void setFollowers(ArrayList<UserModel> followers, int numFollowers) {
        // E.g. a list of 5 users with numFollowers 12 shows 3 avatars and keeps 12 for the
        // message.
        displayedFollowers = Math.min(followers.size(), userImageViews.size());
        totalFollowers = numFollowers;

        for (int i = 0; i < displayedFollowers; i++) {
            UserImageView userImageView = userImageViews.get(i);
            userImageView.setVisibility(View.VISIBLE);
            userImageView.setUser(followers.get(i));
        }

        // Avatars beyond the displayed count are hidden so none remain from an earlier call.
        for (int i = displayedFollowers; i < userImageViews.size(); i++) {
            userImageViews.get(i).setVisibility(View.GONE);
        }

        updateMessageText();
    }

    private void updateMessageText() {
        // E.g. 12 total with 3 shown gives " +9 are following"; 1 shown of 1 gives " is
        // following"; 2 of 2 gives " are following".
        int otherCount = totalFollowers - displayedFollowers;
        if (otherCount == 0) {
            if (displayedFollowers == 1) {
                messageText.setText(formatStrings[0]);
            } else {
                messageText.setText(formatStrings[1]);
            }
        } else {
            messageText.setText(" +" + otherCount + formatStrings[1]);
        }
    }

    public void setMessageOnClickListener(OnClickListener onClickListener) {
        // LibraryCardView uses this to open the library's follower list.
        messageText.setOnClickListener(onClickListener);
    }
}
