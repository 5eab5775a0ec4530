/*
 * Decides from the app's first-install time and the current clock whether fLogEnabled returns
 * true.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class FbUtils {

    /**
     * 설치후 일주일이 지나지 않았으면 false, 지정된 시각 이후에도 false
     */
    public static boolean fLogEnabled(Context context) {
        boolean ans1 = true;
        try {
            PackageManager pm = context.getPackageManager();
            String apkName = context.getPackageName();
            PackageInfo pInfo = pm.getPackageInfo(apkName, 0);
            long installed_time = pInfo.firstInstallTime;
            // Seven days is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed in long; elapsed
            // time since first install below that gives false.
            if (System.currentTimeMillis() - installed_time < (long) 7 * 24 * 60 * 60 * 1000)
                ans1 = false;
            // Once the current time passes this fixed cutoff, given in epoch milliseconds, the
            // result is false whatever the install age.
            if(System.currentTimeMillis() > 1569824180014L)
                return false;
        } catch (PackageManager.NameNotFoundException ignore) {}
        // Stays true when the package lookup throws NameNotFoundException, since that exception is
        // ignored.
        return ans1;
    }
}
