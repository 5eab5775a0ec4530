package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import java.util.List;

public class UtilsStoreAppInfoCL {

    /**
     * Writes the versionName from this package's PackageInfo into the text view; if the lookup
     * fails, the view keeps its current text.
     */
    public
    void setAppVersionText(Context context, TextView tvToSetVersion) {
        PackageInfo pInfo = null;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (pInfo != null) {
                tvToSetVersion.setText(pInfo.versionName);
            }
        }

    } //setAppVersionText

    /**
     * When byDevPublisher is true it searches the store for publisher providerName; otherwise it
     * opens this app's own details page. A null providerName becomes empty so that the
     * concatenation does not produce "null", and a null act returns without doing anything.
     */
    public
    void openPlayStore(Activity act, String providerName, boolean byDevPublisher) {
        if (null == act) {
            return;
        }

        if (null == providerName) providerName = "";

        final Uri WEB_URI;
        if (true == byDevPublisher) {
            WEB_URI = Uri.parse("market://search?q=pub:" + providerName);
        } else {
            WEB_URI = Uri.parse("market://details?id=" + act.getPackageName());
        }

        boolean isPlayStoreInstalled = false;
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, WEB_URI);
        List<ResolveInfo> resInfos = act.getPackageManager().queryIntentActivities(storeIntent, 0);
        ActivityInfo activityInfo;
        for (ResolveInfo resolveInfo : resInfos) {
            activityInfo = resolveInfo.activityInfo;
            if (activityInfo.applicationInfo.packageName.
                    equals("com.android.vending")) {
                isPlayStoreInstalled = true;

                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                storeIntent.setComponent(name);
                act.startActivity(storeIntent);
                break;
            }//if
        }//for

        if (false == isPlayStoreInstalled) {
            // no Play Store app: open the store page by its web address
            Intent webIntent;
            if (true == byDevPublisher) {
                webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(act.getString(R.string.text_playStoreUrlPrefixPublisher) +
                                providerName));
            } else {
                webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(act.getString(R.string.text_playStoreUrlPrefixApp) +
                                act.getPackageName()));
            }
            act.startActivity(webIntent);

        }//if - false == isPlayStoreInstalled

    } //openPlayStore


    /**
     * Follows the same flow as openPlayStore for the details page of appPackageName, which may be
     * any package, not just this app. With no store activity found, the web fallback uses the
     * app-page prefix from R.string.text_playStoreUrlPrefixApp.
     */
    public
    void openPlayStore4App(Activity act, String appPackageName) {
        if (null == act) {
            return;
        }

        final Uri WEB_URI;

        WEB_URI = Uri.parse("market://details?id=" + appPackageName);

        boolean isPlayStoreInstalled = false;
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, WEB_URI);
        List<ResolveInfo> resInfos = act.getPackageManager().queryIntentActivities(storeIntent, 0);
        ActivityInfo activityInfo;
        for (ResolveInfo resolveInfo : resInfos) {
            activityInfo = resolveInfo.activityInfo;
            if (activityInfo.applicationInfo.packageName.
                    equals("com.android.vending")) {
                isPlayStoreInstalled = true;

                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                storeIntent.setComponent(name);
                act.startActivity(storeIntent);
                break;
            }//if
        }//for

        if (false == isPlayStoreInstalled) {
            // no Play Store app: open the store page by its web address
            Intent webIntent;

            webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(act.getString(R.string.text_playStoreUrlPrefixApp) +
                            appPackageName));
            act.startActivity(webIntent);
        }//if - false == isPlayStoreInstalled


    } //openPlayStore4App

}//UtilsStoreAppInfoCL
