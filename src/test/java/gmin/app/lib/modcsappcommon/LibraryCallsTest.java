/*
 * Calls the library's dialog, theme, screen, colour-picker, time-text, store-link, power and log
 * helpers from a Robolectric activity, as an app would, and checks what each one shows, starts or
 * returns. A fresh activity is built before every test. Helpers that report back post messages to
 * the shared callback keep, which records copies in got. Because those messages travel through the
 * main looper, each test idles the looper before reading got. Dialogs are fetched as the newest
 * one ShadowDialog saw, so each lookup has to come right after the call that opened that dialog.
 */
package gmin.app.lib.modcsappcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The library's other calls, made from an app's activity as an app makes them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * The activity every helper gets as its context. start() rebuilds it, so dialogs, started
     * intents and focus never carry over from one test to the next.
     */
    Activity act;
    /**
     * Copies of each message delivered to keep, in delivery order. Tests read fixed indices, so
     * one extra report from a helper would shift every later index.
     */
    final List<Message> got = new ArrayList<>();
    /**
     * Message.obtain(m) copies the message because the looper recycles m once the callback
     * returns, which would clear the arg1 and obj read later. The lambda returns add's true, so
     * the Handler treats the message as handled.
     */
    final android.os.Handler.Callback keep = m -> got.add(Message.obtain(m));

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so it has a window that
        // dialogs can attach to.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that is due by then. idle(0)
     * runs only tasks already due, such as posted messages and pending layout passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the text of a view in the dialog. The view must exist and must be a TextView, or the
     * call throws.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Laid out by the host: the view has width and its text's lines all fit, a button's in one line. */
    static void assertShownWhole(Dialog d, int... ids) {
        // Compares the text layout's height with the room inside the view. For example, a view 120
        // px high with 10 px of compound padding at top and bottom has 100 px; three 30 px lines
        // (90) pass and four (120) fail. getLayout() is null until the view has been laid out, so
        // callers idle first.
        for (int id : ids) {
            TextView tv = d.findViewById(id);
            assertTrue(tv.getText() + " has no width", tv.getWidth() > 0);
            assertTrue(tv.getText() + " is cut", tv.getLayout().getHeight() <= tv.getHeight() - tv.getCompoundPaddingTop() - tv.getCompoundPaddingBottom());
            if (tv instanceof android.widget.Button) assertEquals(tv.getText() + " breaks", 1, tv.getLineCount());
        }
    }

    /**
     * A fixed 360 x 640 dp screen at xxhdpi (3x, so 1080 x 1920 px) and native graphics give real
     * text measurement, which assertShownWhole depends on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogsShowCloseAndReportOk() {
        Dialog w = UIutilsCL.showWarning(act, "Saved");
        assertEquals("Saved", text(w, R.id.alert_text1));
        // The warning cannot be dismissed by the user. The next lines show it closes on its own
        // after exactly 1200 ms: it is still up at 1199 ms and gone at 1200.
        assertFalse(shadowOf(w).isCancelable());
        idle(1199);
        assertTrue(w.isShowing());
        idle(1);
        assertFalse(w.isShowing());

        // A null callback is allowed here. The dialog is fetched through ShadowDialog because the
        // call's return value is not used.
        UIutilsCL.showUsageHints(act, "tip", "Hold to delete", null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Lets the dialog lay out so the sizes measured in assertShownWhole exist.
        idle(0);
        assertShownWhole(tip, R.id.hint_tv_white, R.id.dnsa_cb, R.id.ok_btn);
        // With no second text, the blue line is hidden while the "do not show again" checkbox
        // stays visible.
        assertEquals(View.GONE, tip.findViewById(R.id.hint_tv_blue).getVisibility());
        ((CheckBox) tip.findViewById(R.id.dnsa_cb)).setChecked(true);
        // Ticking the checkbox and then pressing OK stores the choice under the key "tip". That is
        // why the repeat call below opens no new dialog and the newest dialog is still tip.
        tip.findViewById(R.id.ok_btn).performClick();
        UIutilsCL.showUsageHints(act, "tip", "Hold to delete", null);
        assertEquals(tip, ShadowDialog.getLatestDialog());
        // An empty key still shows the hint, even after another key has been silenced.
        UIutilsCL.showUsageHints(act, "", "Always", null);
        assertEquals("Always", text(ShadowDialog.getLatestDialog(), R.id.hint_tv_white));

        // In this variant the title goes in the white line and the message in the blue line, and
        // the checkbox row is hidden.
        UIutilsCL.showHintWithCallback(act, "Fuse too small", "Use 16 A instead of 10 A for the kettle.", keep);
        Dialog hint = ShadowDialog.getLatestDialog();
        idle(0);
        assertShownWhole(hint, R.id.hint_tv_white, R.id.hint_tv_blue, R.id.ok_btn);
        assertEquals(View.GONE, hint.findViewById(R.id.dnsa_rl).getVisibility());
        hint.findViewById(R.id.ok_btn).performClick();
        // The HTML is parsed: "<i>Read</i> me" is shown as plain "Read me" carrying exactly one
        // span, for the italic part.
        UIutilsCL.showHtmlHintWithCallback(act, "Title", "<i>Read</i> me", keep);
        Dialog html = ShadowDialog.getLatestDialog();
        CharSequence shown = ((TextView) html.findViewById(R.id.hint_tv_blue)).getText();
        assertEquals("Read me", shown.toString());
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), Object.class).length);
        html.findViewById(R.id.ok_btn).performClick();
        // The two OK presses are reported through keep, each with arg1 set to 1. They only arrive
        // once the looper runs, hence idle(0) before the counts are checked.
        idle(0);
        assertEquals(2, got.size());
        assertEquals(1, got.get(0).arg1);
        assertEquals(1, got.get(1).arg1);
        assertFalse(html.isShowing());
    }

    @Test
    public void themesAndScreenHelpersAnswerForTheActivity() {
        // Index -1 applies Theme_CUSTOM_LIGHT_BLUE. Index 0 then sets the theme whose colours are
        // read back through attributes below.
        UIutilsCL.setThemeCL(act, -1);
        assertEquals(R.style.Theme_CUSTOM_LIGHT_BLUE, (int) shadowOf(act).callGetThemeResId());
        UIutilsCL.setThemeCL(act, 0);
        assertEquals(0xFF101010, UIutilsCL.getThemeTextColor2(act, R.attr.actHdrAndStatusBarBgColor));
        assertEquals(0xFFFF5252, UIutilsCL.getThemeTextColor2(act, R.attr.textRedColor));
        assertNotEquals(0, UIutilsCL.getThemeResource(act, android.R.attr.selectableItemBackground));
        assertEquals(0, UIutilsCL.getThemeIdx(act));
        // getThemeIdx reads the int "ati" from the preferences file "athp" and gives 0 while that
        // value is unset.
        act.getSharedPreferences("athp", Context.MODE_PRIVATE).edit().putInt("ati", 5).commit();
        assertEquals(5, UIutilsCL.getThemeIdx(act));

        ActHtmlViewerCL viewer = Robolectric.buildActivity(ActHtmlViewerCL.class).setup().get();
        View root = viewer.findViewById(R.id.act_layout);
        // The system-bar insets (1, 24, 2, 48) become the root view's left, top, right and bottom
        // margins, which keeps the content clear of the bars.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 2, 48)).build());
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        assertEquals(List.of(1, 24, 2, 48), List.of(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin));

        EditText et = new EditText(act);
        act.setContentView(et);
        et.requestFocus();
        shadowOf(act).setCurrentFocus(et);   // Robolectric keeps the activity's focus apart
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
        // The soft keyboard was just shown for et. hideSoftKeyboard must close it.
        UIutilsCL.hideSoftKeyboard(act, et);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        assertEquals(act.getResources().getDisplayMetrics().widthPixels, UIutilsCL.getScreenWidth(act));
        assertEquals(act.getResources().getDisplayMetrics().heightPixels, UIutilsCL.getScreenHeight(act));
        // getScreenOrientation gives 1 in the default portrait setup. After the "+land" qualifier
        // is added to the current configuration, it gives 0.
        assertEquals(1, UIutilsCL.getScreenOrientation(act));
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(0, UIutilsCL.getScreenOrientation(act));
    }

    @Test
    public void extLibDialogLinksAwayOrCancels() {
        // Cancel only closes the dialog: the activity stays open and nothing is started. The
        // redirect button starts ACTION_VIEW on the given URL and finishes the activity.
        ExtLibDialog.showDialog(act, "Lib", "Needs the viewer", "https://example.org/viewer");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Needs the viewer", text(d, R.id.msg_tv));
        d.findViewById(R.id.cancel_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getNextStartedActivity());

        ExtLibDialog.showDialog(act, "Lib", "Needs the viewer", "https://example.org/viewer");
        ShadowDialog.getLatestDialog().findViewById(R.id.url_redirect_btn).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/viewer"), view.getData());
        assertTrue(act.isFinishing());
    }

    /** A drag at (x, y) in the picker, as the window hands it on with the picker 300 px down the screen. */
    static MotionEvent move(float x, float y) {
        // The event is created 300 px lower, at the window position, then shifted back by -300.
        // getY() therefore gives y inside the picker, while the raw position stays on the screen.
        // For example, move(300, 943) has raw y 1243 and local y 943.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + 300, 0);
        e.offsetLocation(0, -300);
        return e;
    }

    /** 600 x 1000 px, portrait: colour box on top, then the brightness, sub-hue and hue bands. */
    ColorPickersViewCL drawnPicker(Bitmap bmp) {
        // The same callback is passed for both of the picker's reports.
        ColorPickersViewCL picker = new ColorPickersViewCL(act);
        picker.setCallback(keep, keep);
        picker.draw(new Canvas(bmp));
        idle(0);
        // The first draw sends exactly one message. A second draw sends nothing more, so got is
        // cleared and the tests' message indices start at 0.
        assertEquals(1, got.size());
        picker.draw(new Canvas(bmp));
        idle(0);
        assertEquals(1, got.size());
        got.clear();
        return picker;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourPickerDrawsItsBandsAndTheChosenColour() {
        Bitmap bmp = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        ColorPickersViewCL picker = drawnPicker(bmp);
        // The colour box at (300, 200) is filled with the chosen brightness colour "b".
        assertEquals((int) picker.getCurrentSelection().getAsInteger("b"), bmp.getPixel(300, 200));
        // The middle of the hue band is drawn cyan: no red, and both green and blue above 240.
        int hueMiddle = bmp.getPixel(300, 913);
        assertEquals(0, Color.red(hueMiddle));
        assertTrue(Color.green(hueMiddle) > 240 && Color.blue(hueMiddle) > 240);
    }

    @Test
    public void colourPickerTouchesSelectAndReport() {
        ColorPickersViewCL picker = drawnPicker(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888));
        ContentValues start = picker.getCurrentSelection();

        // Each drag sends one message once the looper runs. Its obj is a ContentValues with the
        // keys "h", "s" and "b", the same values getCurrentSelection() returns.
        picker.dispatchTouchEvent(move(300, 943));           // hue band, middle: cyan
        idle(0);
        ContentValues hue = (ContentValues) got.get(0).obj;
        assertEquals(Color.CYAN, (int) hue.getAsInteger("h"));
        assertNotEquals(start.getAsInteger("s"), hue.getAsInteger("s"));
        assertEquals(picker.getCurrentSelection(), hue);

        // At the right end of the brightness band, "s" stays as it was and "b" becomes a lighter
        // colour: no channel below the one in "s".
        picker.dispatchTouchEvent(move(580, 671));           // brightness band, right end: lightest
        idle(0);
        ContentValues bright = (ContentValues) got.get(1).obj;
        assertEquals(hue.getAsInteger("s"), bright.getAsInteger("s"));
        int s = bright.getAsInteger("s"), b = bright.getAsInteger("b");
        assertTrue(b != s && Color.red(b) >= Color.red(s) && Color.green(b) >= Color.green(s) && Color.blue(b) >= Color.blue(s));

        // A drag at the left end of the sub-hue band changes "s" on its own.
        picker.dispatchTouchEvent(move(20, 807));            // sub-hue band, left end
        idle(0);
        ContentValues sub = (ContentValues) got.get(2).obj;
        assertNotEquals(bright.getAsInteger("s"), sub.getAsInteger("s"));

        // the last sub-hue stays chosen while a hue drag leaves one sub-hue fewer (87, then 86)
        picker.dispatchTouchEvent(move(301, 943));
        // Messages 3, 4 and 5 come from these three drags in order. Message 4 is the sub-hue
        // picked near the right end of the band, and message 5 is the result after the hue moves
        // back to the middle.
        picker.dispatchTouchEvent(move(590, 807));
        picker.dispatchTouchEvent(move(300, 943));
        idle(0);
        assertEquals(Color.GREEN, (int) ((ContentValues) got.get(4).obj).getAsInteger("s"));
        ContentValues last = (ContentValues) got.get(5).obj;
        assertEquals(Color.rgb(0, 255, 3), (int) last.getAsInteger("s"));
        assertEquals(Color.rgb(182, 255, 185), (int) last.getAsInteger("b"));

        // Setting a selection and reading it back gives equal ContentValues.
        picker.setSelection(hue);
        assertEquals(hue, picker.getCurrentSelection());
    }

    @Test
    public void timeTextsFollowTheDeviceSetting() {
        // The US locale makes the month and weekday abbreviations English.
        Locale.setDefault(Locale.US);
        Calendar sat = Calendar.getInstance();
        sat.set(2026, Calendar.MARCH, 7, 13, 5, 7);
        // With TIME_12_24 set to "24", times use no leading zero on the hour ("9:05"). Dates come
        // out as day, short month and year, with two spaces before the time.
        Settings.System.putString(act.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertTrue(TimeUtilsCL.isTimeFormat24(act));
        assertEquals("9:05", TimeUtilsCL.toTimeStr(act, 9, 5));
        assertEquals("7 Mar 2026", TimeUtilsCL.calendarObjToDateString(act, sat));
        assertEquals("7 Mar", TimeUtilsCL.calendarObjToDateNoYearString(act, sat));
        assertEquals("7 Mar 2026  13:05", TimeUtilsCL.calendarObjToDateTimeString(act, sat));
        assertEquals("7 Mar 2026  13:05:07", TimeUtilsCL.calendarObjToDateTimeSecString(act, sat));

        Settings.System.putString(act.getContentResolver(), Settings.System.TIME_12_24, "12");
        // In 12-hour form, 13:05 becomes "1:05 p". Morning times end in two spaces instead of "
        // p", so both forms have the same length. Hour 12 is "12 p" and hour 0 is written as "12".
        assertEquals("1:05 p", TimeUtilsCL.calendarObjToTimeString(act, sat));
        assertEquals("9:30  ", TimeUtilsCL.toTimeStr(act, 9, 30));
        assertEquals("12:00 p", TimeUtilsCL.toTimeStr(act, 12, 0));
        assertEquals("12:15  ", TimeUtilsCL.toTimeStr(act, 0, 15));
        assertEquals("7 Mar 2026  1:05 p", TimeUtilsCL.calendarObjToDateTimeString(act, sat));
        assertEquals("7 Mar 2026  1:05:07 p", TimeUtilsCL.calendarObjToDateTimeSecString(act, sat));
        sat.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals("7 Mar 2026  9:05:07  ", TimeUtilsCL.calendarObjToDateTimeSecString(act, sat));

        // Minutes are split into hours and remainder: 109 gives 1 h and 49 min. An even 120 drops
        // the minutes part, and 49 has no hours part but keeps the leading space.
        assertEquals("1 h 49 min", TimeUtilsCL.getDurationAsText(act, 109));
        assertEquals("2 h", TimeUtilsCL.getDurationAsText(act, 120));
        assertEquals(" 49 min", TimeUtilsCL.getDurationAsText(act, 49));
        assertEquals("Mar", TimeUtilsCL.getRawMonthName(sat));
        assertEquals("Sa", TimeUtilsCL.getDayAbbrev(act, sat));
    }

    @Test
    public void storeLinksAndVersion() {
        TextView tv = new TextView(act);
        // The text set on the view is "1.0", the version name the test package reports.
        new UtilsStoreAppInfoCL().setAppVersionText(act, tv);
        assertEquals("1.0", tv.getText().toString());

        // While no app handles market: links, both store calls fall back to web page URIs: the
        // developer page for the name, or the details page for the package.
        new UtilsStoreAppInfoCL().openPlayStore(act, "Gmin", true);
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Gmin"), shadowOf(act).getNextStartedActivity().getData());
        new UtilsStoreAppInfoCL().openPlayStore4App(act, "org.example.maps");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=org.example.maps"), shadowOf(act).getNextStartedActivity().getData());

        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.name = "Store";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = "com.android.vending";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.example.maps"));
        // Once a store app is registered for the market: intent, openPlayStore4App sends the
        // market URI to that app's exact component instead.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(market, ri);
        new UtilsStoreAppInfoCL().openPlayStore4App(act, "org.example.maps");
        Intent store = shadowOf(act).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.vending", "Store"), store.getComponent());
        assertEquals(market.getData(), store.getData());
    }

    @Test
    public void powerHelpersAskThePowerManager() {
        PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
        PowerMgmUtils power = new PowerMgmUtils();
        // isBatteryOptimisationOFF follows the PowerManager's answer for this package: false while
        // it is not ignoring optimisations, true once it is.
        shadowOf(pm).setIgnoringBatteryOptimizations(act.getPackageName(), false);
        assertFalse(power.isBatteryOptimisationOFF(act));
        shadowOf(pm).setIgnoringBatteryOptimizations(act.getPackageName(), true);
        assertTrue(power.isBatteryOptimisationOFF(act));

        // Starts the settings request to ignore battery optimisation, with a package: URI naming
        // the app.
        power.askIgnoreOptimization(act);
        Intent ask = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals(Uri.parse("package:gmin.app.fusecalc.free"), ask.getData());

        // Without the WAKE_LOCK permission, getWakeLock returns null. With it, the lock comes back
        // already held, and releaseWakeLock releases it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WAKE_LOCK);
        assertNull(power.getWakeLock(act, "app:work"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        PowerManager.WakeLock lock = power.getWakeLock(act, "app:work");
        assertTrue(lock.isHeld());
        power.releaseWakeLock(act, lock);
        assertFalse(lock.isHeld());
    }

    @Test
    public void logDateCheckStaysInForce() {
        // fLogEnabled is false for this app's own package and true for a context that reports a
        // package name not installed.
        assertFalse(FbUtils.fLogEnabled(act));
        Context unknown = new ContextWrapper(act) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        };
        assertTrue(FbUtils.fLogEnabled(unknown));
    }
}
