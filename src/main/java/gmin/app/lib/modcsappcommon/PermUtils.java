/*
 * Holds askWriteSystemSettings, a static method whose body performs no action.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;

public class PermUtils {

    public static void askWriteSystemSettings(Context act_Context) {
    }

}
