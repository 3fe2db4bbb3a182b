/*
 * Renders one saved link as a card: image or placeholder, title, a reason row, optional
 * description, site name, read time, keep/send/share buttons and an optional tweet attribution.
 * The constructors call init, which inflates the layout, fills one of two content stubs, injects
 * the views and makes the whole card open the link in WebActivity. update binds a KeepModel and
 * must run before any click, since every click handler reads the keep field it sets. The overflow
 * button opens a context menu whose choices send feedback to the backend and, for negative
 * choices, ask the KeepCardEvents listener to remove the card. pageName, set through setPageName,
 * tags every analytics event and decides whether a card click also reports click feedback.
 */
package com.obmerix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.activities.NewConversationActivity;
import com.obmerix.activities.WebActivity;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.api.FeedAPI;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.FeedSizeInfo;
import com.obmerix.extras.Utils;
import com.obmerix.models.BasicKeepModel;
import com.obmerix.models.KeepModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.RecommendedKeepModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.IntentUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class KeepCardView extends FrameLayout implements MenuItem.OnMenuItemClickListener {

    /**
     * Thirteen placeholder drawables; update uses one of them when the keep has no image URL,
     * chosen by passing the keep's URL to Utils.getElementForObject.
     */
    Integer[] placeholderImages = {
            R.drawable.keep_image_placeholder_1,
            R.drawable.keep_image_placeholder_2,
            R.drawable.keep_image_placeholder_3,
            R.drawable.keep_image_placeholder_4,
            R.drawable.keep_image_placeholder_5,
            R.drawable.keep_image_placeholder_6,
            R.drawable.keep_image_placeholder_7,
            R.drawable.keep_image_placeholder_8,
            R.drawable.keep_image_placeholder_9,
            R.drawable.keep_image_placeholder_10,
            R.drawable.keep_image_placeholder_11,
            R.drawable.keep_image_placeholder_12,
            R.drawable.keep_image_placeholder_13,
    };

    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.reasonText)
    TextView reasonText;
    @InjectView(R.id.reason)
    View reason;
    @InjectView(R.id.bottomPadding)
    View bottomPadding;
    @InjectView(R.id.title)
    TextView title;
    @Optional @InjectView(R.id.description)
    TextView description;
    @InjectView(R.id.siteName)
    TextView siteName;
    @InjectView(R.id.readTime)
    TextView readTime;
    @InjectView(R.id.bottomBar)
    View bottomBar;
    @InjectView(R.id.sendBtn)
    ViewGroup sendBtn;
    @InjectView(R.id.shareBtn)
    ViewGroup shareBtn;
    @InjectView(R.id.keepBtn)
    ViewGroup keepBtn;
    @InjectView(R.id.keepBtnImage)
    ImageView keepBtnImage;
    @InjectView(R.id.twitterAttribution)
    View twitterAttribution;
    @InjectView(R.id.keepersView)
    UserGroupView keepersView;
    @InjectView(R.id.overflow)
    View overflowBtn;

    /**
     * Set by update and null before it; the card, menu and button click handlers all dereference
     * it.
     */
    KeepModel keep;

    /**
     * Sent with every tracked click; the value "recos" additionally makes a card click report
     * click feedback for the keep.
     */
    private String pageName = "unknown";

    /**
     * Stays null until setEventListener is called, in which case removal requests from the menu
     * are dropped.
     */
    private KeepCardEvents events = null;

    /**
     * Used when the card is built in code: the description variant is shown, and full-width,
     * wrap-height params are set because no XML parent supplies any.
     */
    public KeepCardView(Context context) {
        super(context);
        init(null, 0, true);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public KeepCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, true);
    }

    public KeepCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, true);
    }

    /**
     * Passing false inflates the no-description stub instead, which is why the description field
     * is optional and update checks it for null.
     */
    public KeepCardView(Context context, boolean showDescription) {
        super(context);
        init(null, 0, showDescription);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @InjectView(R.id.cardLayout)
    public View cardLayout;

    /**
     * The chosen stub is inflated before ButterKnife.inject, so the views inside it exist when the
     * injector looks them up; the attrs and defStyle arguments are not read here.
     */
    private void init(AttributeSet attrs, int defStyle, boolean showDescription) {
        inflate(getContext(), R.layout.view_card_keep, this);

        if (showDescription) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.normalContentStub);
            viewStub.setLayoutInflater(LayoutInflater.from(getContext()));
            viewStub.inflate();
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.noDescriptionContentStub);
            viewStub.setLayoutInflater(LayoutInflater.from(getContext()));
            viewStub.inflate();
        }

        ButterKnife.inject(this);

        cardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a non-Activity context a tap does nothing at all, not even tracking,
                // because WebActivity.Start needs an Activity.
                if (getContext() instanceof Activity) {
                    Tracker.Get().userClickedPage(pageName, "viewKeep").addProperty("url", keep.url).send();
                    // Click feedback goes to the backend only when the card sits on the page named
                    // "recos"; every page still records the tracking event.
                    if ("recos".equals(pageName)) {
                        ((FeedAPI.KeepFeedbackBuilder) KifiBackend.Get().Feed().keepFeedback(keep.getId()).clicked()).execute();
                    }
                    WebActivity.Start((Activity) getContext(), keep.url);
                }
            }
        });

        FeedSizeInfo.UpdateCardSize(this, true);
    }

    @OnClick(R.id.overflow)
    public void onOverflowBtnClicked() {
        showFeedbackMenu();
    }

    /**
     * GONE rather than INVISIBLE, so a disabled overflow button also gives up its space in the
     * layout.
     */
    public void setFeedbackEnabled(boolean enabled) {
        if (enabled) {
            overflowBtn.setVisibility(View.VISIBLE);
        } else {
            overflowBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The card is registered only for the duration of openContextMenu and unregistered right
     * after, so the menu appears through the overflow button and registration does not stay on the
     * card afterwards. Without an Activity context no menu opens.
     */
    private void showFeedbackMenu() {
        if (getContext() instanceof Activity) {
            ((Activity)getContext()).registerForContextMenu(this);
            ((Activity) getContext()).openContextMenu(this);
            ((Activity)getContext()).unregisterForContextMenu(this);
        }
    }

    /**
     * The item ids 0, 1 and 2 are the cases handled in onMenuItemClick, and the card itself is set
     * as each item's click listener.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        menu.add(0, 0, 0, "Show me more like this").setOnMenuItemClickListener(this);
        menu.add(0, 1, 0, "Don't show items like this").setOnMenuItemClickListener(this);
        menu.add(0, 2, 0, "Report as offensive").setOnMenuItemClickListener(this);
    }

    /**
     * Id 0 sends a positive vote and shows a confirmation while the card stays; id 1 sends a
     * negative vote, confirms and asks the listener to remove the card; id 2 flags the keep's URL,
     * thanks the user and also asks for removal. Handled ids return true to consume the click; any
     * other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()) {
            case 0:
                KifiBackend.Get().Feed().keepFeedback(keep.getId()).vote(true).execute();
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL).title("Got it!").message("Your feedback will help Kifi make better recommendations.").show((Activity) getContext());
                }
                return true;
            case 1:
                KifiBackend.Get().Feed().keepFeedback(keep.getId()).vote(false).execute();
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL).title("Got it!").message("Your feedback will help Kifi make better recommendations.").show((Activity) getContext());
                }

                if (events != null) {
                    events.onRemove(keep);
                }
                return true;
            case 2:
                KifiBackend.Get().Utils().flagAsOffensive(keep.url);
                if (getContext() instanceof Activity) {
                    AnyBar.forStyle(AnyBar.Style.FULL).message("Thank you. Your report will be reviewed shortly.").show((Activity) getContext());
                }

                if (events != null) {
                    events.onRemove(keep);
                }
                return true;
        }
        return false;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Switches the card's footer from the reason row to the action bar; update does not undo this.
     */
    public void showKeepBar() {
        reason.setVisibility(GONE);
        bottomPadding.setVisibility(GONE);
        bottomBar.setVisibility(VISIBLE);
    }

    /**
     * Warms Picasso for a keep before it is shown: fetch() downloads the summary image and each
     * keeper's picture with the circle transform without a target view, so a later load of the
     * same request can use the cached result. The image step is skipped when the summary has no
     * image URL.
     */
    public static void preload(Context c, KeepModel keep) {
        if (keep.summary.getImageUrl() != null) {
            Picasso.with(c).load(keep.summary.getImageUrl()).fetch();
        }

        for (UserModel user : keep.keepers) {
            Picasso.with(c).load(user.getPictureURL()).transform(new CircleTransform()).fetch();
        }
    }

    /**
     * Binds a keep to the views. The reason row is chosen in priority order: keepers if there are
     * any, otherwise the first metadata entry, otherwise the globally popular text with the reason
     * row hidden. Every click listener is reassigned here, and they read the keep field when
     * clicked.
     */
    public void update(KeepModel keep, ArrayList<RecommendedKeepModel.MetaData> keepMetaData) {
        this.keep = keep;

        final String imageUrl = keep.summary.getImageUrl();
        // Clears the previous bitmap first so it does not stay visible while the new image loads.
        image.setImageBitmap(null);
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .into(image);
        } else {
            // No image: pick a placeholder chosen by the keep's URL
            Picasso.with(getContext()).cancelRequest(image);
            image.setImageResource((Integer) Utils.getElementForObject(Arrays.asList(placeholderImages), keep.url));
        }
        if (keep.keepers != null && keep.keepers.size() > 0) {
            //Show followers panel...
            keepersView.setFollowers(keep.keepers, keep.keepers.size() + keep.others);
            keepersView.setVisibility(View.VISIBLE);
            reasonText.setVisibility(View.GONE);
            reason.setOnClickListener(null);
            reason.setVisibility(View.VISIBLE);
            bottomPadding.setVisibility(View.GONE);
        } else if (keepMetaData != null && keepMetaData.size() > 0) {
            // Only the first metadata entry decides the reason; any later entries are ignored.
            RecommendedKeepModel.MetaData metaData = keepMetaData.get(0);
            if ("topic".equals(metaData.kind)) {
                reason.setVisibility(View.VISIBLE);
                bottomPadding.setVisibility(View.GONE);
                keepersView.setVisibility(View.GONE);
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setText(metaData.name);
                reason.setOnClickListener(null);
            } else if ("library".equals(metaData.kind)) {
                reason.setVisibility(View.VISIBLE);
                bottomPadding.setVisibility(View.GONE);
                keepersView.setVisibility(View.GONE);
                reasonText.setVisibility(View.VISIBLE);
                reasonText.setText(metaData.name);
                // Setting a listener, even an empty one, makes the reason row clickable for
                // library reasons, whereas the topic case clears it.
                reason.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clickable, but no action yet
                    }
                });
            } else {
                // For a metadata kind other than topic or library, the reason row is hidden and
                // the bottom padding takes its place.
                reason.setVisibility(View.GONE);
                bottomPadding.setVisibility(View.VISIBLE);
                reason.setOnClickListener(null);
            }
        } else {
            // The popular text is still set even though the reason row is hidden in this case.
            String reasonStr = getResources().getString(R.string.reason_globally_popular);
            reasonText.setText(reasonStr);
            reason.setOnClickListener(null);
            keepersView.setVisibility(View.GONE);
            reasonText.setVisibility(View.VISIBLE);
            reason.setVisibility(View.GONE);
            bottomPadding.setVisibility(View.VISIBLE);
        }

        title.setText(keep.getTitle());

        // description is null when the card was built with the no-description stub.
        if (description != null) {
            // A note wins over the summary only when keep notes are enabled; if neither is present
            // the text is cleared so nothing from a previous keep remains.
            if (MeModel.keepNotesEnabled(getContext()) && !TextUtils.isEmpty(keep.note)) {
                description.setText("note -> " + keep.note);
            } else if (!TextUtils.isEmpty(keep.summary.description)) {
                description.setText(keep.summary.description);
            } else {
                description.setText("");
            }
        }

        if (siteName != null) {
            siteName.setText(keep.siteName);
        }
        if (readTime != null) {
            readTime.setText(Utils.ReadTimeForWordCount(keep.summary.wordCount));
        }

        // kept becomes true if any related keep is the user's own, and hasPublic if at least one
        // of those is public. For example, one private and one public keep of the user's give the
        // plain kept icon, while only private ones give the private kept icon.
        boolean kept = false;
        boolean hasPublic = false;
        for (BasicKeepModel basicKeep : keep.relatedKeeps) {
            if (basicKeep.mine) {
                kept = true;
                if (basicKeep.visibility.isPublic())
                    hasPublic = true;
            }
        }
        if (kept) {
            if (hasPublic) {
                keepBtnImage.setImageResource(R.drawable.ic_card_kept);
            } else {
                keepBtnImage.setImageResource(R.drawable.ic_card_kept_private);
            }
        } else {
            keepBtnImage.setImageResource(R.drawable.ic_card_keep);
        }

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.Get().userClickedPage(pageName, "sendKeep").addProperty("url", keep.url).send();
                if (getContext() instanceof Activity) {
                    NewConversationActivity.Start((Activity) getContext(), keep.url, keep.title);
                }
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.Get().userClickedPage(pageName, "shareKeep").addProperty("url", keep.url).send();
                if (getContext() instanceof Activity) {
                    IntentUtils.share((Activity) getContext(), keep.url);
                }
            }
        });

        keepBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.Get().userClickedPage(pageName, "openKeeper").addProperty("url", keep.url).send();
                if (getContext() instanceof Activity) {
                    // The last argument is true exactly when the keep has no related keeps.
                    AddKeepToLibraryActivity.Start((Activity) getContext(), keep, "library", keep.relatedKeeps.size() == 0);
                }
            }
        });

        // The attribution is shown only when the keep has a Twitter source; the status id and
        // handle are captured up front for the click handler.
        if (keep.sourceAttribution != null && keep.sourceAttribution.twitter != null) {
            final String statusId = keep.sourceAttribution.twitter.idString;
            final String handle = keep.sourceAttribution.twitter.getHandle();
            twitterAttribution.setVisibility(View.VISIBLE);
            twitterAttribution.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.Get().userClickedPage(pageName, "viewOriginalTweet").addProperty("tweetId", statusId).send();
                    // The Twitter app scheme is tried first; if starting it throws, for example
                    // because no app handles that scheme, the web status page built from the
                    // handle and status id is opened instead.
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(String.format("twitter://status?status_id=%s", statusId))
                        );
                        if (getContext() instanceof Activity) {
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        if (getContext() instanceof Activity) {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://twitter.com/%s/status/%s", handle, statusId))));
                        }
                    }
                }
            });
        } else {
            // Hiding the attribution and clearing its listener stops a card reused for another
            // keep from linking to an earlier tweet.
            twitterAttribution.setVisibility(View.GONE);
            twitterAttribution.setOnClickListener(null);
        }
    }

    /**
     * Called with the card's keep after negative feedback or a report, so the host can remove the
     * card.
     */
    public static interface KeepCardEvents {
        void onRemove(KeepModel keep);
    }

    public void setEventListener(KeepCardEvents libraryCardEvents) {
        this.events = libraryCardEvents;
    }
}
