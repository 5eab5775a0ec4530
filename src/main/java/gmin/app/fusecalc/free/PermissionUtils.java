/*
 * Static helpers for runtime permissions. reqestAppPermissions asks the system for every entry in
 * appPermissions when any of them is missing. handleRequestPermissionsResult, given the callback's
 * arguments, shows a warning and closes the activity when any permission is denied. With the list
 * empty, the check loop runs zero times and no request is made.
 */
package gmin.app.fusecalc.free;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    static final String[] appPermissions = {
    };
    /**
     * Request code that ties the system callback to this request; the result handler ignores any
     * other code.
     */
    static final int PERMISSIONS_REQ_ID = 3892;
    static final int PERMISSIONS_OK = 0;
    static final int PERMISSIONS_ERROR = 1;

    public static boolean reqestAppPermissions(Activity activity,Handler mHandler) {

        int i;

        boolean returnPermissionReqested = false;
        boolean rationale_needed = false;
        for(i=0;i<appPermissions.length;i++){
            if (ContextCompat.checkSelfPermission(activity,
                    appPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                returnPermissionReqested = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        appPermissions[i])) {
                    rationale_needed = true;
                }
            }
        }
        // All listed permissions are requested together, including ones that are already granted.
        if((rationale_needed==true)||(returnPermissionReqested)){
            ActivityCompat.requestPermissions(activity,
                    appPermissions,
                    PERMISSIONS_REQ_ID);
        }
        // True only when at least one permission was missing, which is also when a request was
        // issued.
        return returnPermissionReqested;
    }

    public static int handleRequestPermissionsResult(Activity activity,Handler mHandler, int requestCode, String[] permissions, int[] grantResults) {

        int i,ret=PERMISSIONS_OK;

        // Unknown request codes fall through and report PERMISSIONS_OK.
        switch (requestCode) {
            case PERMISSIONS_REQ_ID: {
                // If request is cancelled, the result arrays are empty.
                for(i=0;i<permissions.length;i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // permission denied
                        ret=PERMISSIONS_ERROR;
                    }
                }

                // A single denial is enough; the activity is finished 4 seconds after the warning
                // is shown.
                if(ret==PERMISSIONS_ERROR) {
                    UIutils.showWarning(activity,activity.getString(R.string.text_PermissionRequired));
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            activity.finish();
                        }
                    }, 4000);
                }
            }
        }

        return ret;
    }

}
