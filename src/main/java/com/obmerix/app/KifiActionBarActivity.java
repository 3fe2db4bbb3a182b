/*
 * Base activity that builds a custom toolbar from a layout, exposes it through the inner AB
 * wrapper, and adds title, subtitle, action text and overflow menu helpers on top. onCreate sets
 * the content view and then inflates the custom bar view into the toolbar group, which the helpers
 * later search by id. While resumed, it listens for a snackbar broadcast that can start an
 * activity and then acknowledges it. A press outside any focused registered EditText drops that
 * field's focus and hides the keyboard.
 */
package com.obmerix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obmerix.R;
import com.obmerix.activities.KifiFragmentActivity;
import com.obmerix.extras.Utils;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.utils.UiUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KifiActionBarActivity extends KifiFragmentActivity {

    AB actionBar;
    TextView actionText;
    View customView;
    ViewGroup actionBarViewGroup;
    PopupMenu menu;
    SnackbarServiceBroadcastReceiver snackbarServiceBroadcastReceiver;
    /**
     * Fields watched by dispatchTouchEvent; the array starts empty, so the loop does nothing until
     * setEditTexts is called.
     */
    private EditText[] currentEditTexts;

    public KifiActionBarActivity() {
        super();
        snackbarServiceBroadcastReceiver = new SnackbarServiceBroadcastReceiver();
        currentEditTexts = new EditText[0];
        actionBar = new AB();
        menu = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first, because createActionBar looks up the toolbar group
        // inside it.
        setContentView(getLayoutId());
        createActionBar(getToolbarId(), getCustomActionBarViewLayoutId());
        // Status bar coloring is applied only on Lollipop and later, where these window methods
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_main_status_bar));
        }
    }

    /**
     * Subclasses override this and the two id getters below to supply their own layout, toolbar
     * group and bar view.
     */
    protected int getLayoutId() {
        return R.layout.activity_toolbar_simple;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obmerix.intent.action.SNACKBAR_SERVICE_SYN");
        // Only senders holding the app's own signature permission reach the receiver.
        registerReceiver(snackbarServiceBroadcastReceiver, filter, "com.obmerix.permission.SNACKBAR_SERVICE", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so only the resumed activity receives snackbar
        // broadcasts.
        unregisterReceiver(snackbarServiceBroadcastReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to text views
        // inflated by this activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked, so a drag that ends elsewhere does not clear focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (EditText currentEditText : currentEditTexts) {
                if (currentEditText != null && currentEditText.hasFocus()) {
                    Rect outRect = new Rect();
                    currentEditText.getGlobalVisibleRect(outRect);
                    // Raw screen coordinates are compared with the field's visible rectangle: a
                    // press outside it clears focus and hides the keyboard, while a press inside
                    // keeps both.
                    if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        currentEditText.clearFocus();
                        Utils.hideKeyboard(currentEditText);
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still handles the press.
        return super.dispatchTouchEvent( event );
    }

    /**
     * Replaces the whole watched set; calling with no arguments stops the behavior, and null
     * entries are skipped by the loop.
     */
    public void setEditTexts(EditText... editTexts) {
        currentEditTexts = editTexts;
    }

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_simple;
    }

    /**
     * Writes into the title view of the custom bar instead of the window title, so the custom view
     * must contain R.id.title.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) getToolBar().getCustomView().findViewById(R.id.title)).setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        TextView subtitleView = ((TextView) getToolBar().getCustomView().findViewById(R.id.subtitle));
        TextView titleView = ((TextView) getToolBar().getCustomView().findViewById(R.id.title));
        // Does nothing unless the custom view has both a title view and a subtitle view.
        if (titleView != null && subtitleView != null) {
            // An empty or null subtitle hides the subtitle row and restores the plain title size;
            // otherwise the title switches to the with-subtitle dimension, applied in pixels.
            if (TextUtils.isEmpty(subtitle)) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_action_bar_title));
                subtitleView.setVisibility(View.GONE);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_action_bar_title_with_subtitle));
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setActionBarAction(CharSequence text, View.OnClickListener clickListener) {
        // actionText is null when the bar layout lacks R.id.actionText, in which case the call is
        // ignored.
        if (actionText != null) {
            if (TextUtils.isEmpty(text)) {
                // Hiding the action text leaves its previous click listener attached.
                actionText.setVisibility(View.GONE);
            } else {
                // A width above zero means the bar has already been laid out, so the view is shown
                // through Utils.showView; before layout it is simply made visible.
                if (getToolBar().getCustomView().getWidth() > 0) {
                    Utils.showView(actionText);
                } else {
                    actionText.setVisibility(View.VISIBLE);
                }
                actionText.setText(text);
                actionText.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Thin wrapper over the toolbar group and the single custom view placed in it; the group is
     * set only by createActionBar, so these methods need that call first.
     */
    public class AB {

        public View getRootView() {
            return actionBarViewGroup;
        }

        public View getCustomView() {
            return customView;
        }

        public void setCustomView(View view) {
            // Clearing the group first keeps exactly one custom view inside it.
            actionBarViewGroup.removeAllViews();
            customView = view;
            actionBarViewGroup.addView(customView);
        }
    }

    public AB getToolBar() {
        return actionBar;
    }

    public AB createActionBar(int toolbarId, int customViewId) {
        actionBarViewGroup = (ViewGroup) findViewById(toolbarId);
        // Inflated with the toolbar group as parent so it gets matching layout params, but not
        // attached, because setCustomView adds it.
        View view = getLayoutInflater().inflate(customViewId, actionBarViewGroup, false);
        view.setPadding(0, 0, 0, 0);
        actionBar.setCustomView(view);
        // A back view, when the layout has one, behaves like the system back button.
        View backView = getToolBar().getCustomView().findViewById(R.id.back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        actionText = (TextView) getToolBar().getCustomView().findViewById(R.id.actionText);
        return actionBar;
    }

    public void setMenuOptions(int menuId, PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        // The overflow anchor is looked up in the whole activity; without one the menu stays null
        // and getMenu() returns null.
        View overflow = findViewById(R.id.overflow);
        if (overflow != null) {
            overflow.setVisibility(View.VISIBLE);
            menu = UiUtils.setMenuOptionsForView(menuId, menuItemClickListener, overflow);
        }
    }

    @Nullable
    public Menu getMenu() {
        return menu != null ? menu.getMenu() : null;
    }
    
    public class SnackbarServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries the activity to open as a parcelable extra under INTENT;
            // without it nothing starts, but the acknowledgement is still set.
            Intent i = intent.getParcelableExtra("INTENT");
            if (i != null) {
                startActivity(i);
                ActivityTransitionHelper.defaultIn( KifiActionBarActivity.this );
            }
            // The ACK flag goes into the result extras, which the sender of an ordered broadcast
            // can read back to learn that the activity handled it.
            Bundle bundle = getResultExtras(true);
            bundle.putBoolean("com.obmerix.ACK", true);
            setResultExtras(bundle);
        }
    }


}
