/*
 * Drives the fuse calculator through Robolectric as a user would: appliance buttons, the fuse
 * picker popup, the settings screen, theme switching, the store button, rotation, and the
 * library's permission, warning and hint dialogs. Each test either starts from the launcher
 * through LaunchTest.launch or builds FuseMainAct directly. It reads results back from views, from
 * the app's shared preferences and from the intents the shadows recorded. Timed behaviour is
 * checked by advancing the paused main looper with idle, so a delay can be checked just before and
 * just after it ends. The settings helpers replay the lifecycle by hand, since Robolectric only
 * records the activity a screen asks to start.
 */
package gmin.app.fusecalc.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The fuse calculator's jobs, each from the launcher as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class FuseAppTest {

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so idle(0) runs only
     * what is already posted. Tests step over the 300 ms theme restart and the permission and
     * warning timeouts with it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Visible text of a TextView as a String; a view of another kind fails with
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads which drawable resource an ImageView shows, from the Robolectric shadow that remembers
     * the id a drawable was created from.
     */
    static int drawableRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The preferences named after the package, whose keys (voltage_level, oven_power,
     * fuse_selected and the rest) the app is expected to write.
     */
    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Each tap on an appliance toggles it, and its state and the total must come back in a new
     * main screen that only has the stored preferences to go on.
     */
    @Test
    public void appliancesSwitchAndTotalIsKeptAcrossRestarts() throws Exception {
        FuseMainAct main = LaunchTest.launch();
        // A fresh launch has already stored the defaults: 230 V, a 3000 W oven and a 100 W bulb.
        assertEquals(230, prefs().getInt("voltage_level", -1));
        assertEquals(3000, prefs().getInt("oven_power", -1));
        assertEquals(100, prefs().getInt("bulb_power", -1));

        main.findViewById(R.id.oven_btn).performClick();
        main.findViewById(R.id.kettle_btn).performClick();
        assertEquals(R.drawable.ic_oven_on, drawableRes(main, R.id.oven_btn));
        assertEquals(R.drawable.ic_kettle_on, drawableRes(main, R.id.kettle_btn));
        // Oven 3000 W plus kettle 2000 W is 5000 W, and 5000 / 230 = 21.739 A, shown with one
        // decimal and a unit; String.format uses the default locale, so the decimal sign matches
        // what the app shows.
        assertEquals(String.format("%.1f", 5000.0 / 230) + " A", text(main, R.id.sum_tv));

        // a second tap switches it off again
        main.findViewById(R.id.kettle_btn).performClick();
        assertEquals(R.drawable.ic_kettle_off, drawableRes(main, R.id.kettle_btn));
        // The third tap leaves the kettle on, so the stored state is oven and kettle on, coffee
        // off.
        main.findViewById(R.id.kettle_btn).performClick();

        // A new FuseMainAct that is handed no state must rebuild the switches and the total from
        // the preferences.
        FuseMainAct again = Robolectric.buildActivity(FuseMainAct.class).setup().get();
        assertEquals(R.drawable.ic_oven_on, drawableRes(again, R.id.oven_btn));
        assertEquals(R.drawable.ic_kettle_on, drawableRes(again, R.id.kettle_btn));
        assertEquals(R.drawable.ic_coffee_off, drawableRes(again, R.id.coffee_btn));
        assertEquals(String.format("%.1f", 5000.0 / 230) + " A", text(again, R.id.sum_tv));
    }

    /**
     * The total is judged against the selected fuse in three bands, split at 93 % and 107 % of its
     * rating, each with its own text colour and icon.
     */
    @Test
    public void totalIsJudgedInThreeBandsAgainstTheFuse() throws Exception {
        FuseMainAct main = LaunchTest.launch();
        TextView sum = main.findViewById(R.id.sum_tv);
        ImageView ico = main.findViewById(R.id.fuse_ico);
        // 25 A fuse: 5250 W / 230 V = 22.8 A is below 93 %
        for (int id : new int[]{R.id.oven_btn, R.id.kettle_btn, R.id.blender_btn, R.id.fridge_btn}) {
            main.findViewById(id).performClick();
        }
        // 93 % of 25 A is 23.25 A, so 22.8 A falls in the lowest band: green text, the fuse_ok
        // icon and no view animation.
        assertEquals(Color.GREEN, sum.getCurrentTextColor());
        assertEquals(R.drawable.fuse_ok, drawableRes(main, R.id.fuse_ico));
        assertNull(ico.getAnimation());

        // + 120 W - 100 W + 200 W: 5470 W = 23.8 A, between 93 % and 107 %
        main.findViewById(R.id.tv_btn).performClick();
        // Switching the fridge off and two other appliances on moves the total across the first
        // boundary.
        main.findViewById(R.id.fridge_btn).performClick();
        main.findViewById(R.id.pc1_btn).performClick();
        // 5470 / 230 = 23.78 A lies between 23.25 A and 26.75 A (107 % of 25 A); the middle band
        // swaps the icon and starts a view animation.
        assertEquals("23.8 A", sum.getText().toString());
        assertEquals(0xFFFFCC00, sum.getCurrentTextColor());
        assertEquals(R.drawable.fuse_warn, drawableRes(main, R.id.fuse_ico));
        assertNotNull(ico.getAnimation());

        // + 2000 W: above 107 %
        main.findViewById(R.id.iron_btn).performClick();
        // 7470 W / 230 V = 32.5 A is above 26.75 A. This band runs an AnimationDrawable as the
        // icon instead, and the view animation of the middle band must be cleared.
        assertEquals(0xFFFF3333, sum.getCurrentTextColor());
        assertTrue(ico.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) ico.getDrawable()).isRunning());
        assertNull(ico.getAnimation());
    }

    /**
     * Runs posted work so the popup gets shown, then takes the newest PopupWindow that Robolectric
     * recorded for the application, failing unless it is showing.
     */
    static PopupWindow fusePopup() {
        idle(0);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }

    @Test
    public void fusePickerChoosesFuseFromButtonAndMenuKey() throws Exception {
        FuseMainAct main = LaunchTest.launch();
        main.findViewById(R.id.oven_btn).performClick();
        main.findViewById(R.id.kettle_btn).performClick();

        // With oven and kettle on (21.7 A), the fuse is picked from a popup, and the total is then
        // judged again against the new fuse.
        main.findViewById(R.id.fuse_btn).performClick();
        PopupWindow popup = fusePopup();
        View content = popup.getContentView();
        assertEquals("Fuse:", ((TextView) content.findViewById(R.id.dlg_title_tv)).getText().toString());
        assertEquals("Main", ((TextView) content.findViewById(R.id.f1_btn)).getText().toString());
        assertEquals("Kitchen", ((TextView) content.findViewById(R.id.f2_btn)).getText().toString());
        assertEquals("Garage", ((TextView) content.findViewById(R.id.f3_btn)).getText().toString());
        // a tap on the button reaches its row, which holds the listener
        assertFalse(content.findViewById(R.id.f2_btn).isClickable());
        content.findViewById(R.id.f2_btn_ll).performClick();
        idle(0);
        assertFalse(popup.isShowing());
        // The label joins the fuse name and its rating. The choice is stored as the resource id of
        // the fuse's preference key, not as a position.
        assertEquals("Kitchen (12A)", text(main, R.id.fuse_name));
        assertEquals(R.string.fuse2_power_pref_id, prefs().getInt("fuse_selected", -1));
        // 21.7 A against the 12 A kitchen fuse is above 12.84 A (107 %), so the text takes the top
        // band's colour.
        assertEquals(0xFFFF3333, ((TextView) main.findViewById(R.id.sum_tv)).getCurrentTextColor());

        // The hardware menu key, pressed and released, opens the same popup as the fuse button.
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        fusePopup().getContentView().findViewById(R.id.f3_btn_ll).performClick();
        idle(0);
        assertEquals("Garage (8A)", text(main, R.id.fuse_name));
    }

    /** Opens the settings from the main screen's menu button, as the main screen leaves. */
    static ActivityController<CfgItemsAct> openSettings(ActivityController<FuseMainAct> main) {
        // The menu button must ask for the settings screen for a result, since backToMain later
        // delivers one.
        main.get().findViewById(R.id.menu_btn).performClick();
        Intent i = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(CfgItemsAct.class.getName(), i.getComponent().getClassName());
        // Pause and stop run before the settings screen is built, the order a device uses when one
        // activity covers another.
        main.pause().stop();
        return Robolectric.buildActivity(CfgItemsAct.class, i).setup();
    }

    /** The settings closed: the main screen comes back and gets their result. */
    static void backToMain(ActivityController<FuseMainAct> main, Activity cfg) {
        // The result arrives after restart and before resume, the point at which a device delivers
        // it.
        main.restart();
        // receiveResult finds the request code through an intent naming CfgItemsAct, then passes
        // on the code and the data that the settings screen set before finishing.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), CfgItemsAct.class),
                shadowOf(cfg).getResultCode(), shadowOf(cfg).getResultIntent());
        main.resume();
    }

    /**
     * Sets a field's text. With pressDone it also fires the keyboard's done action; fuse1_power is
     * saved at once on that action, while the other fields wait for the OK button.
     */
    static void type(Activity a, int id, String value, boolean pressDone) {
        EditText et = a.findViewById(id);
        et.setText(value);
        if (pressDone) et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void settingsAreStoredAndUsedByTheMainScreen() throws Exception {
        ActivityController<FuseMainAct> main = Robolectric.buildActivity(FuseMainAct.class).setup();
        main.get().findViewById(R.id.oven_btn).performClick();
        CfgItemsAct cfg = openSettings(main).get();
        assertEquals("230", text(cfg, R.id.volt_value));
        assertEquals("25", text(cfg, R.id.fuse1_power));
        assertEquals("Garage", text(cfg, R.id.fuse3_name));
        assertEquals("3000", text(cfg, R.id.oven_power));

        type(cfg, R.id.fuse1_power, "40", true);       // saved on its keyboard action
        assertEquals(40, prefs().getInt("fuse1_power", -1));
        type(cfg, R.id.fuse2_power, "1000", true);     // out of range: kept
        assertEquals(12, prefs().getInt("fuse2_power", -1));
        type(cfg, R.id.fuse1_name, "House", false);
        type(cfg, R.id.fuse3_name, "  ", false);        // blank: kept
        type(cfg, R.id.volt_value, "120", false);
        type(cfg, R.id.oven_power, "999000", false);   // out of range: kept
        type(cfg, R.id.kettle_power, "x", false);       // no number: kept
        // OK saves the remaining fields, keeping the stored value for each one that is blank, not
        // a number or out of range, then finishes with RESULT_OK.
        cfg.findViewById(R.id.ok_btn).performClick();
        assertTrue(cfg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
        assertEquals(120, prefs().getInt("voltage_level", -1));
        assertEquals(12, prefs().getInt("fuse2_power", -1));
        assertEquals("House", prefs().getString("fuse1_name", ""));
        assertEquals("Garage", prefs().getString("fuse3_name", ""));
        assertEquals(3000, prefs().getInt("oven_power", -1));
        assertEquals(2000, prefs().getInt("kettle_power", -1));

        // 3000 W at the new 120 V is 25.0 A, which is 62.5 % of the 40 A fuse now called House, so
        // the lowest band applies.
        backToMain(main, cfg);
        assertEquals("House (40A)", text(main.get(), R.id.fuse_name));
        assertEquals("25.0 A", text(main.get(), R.id.sum_tv));   // 3000 W / 120 V
        assertEquals(Color.GREEN, ((TextView) main.get().findViewById(R.id.sum_tv)).getCurrentTextColor());
    }

    @Test
    public void themeButtonMovesToNextThemeAndScreensReopenInIt() throws Exception {
        ActivityController<FuseMainAct> main = Robolectric.buildActivity(FuseMainAct.class).setup();
        assertEquals(2, UIutils.getThemeIdx(main.get()));   // stored default
        CfgItemsAct cfg = openSettings(main).get();
        // Theme 2 is labelled Graphite. One tap stores 3 and, after 300 ms, the settings screen
        // finishes and starts itself again.
        assertEquals("Graphite", text(cfg, R.id.uiThemeSel_btn));
        cfg.findViewById(R.id.uiThemeSel_btn).performClick();
        idle(300);
        assertTrue(cfg.isFinishing());
        assertEquals(3, UIutils.getThemeIdx(cfg));
        // The restart is a plain start, not for a result. Building a screen from its intent shows
        // the new label and the style it applied.
        Intent reopened = shadowOf(cfg).getNextStartedActivity();
        CfgItemsAct cfg2 = Robolectric.buildActivity(CfgItemsAct.class, reopened).setup().get();
        assertEquals("Dark purple", text(cfg2, R.id.uiThemeSel_btn));
        assertEquals(R.style.Local_CUSTOM_DARK_PURPLE, (int) shadowOf(cfg2).callGetThemeResId());

        // Back on the main screen after a theme change, it restarts itself after the same delay,
        // and the new instance applies the theme and stays open.
        backToMain(main, cfg);
        idle(300);
        assertTrue(main.get().isFinishing());
        Intent mainAgain = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FuseMainAct.class.getName(), mainAgain.getComponent().getClassName());
        FuseMainAct main2 = Robolectric.buildActivity(FuseMainAct.class, mainAgain).setup().get();
        assertEquals(R.style.Local_CUSTOM_DARK_PURPLE, (int) shadowOf(main2).callGetThemeResId());
        assertFalse(main2.isFinishing());
    }

    @Test
    public void themeOrderSkipsFiveAndWraps() {
        // The index is kept under key ati in preferences named athp. Each pair is the stored index
        // and the expected index after one switch: 0 to 1 and 3 to 4 step by one, 4 and 5 both go
        // to 6, and 6 wraps to 0.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences themes = a.getSharedPreferences("athp", Context.MODE_PRIVATE);
        int[][] steps = {{0, 1}, {3, 4}, {4, 6}, {5, 6}, {6, 0}};
        for (int[] s : steps) {
            themes.edit().putInt("ati", s[0]).commit();
            UIutils.switchAppTheme(a);
            assertEquals(s[1], UIutils.getThemeIdx(a));
        }
    }

    @Test
    public void versionIsShownAndStoreButtonOpensThisAppsPage() throws Exception {
        ActivityController<FuseMainAct> main = Robolectric.buildActivity(FuseMainAct.class).setup();
        CfgItemsAct cfg = openSettings(main).get();
        // The settings screen shows the version name.
        assertEquals("1.0", text(cfg, R.id.appVersion_tv));

        // With nothing on the device that can handle the store's own scheme, the button falls back
        // to the store's web page for this package.
        cfg.findViewById(R.id.appStore_btn).performClick();
        Intent web = shadowOf(cfg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=gmin.app.fusecalc.free"), web.getData());

        // with the store app installed, its page opens there
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=gmin.app.fusecalc.free"));
        // A resolve entry registered for the store intent makes it resolvable. The button then
        // sends that intent straight to the entry's activity, carrying the same details URI.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.name = "Store";
        ri.activityInfo.packageName = "com.android.vending";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(cfg.getPackageManager()).addResolveInfoForIntent(market, ri);
        cfg.findViewById(R.id.appStore_btn).performClick();
        Intent store = shadowOf(cfg).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.vending", "Store"), store.getComponent());
        assertEquals(market.getData(), store.getData());
    }

    @Test
    public void landscapeShowsWideLayoutWithWorkingButtonsAndState() throws Exception {
        ActivityController<FuseMainAct> main = Robolectric.buildActivity(FuseMainAct.class).setup();
        main.get().findViewById(R.id.oven_btn).performClick();
        // Portrait puts the oven button in a row of four; after rotation a row of six shows that
        // the wide layout was loaded.
        assertEquals(4, ((ViewGroup) main.get().findViewById(R.id.oven_btn).getParent()).getChildCount());
        main.get().findViewById(R.id.fuse_btn).performClick();
        // The kitchen fuse is chosen before rotating, so the state from the buttons and from the
        // popup must both survive.
        fusePopup().getContentView().findViewById(R.id.f2_btn_ll).performClick();
        idle(0);

        // A qualifier starting with + is added to the current ones, and configurationChange
        // delivers it. main.get() is read again because the activity may be a new instance.
        RuntimeEnvironment.setQualifiers("+land");
        main.configurationChange();
        FuseMainAct land = main.get();
        assertEquals(6, ((ViewGroup) land.findViewById(R.id.oven_btn).getParent()).getChildCount());
        assertEquals(R.drawable.ic_oven_on, drawableRes(land, R.id.oven_btn));
        // 3000 / 230 = 13.04 A for the oven alone; switching on the kettle gives 21.7 A.
        assertEquals("13.0 A", text(land, R.id.sum_tv));
        assertEquals("Kitchen (12A)", text(land, R.id.fuse_name));
        land.findViewById(R.id.kettle_btn).performClick();
        assertEquals("21.7 A", text(land, R.id.sum_tv));
        land.findViewById(R.id.fuse_btn).performClick();
        fusePopup().getContentView().findViewById(R.id.f3_btn_ll).performClick();
        idle(0);
        assertEquals("Garage (8A)", text(land, R.id.fuse_name));
        // The menu button of the wide layout still asks for the settings screen for a result.
        land.findViewById(R.id.menu_btn).performClick();
        assertNotNull(shadowOf(land).getNextStartedActivityForResult());

        // a change that the screen takes itself (the window moved): buttons still work, state stays
        main.configurationChange(new Configuration(land.getResources().getConfiguration()));
        idle(0);
        land = main.get();
        assertEquals("21.7 A", text(land, R.id.sum_tv));
        assertEquals("Garage (8A)", text(land, R.id.fuse_name));
        // Switching the kettle off brings the total back to the oven's 13.0 A, so the listeners
        // are bound to the views now shown.
        land.findViewById(R.id.kettle_btn).performClick();
        assertEquals("13.0 A", text(land, R.id.sum_tv));
    }

    @Test
    public void deniedPermissionWarnsAndFinishes() {
        // A plain Activity is enough: the permission helper is given only an activity and a
        // handler.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // When every permission is granted, the helper returns PERMISSIONS_OK and shows nothing.
        int granted = PermissionUtils.handleRequestPermissionsResult(a, new Handler(), PermissionUtils.PERMISSIONS_REQ_ID,
                new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionUtils.PERMISSIONS_OK, granted);
        assertNull(ShadowDialog.getLatestDialog());

        // A denial returns PERMISSIONS_ERROR and shows a dialog. The activity finishes between
        // 3900 and 4000 ms later, checked on both sides of the delay.
        int denied = PermissionUtils.handleRequestPermissionsResult(a, new Handler(), PermissionUtils.PERMISSIONS_REQ_ID,
                new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionUtils.PERMISSIONS_ERROR, denied);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Permission required", ((TextView) d.findViewById(R.id.alert_text1)).getText().toString());
        idle(3900);
        assertFalse(a.isFinishing());
        idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void warningClosesItselfAndTickedHintStaysAway() {
        // showWarning returns its dialog, which cannot be cancelled and closes by itself between
        // 1100 and 1200 ms.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog w = UIutils.showWarning(a, "Hot");
        assertTrue(w.isShowing());
        assertFalse(shadowOf(w).isCancelable());
        idle(1100);
        assertTrue(w.isShowing());
        idle(100);
        assertFalse(w.isShowing());

        // A hint keyed hint1 that is closed without the tick is shown again, in a new dialog, on
        // the next call.
        UIutils.showUsageHints(a, "hint1", "White", "Blue");
        Dialog h = ShadowDialog.getLatestDialog();
        assertEquals("White", ((TextView) h.findViewById(R.id.hint_tv_white)).getText().toString());
        h.findViewById(R.id.ok_btn).performClick();
        UIutils.showUsageHints(a, "hint1", "White", "Blue");
        Dialog h2 = ShadowDialog.getLatestDialog();
        assertTrue(h2 != h && h2.isShowing());
        ((CheckBox) h2.findViewById(R.id.dnsa_cb)).setChecked(true);
        // Once it is closed with the do-not-show box ticked, the next call for hint1 shows
        // nothing, so the latest dialog is still h2, now closed.
        h2.findViewById(R.id.ok_btn).performClick();
        UIutils.showUsageHints(a, "hint1", "White", "Blue");
        assertTrue(ShadowDialog.getLatestDialog() == h2);
        assertFalse(h2.isShowing());
    }
}
