/*
 * Lists the ways a user can send an invite and launches the one they tap. Rows for a Facebook
 * post, a tweet, email and SMS are always present, rows for installed messaging apps are found at
 * runtime, and a generic share row comes last. The invite text comes from the host activity's
 * UiCallbacks, or from defaults when none is attached. Each row's click behaviour depends on its
 * model type: one onBind overload per type. Results of the Facebook share dialog come back through
 * onActivityResult to the UiLifecycleHelper, which needs each lifecycle call forwarded to it.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.models.InviteInfoModel;
import com.obmerix.utils.IntentUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.views.DividerItemDecoration;

import timber.log.Timber;

public class InviteViaOtherAppsFragment extends KifiRecyclerViewFragment {

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_tagslist;
  }

  public static InviteViaOtherAppsFragment newInstance() {
    return new InviteViaOtherAppsFragment();
  }

  private UiLifecycleHelper uiHelper;
  /**
   * Maps package names of supported share apps to their row label, icon and priority. Lower
   * priority values sort nearer the top, and only packages found here get a row of their own.
   */
  private Map<String, AppInfo> supportedExternalApps =new HashMap<String, AppInfo>(){{
      put("com.facebook.orca", new AppInfo("Facebook Messenger", R.drawable.ic_fb_messenger, 0));
      put("com.tencent.mm", new AppInfo("WeChat", R.drawable.ic_wechat, 1));
      put("jp.naver.line.android", new AppInfo("Line", R.drawable.ic_line, 1));
      put("com.kakao.talk", new AppInfo("Kakao", R.drawable.ic_kakao, 1));
      put("com.whatsapp", new AppInfo("WhatsApp", R.drawable.ic_whatsapp, 1));
      put("com.twitter.android", new AppInfo("Twitter", R.drawable.ic_twitter, 4));
      put("com.linkedin.android", new AppInfo("LinkedIn", R.drawable.ic_linkedin, 5));
    }};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The helper tracks pending Facebook dialog calls, so it must exist before any share dialog is
    // presented from a row click.
    uiHelper = new UiLifecycleHelper(activity(), null);
    uiHelper.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    setListAdapter(new ComponentAdapter(activity()){
      {
        registerMultiViewHolder(InviteViaOtherAppsFragment.this, AppViewHolder.class);
      }

      // Orders the models from getAllItems by ascending appInfo.priority. Collections.sort is
      // stable, so rows with equal priority keep the order they were added in.
      @Override
      public void sort() {
        ArrayList<Model> models  = getAllItems();
        Collections.sort(models, new Comparator<Model>() {
          @Override
          public int compare(Model lhs, Model rhs) {
            AppModel lhsApp = (AppModel)lhs;
            AppModel rhsApp = (AppModel)rhs;

            // Subtraction is safe here because all priorities are small non-negative values. For
            // example, a priority 1 app against email at 3 gives -2, so the app row comes first.
            return lhsApp.appInfo.priority - rhsApp.appInfo.priority;
          }
        });
      }
    });

    getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    getRecyclerView().setItemAnimator(null);

    // The Facebook and Twitter rows have no intent; their onBind overloads handle the click
    // instead of launch.
    getAdapter().add(new FacebookAppModel(new AppInfo("Facebook", R.drawable.ic_fb, 0)));
    getAdapter().add(new TwitterAppModel(new AppInfo("Twitter", R.drawable.ic_twitter, 0)));
    // A mailto URI with an empty address opens a compose screen where the user picks the
    // recipient.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getCallbacks().getInviteInfo().email.subject);
    emailIntent.putExtra(Intent.EXTRA_TEXT, getCallbacks().getInviteInfo().email.body);
    AppModel emailApp = new UnknownAppModel(new AppInfo("Email", R.drawable.ic_email_invite, 3), emailIntent);
    getAdapter().add(emailApp);
    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
    // An "sms:" URI with no number lets the user choose the recipient, and "sms_body" pre-fills
    // the message text.
    sendIntent.setData(Uri.parse("sms:"));
    sendIntent.putExtra("sms_body", getCallbacks().getInviteInfo().sms);
    AppModel smsApp = new UnknownAppModel(new AppInfo("SMS", R.drawable.ic_sms_invite, 2), sendIntent);
    getAdapter().add(smsApp);

    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");

    // List all the apps that can perform the share action
    final List<ResolveInfo> resInfo = context().getPackageManager().queryIntentActivities(shareIntent, 0);
    if (!resInfo.isEmpty()) {
      // Each matching activity adds one row, so a package with more than one share activity gets
      // more than one row.
      for (ResolveInfo info : resInfo) {
        String packageName = info.activityInfo.packageName;
        if (supportedExternalApps.keySet().contains(packageName)) {
          // getLaunchIntentForPackage returns null when the package has no launchable activity,
          // and that null intent is still stored on the model.
          Intent launchIntent = context().getPackageManager().getLaunchIntentForPackage(packageName);
          AppModel app = new AppModel(supportedExternalApps.get(packageName), launchIntent, "Go to ");
          app.hasDialog = true;
          getAdapter().add(app);
        }
      }
    }

    // Sorting here puts the fixed rows and the detected app rows together. Example: Facebook(0),
    // Twitter(0), Email(3) and SMS(2) with one detected app at priority 1 end up as Facebook,
    // Twitter, the app, SMS, Email.
    getAdapter().sort();

    // The generic share row is added after the sort so it stays below the sorted rows.
    Intent otherIntent = IntentUtils.getShareIntent(activity(), getCallbacks().getInviteInfo().sms);
    AppModel shareApp = new UnknownAppModel(new AppInfo("Other App", R.drawable.ic_share, 2), otherIntent);
    getAdapter().add(shareApp);

    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Lets the helper match this result to a tracked pending dialog call and run the callback. The
    // values read in onError are discarded.
    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
      @Override
      public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
        FacebookDialog.getNativeDialogDidComplete(data);
        FacebookDialog.getNativeDialogCompletionGesture(data);
        FacebookDialog.getNativeDialogPostId(data);
      }

      @Override
      public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        boolean didCancel = FacebookDialog.getNativeDialogDidComplete(data);
        if (!didCancel) {
          FacebookDialog.getNativeDialogCompletionGesture(data);
          FacebookDialog.getNativeDialogPostId(data);
          // The success bar is shown only when the flag stored in didCancel is false.
          AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_facebook).message("Post Successful").show(activity());
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    uiHelper.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    uiHelper.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement Callbacks, or this cast throws ClassCastException.
    this.callbacks = ((Callbacks)activity).getInviteviaOtherAppsCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing callbacks makes getCallbacks fall back to the default invite info after detach.
    this.callbacks = null;
  }

  /**
   * Adds the invite link dialog on top of this screen, inside dialogContainer, with its title and
   * the app's intent. Adding it to the back stack lets Back remove it with the fade-out animation.
   */
  private void showDialog(AppModel app) {
    getFragmentManager().beginTransaction()
      .setCustomAnimations(R.anim.fade_in, R.anim.none, R.anim.none, R.anim.fade_out)
      .add(R.id.dialogContainer, InviteLinkDialogFragment.newInstance("Go to " + app.appInfo.name, app.intent), "DIALOG")
      .addToBackStack("DIALOG").commit();
  }

  class AppInfo {
    public String name;
    public int resId;
    public String dialogText;
    public int priority;

    public AppInfo(String name, int resId, int priority) {
      this.name = name;
      this.resId = resId;
      this.priority = priority;
    }
  }

  class InviteAppInfo extends AppInfo {
    public InviteAppInfo(String name, int resId, int priority) {
      super(name, resId, priority);
    }
  }

  /**
   * A row model. getId returns the display name, and hasDialog decides whether launch starts the
   * intent directly.
   */
  class AppModel extends Model {
    public int priority = 0;
    public AppInfo appInfo;
    public Intent intent;
    public boolean hasDialog = false;
    public String dialogText;

    public AppModel(AppInfo appInfo, Intent intent, String dialogText) {
      this.appInfo = appInfo;
      this.intent = intent;
      // Facebook and Twitter rows pass null for dialogText, so their hasDialog is false.
      this.hasDialog = (dialogText != null);
      this.dialogText = dialogText;
    }

    public AppModel(AppInfo appInfo, Intent intent) {
      this.appInfo = appInfo;
      this.intent = intent;
      this.hasDialog = false;
    }

    public void launch() {
      // Models with a dialog are started from the dialog, not from here.
      if (!hasDialog) _launch();
    }

    private void _launch () {
      try {
        activity().startActivity(intent);
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
        AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to find an app to handle this action").show(activity());
      }
    }

    @Override
    public String getId() {
      return appInfo.name;
    }
  }

  class FacebookAppModel extends AppModel {
    public FacebookAppModel(AppInfo appInfo) {
      super(appInfo, null, null);
    }
    @Override
    public void launch() {
    }
  }

  class TwitterAppModel extends AppModel {
    public TwitterAppModel(AppInfo appInfo) {
      super(appInfo, null, null);
    }
    @Override
    public void launch() {
    }
  }

  class UnknownAppModel extends AppModel {
    public UnknownAppModel(AppInfo appInfo, Intent intent) {
      super(appInfo, intent);
    }

    @Override
    public void launch() {
      try {
        // Wraps the intent in a chooser titled with the row's name so the user picks the handling
        // app. Any failure is ignored.
        activity().startActivity(Intent.createChooser(intent, appInfo.name));
      } catch (Exception e) {
      }
    }
  }

  @ComponentLayoutId(R.layout.row_invite_app)
  class AppViewHolder extends ComponentAdapter.MultiViewHolder {
    @InjectView(R.id.icon) ImageView icon;
    @InjectView(R.id.name) TextView name;

    public AppViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * Clicking reports the app name, copies the SMS invite text to the clipboard for pasting into
     * the other app, then opens the link dialog.
     */
    public void onBind(final AppModel app, int position) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getCallbacks().onClickedApp(app.appInfo.name);
          ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("Kifi Invite", getCallbacks().getInviteInfo().sms);
          clipboard.setPrimaryClip(clip);
          showDialog(app);
        }
      });
      icon.setImageResource(app.appInfo.resId);
      name.setText("Invite via " + app.appInfo.name);
    }

    public void onBind(FacebookAppModel app, int position) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InviteInfoModel inviteInfo = getCallbacks().getInviteInfo();
          try {
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity())
                    .setLink(inviteInfo.link)
                    .setName(inviteInfo.facebook.substring(0, inviteInfo.facebook.indexOf(":")))
                    .setFragment(InviteViaOtherAppsFragment.this)
                    .build();
            // The dialog is presented only when the share dialog is available on the device. Its
            // pending call is tracked so onActivityResult can deliver the result.
            if (FacebookDialog.canPresentShareDialog(context())) {
              uiHelper.trackPendingDialogCall(shareDialog.present());
              getCallbacks().onClickedApp("facebook");
            } else {
              AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to open Facebook, do you have it installed?").icon(R.drawable.ic_toast_error_default).show(activity());
            }
          } catch (Exception e) {
            AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to open Facebook, do you have it installed?").icon(R.drawable.ic_toast_error_default).show(activity());
          }
        }
      });
      icon.setImageResource(app.appInfo.resId);
      name.setText("Post to " + app.appInfo.name);
    }

    public void onBind(TwitterAppModel app, int position) {
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          InviteInfoModel inviteInfo = getCallbacks().getInviteInfo();
          TweetComposer.Builder builder = new TweetComposer.Builder(itemView.getContext())
                  .text(inviteInfo.twitter);
          // The tweet text is pre-filled from the invite info, and the click is reported as
          // "twitter" right after the composer is shown.
          builder.show();
          getCallbacks().onClickedApp("twitter");
        }
      });
      icon.setImageResource(app.appInfo.resId);
      name.setText("Post to " + app.appInfo.name);
    }
  }

  UiCallbacks callbacks = null;

  public interface Callbacks {
    UiCallbacks getInviteviaOtherAppsCallbacks();
  }

  public interface UiCallbacks {
    InviteInfoModel getInviteInfo();
    void onClickedApp(String app);
  }

  private UiCallbacks getCallbacks() {
    return callbacks == null ? new UiCallbacks() {
      @Override
      public InviteInfoModel getInviteInfo() {
        return InviteInfoModel.getDefaultConnectInviteInfo(activity());
      }

      @Override
      public void onClickedApp(String app) {
      }
    } : callbacks;
  }
}
