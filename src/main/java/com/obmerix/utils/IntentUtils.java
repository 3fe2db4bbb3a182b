package com.obmerix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Intents for sharing a link and for mailing an issue report to support.
 */
public class IntentUtils {
    private static final String SUPPORT_EMAIL = "support@company.example";

    /**
     * Opens the share sheet for the url. From a non-activity context the sheet starts in a new
     * task.
     */
    public static void share(Context context, String url) {
        Intent chooser = Intent.createChooser(getShareIntent(context, url), "Share via");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static Intent getShareIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void sendIssueReportEmail(Activity activity) {
        sendIssueReportEmail(activity, "Android Issue Report");
    }

    /**
     * Mails support with the given subject. The body starts with the app and device versions, so
     * the report says where the issue happened.
     */
    public static void sendIssueReportEmail(Activity activity, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SUPPORT_EMAIL, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\n--\nApp version: 2.3.0 (150)\nAndroid: %s (API %d)\nDevice: %s %s\n",
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL));
        activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
