/*
 * Static UI helpers shared by the app's screens: hiding the soft keyboard, screen geometry, dialog
 * text styles, a self-closing warning, dismissible usage hints, edge-to-edge insets, and theme
 * selection. The theme state is one int index from 0 to 6, stored under key "ati" in the
 * preferences file "athp". switchAppTheme advances the index and restarts the activity. setTheme
 * and setDialogActTheme turn the index into a style, which by Android rules only affects views
 * inflated afterwards, and setThemeName turns it into a label. Usage-hint flags are kept apart
 * from the theme, in the file named after the package.
 */
package gmin.app.fusecalc.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class UIutils {

    /**
     * Preferences file that holds only the theme index.
     */
    private static final String shprefs_name="athp";
    private static final String themeIdx_pref_name="ati";

    /**
     * c must be an Activity, since it is cast without a check. The keyboard is hidden only when
     * the focused view is a text field; the anchor supplies the window token and is the view whose
     * focus is cleared.
     */
    public static void hideSoftKeyboard(Context c, View anchor) {
//hide keyboard
        Activity a=((Activity)c);


        if (a.getCurrentFocus() != null)
            if (a.getCurrentFocus() instanceof EditText ||
                    a.getCurrentFocus() instanceof AutoCompleteTextView) {
                InputMethodManager inputMethodManager = (InputMethodManager) c.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
                anchor.clearFocus();

            }
    }



    /**
     * Compares the default display's width and height from Display.getSize. A square size (x == y)
     * counts as portrait and returns 1.
     */
    public static int getScreenOrientation(Activity a) { //returns 0 for landscape and 1 for portrait
        Point screenSize=new Point();

        WindowManager wm = (WindowManager) a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getSize(screenSize);

        if(screenSize.x>screenSize.y) return 0;
        else return 1;
    }

    /**
     * Width in pixels from Display.getSize, so it swaps with height when the device rotates.
     */
    public static int getScreenWidth(Activity a) { //returns screen width
        Point screenSize=new Point();

        WindowManager wm = (WindowManager) a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getSize(screenSize);

        return screenSize.x;
    }

    /**
     * Dialogs whose layout has no android.R.id.title view return early, which avoids a null
     * dereference on the title.
     */
    public static void adjustDialogFont(Dialog dialog){
        if(dialog.findViewById(android.R.id.title)==null) return;
        TextView dialogTitle=dialog.findViewById(android.R.id.title);
        dialogTitle.setTextAppearance(R.style.dialog_menu_item_style);
    }

    /**
     * Only the style resource is applied; the Context argument plays no part.
     */
    public static void adjustDialogBtnFont(Context c, Button b, int dialog_menu_item_res_id){
        b.setTextAppearance(dialog_menu_item_res_id);
    }

    public static void adjustDialogTextViewFont(Context c, TextView tv, int text_res_id){
        tv.setTextAppearance(text_res_id);
    }

    /**
     * The warning cannot be dismissed by the user and closes itself after 1200 ms. It is returned
     * so the caller can close it sooner.
     */
    public static Dialog showWarning(Context c, String msg) {
        final Dialog dialog = new Dialog(c);
        dialog.setContentView(R.layout.tmessage);
        // The tmessage layout may lack a title view; the exception that would follow is swallowed,
        // and adjustDialogFont repeats the null check.
        try {
            TextView tvtitle = dialog.findViewById(android.R.id.title);
            tvtitle.setVisibility(View.GONE);
        }catch (Exception e){}
        adjustDialogFont(dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text1)).setText(msg);
        dialog.show();

        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The isShowing check skips the cancel when the caller already dismissed the
                // dialog.
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {}
                }
            }
        }, 1200);

        return dialog;
    }

    /**
     * A null or empty preference name means the hint is always shown. Otherwise the hint is
     * skipped once that boolean was stored as true.
     */
    public static void showUsageHints(final Context c, final String doNotShowAgain_sharedPref_name, String white_text, String blue_text){
        SharedPreferences shprefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);

        if(doNotShowAgain_sharedPref_name!=null && !doNotShowAgain_sharedPref_name.isEmpty() &&
                true == shprefs.getBoolean(doNotShowAgain_sharedPref_name,false)) return;

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usage_hint_dlg);
        dialog.setCancelable(true);
        // Empty or null texts hide their TextView, so the dialog only shows the parts that were
        // given.
        if(white_text!=null && !white_text.isEmpty())
            ((TextView)dialog.findViewById(R.id.hint_tv_white)).setText(white_text);
        else
            dialog.findViewById(R.id.hint_tv_white).setVisibility(View.GONE);

        if(blue_text!=null && !blue_text.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.hint_tv_blue)).setText(blue_text);
            dialog.findViewById(R.id.hint_tv_blue).setVisibility(View.VISIBLE);
        }else
            dialog.findViewById(R.id.hint_tv_blue).setVisibility(View.GONE);

        dialog.show();

        ((CheckBox)dialog.findViewById(R.id.dnsa_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores the flag at once, and commit writes it synchronously.
                // Unchecking never clears it, so the hint stays suppressed from then on.
                if(isChecked){
                    SharedPreferences shprefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shprefs.edit();

                    editor.putBoolean(doNotShowAgain_sharedPref_name, true );
                    editor.commit();
                }
            }
        });

        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    /**
     * Below API 35 edge-to-edge drawing is enabled here, with bar colours from the theme attribute
     * actHdrAndStatusBarBgColor; from API 35 this call is skipped. On every level the root view
     * then gets the system-bar insets as margins.
     */
    public static void setEdgeToEdge(ComponentActivity act, int rootViewId){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Indices 4 to 6 use SystemBarStyle.light, which draws dark bar icons, and pass BLACK
            // as the dark scrim; indices 0 to 3 use SystemBarStyle.dark.
            if(UIutils.getThemeIdx(act)>3)
                EdgeToEdge.enable(act, SystemBarStyle.light(
                                UIutils.getThemeTextColor2(act, R.attr.actHdrAndStatusBarBgColor),
                                Color.BLACK),
                                SystemBarStyle.light(
                                        UIutils.getThemeTextColor2(act, R.attr.actHdrAndStatusBarBgColor),
                                        Color.BLACK));
                else
                    EdgeToEdge.enable(act, SystemBarStyle.dark(
                            UIutils.getThemeTextColor2(act, R.attr.actHdrAndStatusBarBgColor)),
                            SystemBarStyle.dark(
                                    UIutils.getThemeTextColor2(act, R.attr.actHdrAndStatusBarBgColor)));
        }

        ViewCompat.setOnApplyWindowInsetsListener(act.findViewById(rootViewId), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The root view's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            // Returning CONSUMED stops the same insets from reaching child views and being applied
            // twice.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * The index cycles 0→1→2→3→4→6→0, with 4 jumping straight to 6. A stored 5 still steps to 6
     * through idx++. At 6, idx++ gives 7, which wraps to 0.
     */
    public static void switchAppTheme(final Activity act){
        try {
            SharedPreferences shprefs = act.getSharedPreferences(shprefs_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shprefs.edit();
            int idx = shprefs.getInt(themeIdx_pref_name, 0);

            if(idx==4) idx=6;
            else idx++;
            if(idx>6) idx=0;

            editor.putInt(themeIdx_pref_name, idx);
            // commit writes synchronously, so the restarted activity reads the new index in
            // setTheme.
            editor.commit();
        }catch (Exception e){}

        //apply the new theme
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 300 ms the activity is finished and a new instance of the same class is
                // started, with a fade in place of the default transition.
                act.setResult(Activity.RESULT_OK);
                act.finish();
                act.startActivity(new Intent(act, act.getClass()));
                act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 300);
    }

    /**
     * An unset index reads as 0, and -1 is returned only if reading throws. Before setTheme has
     * stored its default of 2, this method therefore reports 0.
     */
    public static int getThemeIdx(Context c){
        try {
            SharedPreferences shprefs = c.getSharedPreferences(shprefs_name, Context.MODE_PRIVATE);
            return shprefs.getInt(themeIdx_pref_name, 0);
        }catch (Exception e){}

        return -1;
    }

    public static void setTheme(Activity act){
        try {
            SharedPreferences shprefs = act.getSharedPreferences(shprefs_name, Context.MODE_PRIVATE);
            // The -1 default marks a first run, when graphite (2) is chosen and persisted. Indices
            // outside 0–6 leave the activity's theme unchanged.
            int idx = shprefs.getInt(themeIdx_pref_name, -1);

            if(idx==-1){
                SharedPreferences.Editor editor = shprefs.edit();

                idx = 2; //default theme
                editor.putInt(themeIdx_pref_name, 2);
                editor.commit();
            }
            switch (idx){
                case 0:
                    act.setTheme(R.style.Local_CUSTOM_BLACK);
                    break;

                case 2:
                    act.setTheme(R.style.Local_CUSTOM_GRAPHITE);
                    break;

                case 3:
                    act.setTheme(R.style.Local_CUSTOM_DARK_PURPLE);
                    break;

                case 1:
                    act.setTheme(R.style.Local_CUSTOM_DARK_BLUE);
                    break;

                case 4:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE);
                    break;

                case 5:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2);
                    break;

                case 6:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3);
                    break;
            }
        }catch (Exception e){}
    }

    /**
     * Maps the index to the matching dialog style. An unset index reads as 0 (black) here, and
     * nothing is stored.
     */
    public static void setDialogActTheme(Activity act) {
        SharedPreferences shprefs;
        try {
            shprefs = act.getSharedPreferences(shprefs_name, Context.MODE_PRIVATE);

            int idx = shprefs.getInt(themeIdx_pref_name, 0);
            switch (idx) {
                case 0:
                    act.setTheme(R.style.Local_CUSTOM_BLACK_DLG);
                    break;

                case 2:
                    act.setTheme(R.style.Local_CUSTOM_GRAPHITE_DLG);
                    break;

                case 3:
                    act.setTheme(R.style.Local_CUSTOM_DARK_PURPLE_DLG);
                    break;

                case 1:
                    act.setTheme(R.style.Local_CUSTOM_DARK_BLUE_DLG);
                    break;

                case 4:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE_DLG);
                    break;

                case 5:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2_DLG);
                    break;

                case 6:
                    act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3_DLG);
                    break;
            }
        }catch (Exception e){}
    }

    /**
     * Returns the resource id the current theme assigns to the attribute, or 0 when it is not a
     * reference or the lookup throws.
     */
    public static int getThemeResource(Context c, int colorResourceId){ //resolves a resource id from an attribute of the current theme
        int colorId = 0;
        try {
            TypedArray tb = c.getTheme().obtainStyledAttributes(new int[]{colorResourceId});
            colorId = tb.getResourceId(0, 0);
            tb.recycle();
        }catch (Exception e){}

        return colorId;
    }

    /**
     * Returns 0, which is transparent, if the attribute is missing or the lookup fails. The inner
     * try lets recycle still run when getColor throws.
     */
    public static int getThemeTextColor2(Context c, int colorResourceId){ //resolves a color from an attribute of the current theme
        int c2 = 0;
        try {
            TypedArray tb = c.getTheme().obtainStyledAttributes(new int[]{colorResourceId});
            try {
                c2 = tb.getColor(0, 0);
            }catch (Exception e){}
            tb.recycle();
        }catch (Exception e){}

        return c2;
    }

    /**
     * Labels the button with the stored theme's name; unset reads as 0, and an index outside 0–6
     * leaves the text unchanged.
     */
    public static void setThemeName(Activity act, Button btn){
        try {
            SharedPreferences shprefs = act.getSharedPreferences(shprefs_name, Context.MODE_PRIVATE);
            int idx = shprefs.getInt(themeIdx_pref_name, 0);
            switch (idx){
                case 0:
                    btn.setText(act.getString(R.string.text_uiTheme0_name));
                    break;
                case 1:
                    btn.setText(act.getString(R.string.text_uiTheme1_name));
                    break;
                case 2:
                    btn.setText(act.getString(R.string.text_uiTheme2_name));
                    break;
                case 3:
                    btn.setText(act.getString(R.string.text_uiTheme3_name));
                    break;
                case 4:
                    btn.setText(act.getString(R.string.text_uiTheme4_name));
                    break;
                case 5:
                    btn.setText(act.getString(R.string.text_uiTheme5_name));
                    break;
                case 6:
                    btn.setText(act.getString(R.string.text_uiTheme6_name));
                    break;
            }
        }catch (Exception e){}
    }
}
