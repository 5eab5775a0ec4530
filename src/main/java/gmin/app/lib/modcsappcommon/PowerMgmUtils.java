package gmin.app.lib.modcsappcommon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class PowerMgmUtils {

    /**
     * Returns true when the app is exempt from battery optimisation, and also when PowerManager is
     * unavailable.
     */
    public boolean isBatteryOptimisationOFF(Activity act_Context) {
        boolean isIgnoreBatteryOptimizations = true;

            PowerManager pm = (PowerManager) act_Context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

            if (null != pm) {
                isIgnoreBatteryOptimizations = pm.isIgnoringBatteryOptimizations(act_Context.getApplicationContext().getPackageName());
            }


        return isIgnoreBatteryOptimizations;
    }


public void askIgnoreOptimization(Activity act_Context) {
    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    // The settings screen needs this app's "package:" URI. The app's manifest must declare
    // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS for the request to be accepted.
    intent.setData(Uri.parse("package:" + act_Context.getApplicationContext().getPackageName()));
    act_Context.startActivity(intent);
}



    // must use acquire()...release() pair, i.e. a call to getWakeLock() must be followed by a call of releaseWakeLock()
    public PowerManager.WakeLock getWakeLock(Context ctx_Context, String wakelock_description) {
        PowerManager.WakeLock wakeLock = null;

        // Manifest.permission.WAKE_LOCK
        /////////////////////////////
        if(ctx_Context.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            // Returns null without WAKE_LOCK permission, so callers must handle null.
            return wakeLock;
        }
        /////////////////////////////


        // Get the PowerManager instance
        PowerManager powerManager = (PowerManager) ctx_Context.getSystemService(Context.POWER_SERVICE);

        // Obtain a WakeLock with PARTIAL_WAKE_LOCK, keeps the CPU on while the screen is off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelock_description);

        if(wakeLock!=null){
            try{
            // The lock is not reference counted, so one release frees it however often it was
            // acquired. acquire() has no timeout and holds until release.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            } catch (Exception e) { return null; }
        }
        else {
            return null;
        }

        return wakeLock;
    }

    // must use acquire()...release() pair, i.e. a call to getWakeLock() must be followed by a call of releaseWakeLock()
    public void releaseWakeLock(Context ctx_Context, PowerManager.WakeLock wakeLock) {

        // Manifest.permission.WAKE_LOCK
        /////////////////////////////
        if(ctx_Context.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the lock is not released here.
            return ;
        }
        /////////////////////////////

        if (wakeLock != null) {
            try{
            // Failures from release are ignored.
            wakeLock.release();
            } catch (Exception e) {  }
        }

    }




}
