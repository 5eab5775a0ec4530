/*
 * Exercises the library's file browser, its per-file menu, the text and image viewers and the name
 * dialog under Robolectric, started the way a host app starts them, with intent extras. Before
 * each test a small tree is written under the app's files dir. The tests then read back the
 * browser's rows, the dialogs, the started intents and the results through Robolectric's shadows.
 * The row helpers find entries by the name text in each row, so the assertions compare names and
 * their order. Posted work is run with idle; the image viewer needs real waiting, since its
 * loading runs on other threads.
 */
package gmin.app.lib.modcsappcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The library's folder browser, file menu, viewers and name dialog, called as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndViewersTest {

    /**
     * Root of the test tree, written again before each test.
     */
    File dir;

    @Before
    public void makeFiles() throws Exception {
        // The tree holds the folders beta and Alpha/inner (with x.txt), c.txt and e.html with the
        // same bold markup, d.bak, and a 40 by 30 red JPEG f.jpg. The shared markup lets the
        // viewer test tell rendered text from raw text.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "browse");
        new File(dir, "beta").mkdirs();
        new File(dir, "Alpha/inner").mkdirs();
        Files.write(new File(dir, "Alpha/inner/x.txt").toPath(), "x".getBytes());
        Files.write(new File(dir, "c.txt").toPath(), "<b>Bold</b> text".getBytes());
        Files.write(new File(dir, "d.bak").toPath(), "d".getBytes());
        Files.write(new File(dir, "e.html").toPath(), "<b>Bold</b> text".getBytes());
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f.jpg"))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Browser intent with the extras addpn and adfdn, theme index 0 in thx and the start folder in
     * dir. Its one value MyFiles turns up as the Default folder's name and as the add dialog's
     * suggested name.
     */
    static Intent browserIntent(String start) {
        return new Intent(RuntimeEnvironment.getApplication(), FileManagerActivityCL.class)
                .putExtra("addpn", "dir").putExtra("adfdn", "MyFiles").putExtra("thx", 0).putExtra("dir", start);
    }

    /** The row views' texts, the divider left out. */
    static List<String> rows(Activity fm) {
        // Child 1 of each row holds the name.
        List<String> names = new ArrayList<>();
        LinearLayout rows = fm.findViewById(R.id.data_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof LinearLayout)
                names.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose name matches exactly, and fails the test if none does.
     */
    static View row(Activity fm, String name) {
        LinearLayout rows = fm.findViewById(R.id.data_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (r instanceof LinearLayout && ((TextView) ((LinearLayout) r).getChildAt(1)).getText().toString().equals(name))
                return r;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void folderBrowserListsOpensCreatesAndReturnsFolders() {
        ActivityController<FileManagerActivityCL> c = Robolectric.buildActivity(FileManagerActivityCL.class, browserIntent(dir.getPath())).setup();
        FileManagerActivityCL fm = c.get();
        // Rows begin with Default and the parent link, followed by the start folder's entries.
        // Opening the browser also creates the Default folder under the first external files dir.
        assertEquals(List.of("Default", "..", "Alpha", "beta", "c.txt", "d.bak", "e.html", "f.jpg"), rows(fm));
        File def = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], "MyFiles");
        assertTrue(def.isDirectory());

        row(fm, "Alpha").performClick();
        // Inside Alpha only inner is listed. The .. row goes back to the start folder, whose path
        // the browser keeps in fm_path's content description.
        assertEquals(List.of("Default", "..", "inner"), rows(fm));
        row(fm, "..").performClick();
        assertEquals(dir.getPath(), fm.findViewById(R.id.fm_path).getContentDescription().toString());

        fm.findViewById(R.id.add_btn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("MyFiles", ((EditText) name.findViewById(R.id.name_edit)).getText().toString());
        ((EditText) name.findViewById(R.id.name_edit)).setText(" gamma ");
        // The name is trimmed, so " gamma " creates gamma, which is listed last, at index 8 after
        // the eight rows before it.
        name.findViewById(R.id.ok_btn).performClick();
        idle();
        assertTrue(new File(dir, "gamma").isDirectory());
        assertEquals("gamma", rows(fm).get(8));

        // Selecting Default and pressing OK returns its path in the dir extra with RESULT_OK.
        row(fm, "Default").performClick();
        fm.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(def.getPath(), shadowOf(fm).getResultIntent().getStringExtra("dir"));

        // ".." up to the filesystem root, which has no parent row
        for (int up = 0; rows(fm).contains("..") && up < 30; up++) row(fm, "..").performClick();
        assertEquals("/", fm.findViewById(R.id.fm_path).getContentDescription().toString());
        // At / the parent row is gone and Default is still first. The climb stops after 30 steps,
        // so a tree without a root row cannot hang the test.
        assertEquals("Default", rows(fm).get(0));

        // Cancel in a fresh browser returns RESULT_CANCELED and finishes.
        FileManagerActivityCL fm2 = Robolectric.buildActivity(FileManagerActivityCL.class, browserIntent(dir.getPath())).setup().get();
        fm2.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fm2).getResultCode());
        assertTrue(fm2.isFinishing());
    }

    @Test
    public void fileModeShowsOnlyTheSuffixAndReturnsTheTappedFile() {
        // In file mode with the suffix .txt, only folders and .txt files are listed, and tapping a
        // file returns it at once, with no OK press.
        Intent i = browserIntent(dir.getPath()).putExtra("md", FileManagerActivityCL.MODE_SEL_FILE).putExtra("sf", ".txt");
        FileManagerActivityCL fm = Robolectric.buildActivity(FileManagerActivityCL.class, i).setup().get();
        assertEquals(List.of("Default", "..", "Alpha", "beta", "c.txt"), rows(fm));
        row(fm, "c.txt").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(new File(dir, "c.txt").getPath(), shadowOf(fm).getResultIntent().getStringExtra("dir"));
    }

    /**
     * A long press on a row opens its menu, which is then the newest dialog.
     */
    static Dialog fileMenu(Activity fm, String name) {
        row(fm, name).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileMenuViewsSharesByTypeAndDeletesAfterConfirmation() throws Exception {
        FileManagerActivityCL fm = Robolectric.buildActivity(FileManagerActivityCL.class, browserIntent(dir.getPath())).setup().get();

        // A folder's menu offers neither view nor share; d.bak keeps share but gets no viewer.
        Dialog folder = fileMenu(fm, "Alpha");
        assertEquals(View.GONE, folder.findViewById(R.id.view_btn).getVisibility());
        assertEquals(View.GONE, folder.findViewById(R.id.share_btn).getVisibility());
        folder.findViewById(R.id.cancel_btn).performClick();

        assertEquals(View.GONE, fileMenu(fm, "d.bak").findViewById(R.id.view_btn).getVisibility());

        // Text files open in ActHtmlViewerCL with the path in fp, and the browser passes its own
        // theme index on as thx.
        fileMenu(fm, "c.txt").findViewById(R.id.view_btn).performClick();
        Intent text = shadowOf(fm).getNextStartedActivity();
        assertEquals(ActHtmlViewerCL.class.getName(), text.getComponent().getClassName());
        assertEquals(new File(dir, "c.txt").getPath(), text.getStringExtra("fp"));
        assertEquals(0, text.getIntExtra("thx", -1));

        // Pictures open in PhotoView2ActCL with the path in ifp.
        fileMenu(fm, "f.jpg").findViewById(R.id.view_btn).performClick();
        Intent photo = shadowOf(fm).getNextStartedActivity();
        assertEquals(PhotoView2ActCL.class.getName(), photo.getComponent().getClassName());
        assertEquals(new File(dir, "f.jpg").getPath(), photo.getStringExtra("ifp"));

        // Share wraps an ACTION_SEND in a chooser. The file goes out as a content URI from the
        // app's provider, set both as data and as EXTRA_STREAM, with read permission granted, and
        // reading it back through the resolver yields the file's bytes.
        fileMenu(fm, "d.bak").findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", send.getData().getScheme());
        assertEquals("gmin.app.fusecalc.free.provider", send.getData().getAuthority());
        assertTrue(send.getData().getPath().endsWith("/browse/d.bak"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(send.getData(), stream);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = fm.getContentResolver().openInputStream(stream)) {
            assertEquals("d", new String(in.readAllBytes()));
        }

        // delete, cancelled: kept
        fileMenu(fm, "d.bak").findViewById(R.id.top_right_btn).performClick();
        // The delete button asks first, and Cancel leaves the file in place.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete?", ((TextView) confirm.findViewById(R.id.msg_tv)).getText().toString());
        idle();
        LibraryCallsTest.assertShownWhole(confirm, R.id.msg_tv, R.id.ok_btn, R.id.cancel_btn);
        confirm.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertTrue(new File(dir, "d.bak").exists());

        // Confirming deletes the file and removes its row.
        fileMenu(fm, "d.bak").findViewById(R.id.top_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertFalse(new File(dir, "d.bak").exists());
        assertFalse(rows(fm).contains("d.bak"));

        // a folder goes with all it holds
        fileMenu(fm, "Alpha").findViewById(R.id.top_right_btn).performClick();
        // Alpha still holds inner and x.txt, and the whole folder must go.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        assertFalse(new File(dir, "Alpha").exists());
        assertFalse(rows(fm).contains("Alpha"));
    }

    /** Idles the main looper until the view is gone, while Picasso works on its own threads. */
    static void waitGone(View v) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s in all. Each round sleeps for real so the loader
        // threads can progress, then idles the looper so their results land.
        for (int i = 0; i < 200 && v.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.GONE, v.getVisibility());
    }

    /**
     * A two-finger event centred on x 150, y 200, with the fingers span pixels apart along x;
     * pointer 1 gets id 1 and pointer 0 keeps id 0.
     */
    static MotionEvent pinch(long t, int action, float span) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = 150 - span / 2; pc[0].y = 200;
        pc[1].x = 150 + span / 2; pc[1].y = 200;
        // Both precisions are 1; meta state, buttons, device, edge flags, source and flags are all
        // 0.
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerLoadsPictureZoomsToItsMaximumAndCloses() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoView2ActCL.class)
                .putExtra("ifp", new File(dir, "f.jpg").getPath()).putExtra("thx", 4);
        PhotoView2ActCL act = Robolectric.buildActivity(PhotoView2ActCL.class, i).setup().get();
        // The title is the file name, and the progress overlay stays up until loading ends.
        assertEquals("f.jpg", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.running_circle_progress_rl).getVisibility());
        waitGone(act.findViewById(R.id.running_circle_progress_rl));
        ZoomImageViewCL img = act.findViewById(R.id.imageView1);
        // The loaded drawable keeps the JPEG's 40 pixel width.
        assertEquals(40, img.getDrawable().getIntrinsicWidth());

        // The matrices are compared by ratio, since the fitted picture already carries its own
        // scale.
        float[] before = new float[9];
        img.getImageMatrix().getValues(before);
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at x 130, where pinch puts pointer 0 for a 40 pixel span; the
        // second finger joins as pointer index 1.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150 - 20, 200, 0);
        img.dispatchTouchEvent(down);
        img.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40));
        // Forty moves widen the span to 40 + 60 × 40 = 2440 pixels, a scale of 61, far past any
        // limit. onScale clamps the zoom, so the expected ratio of 10 is the maximum the viewer
        // sets, not ZoomImageViewCL's default of 3.
        for (int s = 1; s <= 40; s++) img.dispatchTouchEvent(pinch(t + 10 * s, MotionEvent.ACTION_MOVE, 40 + 60 * s));
        float[] after = new float[9];
        img.getImageMatrix().getValues(after);
        assertEquals(10.0f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01f);

        act.findViewById(R.id.ok_btn).performClick();
        assertTrue(act.isFinishing());

        // a file that is no picture still ends the loading
        Intent bad = new Intent(RuntimeEnvironment.getApplication(), PhotoView2ActCL.class)
                .putExtra("ifp", new File(dir, "d.bak").getPath());
        PhotoView2ActCL act2 = Robolectric.buildActivity(PhotoView2ActCL.class, bad).setup().get();
        // d.bak cannot be decoded, yet the overlay must still go, and no drawable is set.
        waitGone(act2.findViewById(R.id.running_circle_progress_rl));
        assertNull(((ZoomImageViewCL) act2.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void textViewerRendersHtmlAndShowsTextAsItIs() {
        // e.html is rendered: the tags vanish from the text, and one StyleSpan marks the bold
        // word.
        Intent html = new Intent(RuntimeEnvironment.getApplication(), ActHtmlViewerCL.class)
                .putExtra("fp", new File(dir, "e.html").getPath()).putExtra("thx", 1);
        ActHtmlViewerCL a = Robolectric.buildActivity(ActHtmlViewerCL.class, html).setup().get();
        assertEquals("e.html", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        CharSequence shown = ((TextView) a.findViewById(R.id.content_tv)).getText();
        assertEquals("Bold text", shown.toString());
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class).length);
        a.findViewById(R.id.ok_btn).performClick();
        assertTrue(a.isFinishing());

        // c.txt has the same markup but is shown as typed, because only names ending in html are
        // rendered.
        Intent txt = new Intent(RuntimeEnvironment.getApplication(), ActHtmlViewerCL.class)
                .putExtra("fp", new File(dir, "c.txt").getPath());
        ActHtmlViewerCL b = Robolectric.buildActivity(ActHtmlViewerCL.class, txt).setup().get();
        assertEquals("<b>Bold</b> text", ((TextView) b.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void nameDialogReportsTrimmedNameAndLimitsPasswords() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> got = new ArrayList<>();
        // Message.obtain(m) copies each message, because the looper recycles the original once the
        // callback returns.
        Handler.Callback cb = m -> got.add(Message.obtain(m));

        // The title becomes the dialog title and the trimmed initial name fills the field. OK
        // sends one message, with the button id in arg1 and the trimmed name in obj, then closes
        // the dialog.
        NameEditDlgCL.showDialog(a, "Create ?", "  MyFiles ", cb);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Create ?", shadowOf(d).getTitle().toString());
        EditText et = d.findViewById(R.id.name_edit);
        assertEquals("MyFiles", et.getText().toString());
        et.setText("  Notes  ");
        d.findViewById(R.id.ok_btn).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(1, got.size());
        assertEquals(R.id.ok_btn, got.get(0).arg1);
        assertEquals("Notes", got.get(0).obj);

        // With this password prompt, the field takes visible-password input and keeps at most 32
        // of the 40 typed characters.
        NameEditDlgCL.showDialog(a, "Password: files", "", cb);
        Dialog p = ShadowDialog.getLatestDialog();
        EditText pe = p.findViewById(R.id.name_edit);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pe.getInputType());
        pe.setText("0123456789012345678901234567890123456789");
        assertEquals(32, pe.getText().length());
        // Cancel closes the dialog without sending a message, unlike ConfirmDeleteDialogManagerCL,
        // which reports both of its buttons.
        p.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertFalse(p.isShowing());
        assertEquals(1, got.size());
    }
}
