/*
 * Collects UI helpers shared by activities: keyboard hiding, screen size and orientation, dialog
 * text styling, short-lived and hint dialogs, edge-to-edge insets, and theme selection. The theme
 * index is stored as an int in a private preferences file. getThemeIdx reads it, setThemeCL maps
 * it to a style, and setEdgeToEdge uses it to pick light or dark system bars, treating indices
 * above 3 as light. Colors and resource ids are resolved from the current theme's attributes
 * through getThemeTextColor2 and getThemeResource, and both return 0 on failure. The hint dialogs
 * all inflate usage_hint_dlg. They differ in whether the text is plain or HTML, whether a "do not
 * show again" choice is saved, and whether pressing OK posts a message to a caller's callback.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class UIutilsCL {

    /**
     * Gives the name of the private preferences file that holds the theme index and the key for
     * that index inside it; getThemeIdx reads only these two.
     */
    private static final String shprefs_name = "athp";
    private static final String themeIdx_pref_name = "ati";

    /**
     * context must be an Activity because it is cast directly. The keyboard is hidden only when
     * the focused view is a text field. The window token used and the focus cleared both come from
     * the passed view, not the focused one, so the caller should pass the focused field or a view
     * in the same window.
     */
    public
    static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = null;
        if (((Activity) context).getCurrentFocus() != null) {
            if (((Activity) context).getCurrentFocus() instanceof EditText ||
                    ((Activity) context).getCurrentFocus() instanceof AutoCompleteTextView) {
                imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // clear focus from whatever currently focused item, if there is such
                view.clearFocus();
            }
        }
    }

    // 0 - landscape, 1 - portrait
    public static
    int getScreenOrientation(Activity act) {
        // Compares the default display's width and height in pixels; a square display counts as
        // portrait (1).
        Point size = new Point();
        WindowManager wm = (WindowManager) act.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        int orientation;
        if (size.x > size.y) {
            orientation = 0;
        } else {
            orientation = 1;
        }

        return orientation;
    }

    public static
    int getScreenWidth(Activity act) {
        Point size = new Point();
        WindowManager wm = (WindowManager) act.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        return size.x;
    }

    public static
    int getScreenHeight(Activity act) {
        Point size = new Point();
        WindowManager wm = (WindowManager) act.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        return size.y;
    }

    /**
     * Returns early when the dialog has no platform title view; otherwise it styles that title
     * with dialog_menu_item_style.
     */
    public static
    void adjustDialogFont(Dialog dialog) {

        if (dialog.findViewById(android.R.id.title) == null) {
            // No title available in dialog
            return;
        }

        TextView dialogTitle = dialog.findViewById(android.R.id.title);
        dialogTitle.setTextAppearance(R.style.dialog_menu_item_style);
    }

    public static void adjustDialogBtnFont(Context context, Button btn, int style) {

        btn.setTextAppearance(style);

        return;
    }

    public static void adjustDialogTextViewFont(Context context, TextView tv, int style) {

        tv.setTextAppearance(style);

        return;
    }

    /**
     * Shows warningText in the tmessage layout and cancels the dialog on its own 1200 ms later.
     * The dialog is returned so the caller can close it sooner, and because it is not cancelable
     * the back key does not close it.
     */
    public static Dialog showWarning(Context context, String warningText) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.tmessage);

        try {
            // Hides the platform title if there is one. When findViewById returns null the
            // resulting exception is swallowed, so a dialog without that title view still shows.
            dialog.findViewById(android.R.id.title).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        UIutilsCL.adjustDialogFont(dialog);

        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text1)).
                setText(warningText);
        dialog.show();

        // close the warning automatically after a short delay
        final Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the UI thread. The isShowing check turns the delayed cancel into
        // a no-op if the dialog was already closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }, 1200L);

        return dialog;
    }

    /**
     * Shows a hint dialog unless the user earlier ticked "do not show again" for
     * doNotShowAgain_sharedPref_name. That choice is kept as a boolean under the given key in the
     * preferences file named after the package. A null or empty key skips the check, so the dialog
     * is then shown on every call.
     */
    public static void showUsageHints(Context context,
                                      final String doNotShowAgain_sharedPref_name,
                                      String whiteTextPart,
                                      String blueTextPart) {
        final Dialog dialog;

        SharedPreferences prefs = null;
        prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        if (null != doNotShowAgain_sharedPref_name && false == doNotShowAgain_sharedPref_name.isEmpty()
                && true == prefs.getBoolean(doNotShowAgain_sharedPref_name, false)) {
            return; //already said 'Do not show again', so, no need any more
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_hint_dlg);
        dialog.setCancelable(true);

        // An empty or null white part hides its view. The blue view is set visible only when there
        // is blue text, so the layout's default visibility for it does not matter.
        if (null != whiteTextPart && !whiteTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_white))
                    .setText(whiteTextPart);
        } else {
            dialog.findViewById(R.id.hint_tv_white)
                    .setVisibility(View.GONE);
        }

        if (null != blueTextPart && !blueTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_blue))
                    .setText(blueTextPart);
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.GONE);
        }

        dialog.show();

        ((CheckBox) dialog.findViewById(R.id.dnsa_cb)).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public
                    void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        // Only ticking the box writes anything; unticking it later does not clear
                        // a flag already saved. commit writes synchronously, before the listener
                        // returns.
                        if (isChecked) {
                            SharedPreferences.Editor edit =
                                    context.getSharedPreferences(context.
                                    getPackageName(), Context.MODE_PRIVATE).edit();

                            edit.putBoolean(doNotShowAgain_sharedPref_name, true);
                            edit.commit();
                        }
                    }
                });

        // OK cancels the dialog; since the dialog is cancelable, the back key closes it too.
        dialog.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                }
        );

    } //showUsageHints

    //Rapid message with function execution callback on closing a dialog's window
    public static void showHintWithCallback(Context context,
                                            String whiteTextPart,
                                            String blueTextPart,
                                            final Handler.Callback callback) {
        // A plain-text hint dialog with no saved "do not show again" choice. Only the OK button
        // notifies callback, and closing with the back key dismisses the dialog without sending
        // any message.
        final CustomizedDialog dialog;
        dialog = new CustomizedDialog(context, R.style.notitle_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_hint_dlg);

        // no 'Do not show again' option here
        dialog.findViewById(R.id.dnsa_rl)
                .setVisibility(View.GONE);
        dialog.setCancelable(true);

        if (null != whiteTextPart && !whiteTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_white))
                    .setText(whiteTextPart);
        } else {
            dialog.findViewById(R.id.hint_tv_white)
                    .setVisibility(View.GONE);
        }

        if (null != blueTextPart && !blueTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_blue))
                    .setText(blueTextPart);
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        // The message is queued on a Handler over the current thread's Looper.
                        // callback.handleMessage therefore runs after this click handler returns
                        // and the dialog is dismissed. arg1 is 1 to mark the OK press.
                        if (null != callback) {
                            Handler handler = new Handler(callback);

                            Message msg = new Message();
                            msg.arg1 = 1; // "ok" pressed
                            handler.sendMessage(msg);
                        }//if - null != callback

                        dialog.dismiss();
                    }
                }
        );

        dialog.show();

    } //showHintWithCallback

    //Rapid message with function execution callback on closing a dialog's window
    public static void showHtmlHintWithCallback(Context context,
                                                String whiteTextPart,
                                                String blueTextPart,
                                                final Handler.Callback callback) {
        // Follows the same flow as showHintWithCallback, but both texts are parsed as HTML with
        // flags 0 (legacy mode), so their tags are rendered rather than shown as text.
        final CustomizedDialog dialog;
        dialog = new CustomizedDialog(context, R.style.notitle_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_hint_dlg);

        // no 'Do not show again' option here
        dialog.findViewById(R.id.dnsa_rl)
                .setVisibility(View.GONE);
        dialog.setCancelable(true);

        if (null != whiteTextPart && !whiteTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_white))
                    .setText(HtmlCompat.fromHtml(whiteTextPart, 0));
        } else {
            dialog.findViewById(R.id.hint_tv_white)
                    .setVisibility(View.GONE);
        }

        if (null != blueTextPart && !blueTextPart.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_blue))
                    .setText(HtmlCompat.fromHtml(blueTextPart, 0));
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.VISIBLE);
            // for HTML text, align left and use the theme's gray text color
            ((TextView) dialog.findViewById(R.id.hint_tv_blue)).setGravity(Gravity.LEFT);
            ((TextView) dialog.findViewById(R.id.hint_tv_blue))
                    .setTextColor(getThemeTextColor2(context, R.attr.textGray2Color));

        } else {
            dialog.findViewById(R.id.hint_tv_blue)
                    .setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        if (null != callback) {
                            Handler handler = new Handler(callback);

                            Message msg = new Message();
                            msg.arg1 = 1; // "ok" pressed
                            handler.sendMessage(msg);
                        }//if - null != callback

                        dialog.dismiss();
                    }
                }
        );

        dialog.show();

    } //showHtmlHintWithCallback

    /**
     * Below API 35 it turns on edge-to-edge drawing, with status and navigation bars colored from
     * the theme's actHdrAndStatusBarBgColor. Light themes (index above 3) get SystemBarStyle.light
     * with black as the dark-mode scrim; the others get SystemBarStyle.dark. On API 35 and above
     * that call is skipped and only the inset listener is installed. The root view is looked up by
     * id, so the activity's layout must already be set.
     */
    public static void setEdgeToEdge(ComponentActivity activity, final int rootLayoutIdOnActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // light themes have index above 3
            if (UIutilsCL.getThemeIdx(activity) > 3) {
                EdgeToEdge.enable(activity,
                        SystemBarStyle.light(
                                UIutilsCL.getThemeTextColor2(activity, R.attr.actHdrAndStatusBarBgColor),
                                Color.BLACK),
                        SystemBarStyle.light(
                                UIutilsCL.getThemeTextColor2(activity, R.attr.actHdrAndStatusBarBgColor),
                                Color.BLACK));
            } else {
                EdgeToEdge.enable(activity,
                        SystemBarStyle.dark(
                                UIutilsCL.getThemeTextColor2(activity, R.attr.actHdrAndStatusBarBgColor)),
                        SystemBarStyle.dark(
                                UIutilsCL.getThemeTextColor2(activity, R.attr.actHdrAndStatusBarBgColor)));
            }//if
        }//if


        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(
                rootLayoutIdOnActivity), (v, windowInsets) -> {
            // The root view's layout params must be MarginLayoutParams, or the cast throws. Each
            // inset pass overwrites all four margins, so margins set on the root in XML are
            // replaced. For example, a 63 px status bar and a 48 px bottom navigation bar give
            // topMargin 63 and bottomMargin 48.
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the system bar insets as margins of the root view
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.bottomMargin = systemBars.bottom;
            mlp.rightMargin = systemBars.right;
            v.setLayoutParams(mlp);

            // Return CONSUMED if you don't want want the window insets to keep passing
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });

    }

    public static
    int getThemeIdx(Context context) {
        // Returns the stored index, or 0 when none has been saved. It returns -1 only when reading
        // the preferences throws, and setThemeCL turns -1 into theme 4.
        int themeIdx = -1; // for enforcing the default new theme if errror occurs
        try {
            SharedPreferences preferences = context.getSharedPreferences(shprefs_name,
                    Context.MODE_PRIVATE);
            themeIdx = preferences.getInt(themeIdx_pref_name, 0);
        } catch (Exception err) {
        }

        return themeIdx;
    }//getThemeIdx

    /**
     * Must run before the activity inflates its views, because setTheme affects only views created
     * afterward. Indices 0 to 3 map to the dark-named styles and 4 to 6 to the light-blue ones.
     * Any other value except -1 leaves the activity's theme unchanged.
     */
    public static
    void setThemeCL(Activity activity, int themeIdx) {
        int tmpThemeIdx = themeIdx;

        if (-1 == tmpThemeIdx) { //No theme index available
            tmpThemeIdx = 4; // (Custom) Light Blue theme
        }

        switch (tmpThemeIdx) {//switch
            case 0:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_BLACK);
                } catch (Exception err) {
                }

                break;

            case 1:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_DARK_BLUE);
                } catch (Exception err) {
                }

                break;

            case 2:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_GRAPHITE);
                } catch (Exception err) {
                }
                break;

            case 3:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_DARK_PURPLE);
                } catch (Exception err) {
                }
                break;
            case 4:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_LIGHT_BLUE);
                } catch (Exception err) {
                }

                break;
            case 5:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_LIGHT_BLUE2);
                } catch (Exception err) {
                }

                break;
            case 6:
                try {
                    activity.setTheme(R.style.Theme_CUSTOM_LIGHT_BLUE3);
                } catch (Exception err) {
                }

                break;
            default:
                break;

        }//switch

        return;
    }//setThemeCL


    // Resolves a color attribute of the current theme
    public static
    int getThemeTextColor2(Context context, int resId) {
        // Returns 0, a fully transparent color, when the attribute is missing, is not a color, or
        // the lookup throws. The inner try lets recycle still run when getColor throws, so the
        // TypedArray goes back to the system pool.
        int retval = 0;

        try {
            TypedArray typeArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
            try {
                retval = typeArray.getColor(0, 0);
            } catch (Exception err) {
            }
            typeArray.recycle();
        } catch (Exception err) {
        }

        return retval;
    }//getThemeTextColor2


    // Resolves a resource attribute of the current theme
    public static
    int getThemeResource(Context context, int resId) {
        // Returns 0 when the attribute does not point to a resource or the lookup throws; 0 is
        // never a valid resource id, so callers can test for it.
        int retval = 0;

        try {
            TypedArray typeArray = context.getTheme().obtainStyledAttributes(new int[]{resId});
            retval = typeArray.getResourceId(0, 0);
            typeArray.recycle();
        } catch (Exception err) {
        }

        return retval;
    }//getThemeResource

}//class UIutilsCL
