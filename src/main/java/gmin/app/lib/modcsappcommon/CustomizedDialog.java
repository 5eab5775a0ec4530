package gmin.app.lib.modcsappcommon;

import android.app.Dialog;
import android.content.Context;

/**
 * The library's dialog, built with one of its dialog styles (custom_dialog_style with a title,
 * notitle_dialog_style without).
 */
public class CustomizedDialog extends Dialog {

    public CustomizedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
