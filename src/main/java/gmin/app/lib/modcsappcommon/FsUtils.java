/*
 * Always reports that legacy external storage may not be used.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;

public class FsUtils {

    public boolean mayUseLegacyExternalStorageDirectory(Context context) {
        return false;
    }

}
