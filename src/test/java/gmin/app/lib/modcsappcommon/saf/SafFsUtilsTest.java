/*
 * Runs SafFsUtils against LocalDocumentsProvider, which serves a temporary directory as a document
 * tree, all from a fresh activity. Before each test setUp makes that directory with a "Backups"
 * folder and registers it, and tree is the tree URI that comes back. Folder and file pickers are
 * observed as intents started for result after the looper idles. The user's choices reach
 * SafFsUtils by calling its onActResult methods directly with a result Intent, as an activity's
 * result handler would. Stored folders live in the preferences file named after the package, and
 * tests clear that file to start again with nothing stored.
 */
package gmin.app.lib.modcsappcommon.saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import gmin.app.lib.modcsappcommon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import localdocs.LocalDocumentsProvider;

/** SafFsUtils over the stand-in documents provider (stubs/), called from an app's activity. */
@RunWith(RobolectricTestRunner.class)
public class SafFsUtilsTest {

    Activity act;
    /**
     * The directory the provider serves, checked with plain file access to see what the SAF calls
     * wrote.
     */
    File shared;
    Uri tree;
    final SafFsUtils saf = new SafFsUtils();

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        shared = Files.createTempDirectory("shared").toFile();
        new File(shared, "Backups").mkdir();
        // register serves shared and returns its root tree URI.
        tree = LocalDocumentsProvider.register(shared);
    }

    static String read(File f) throws Exception {
        // Both read and write use the platform's default charset, so text written one way reads
        // back unchanged the other way.
        return new String(Files.readAllBytes(f.toPath()));
    }

    String read(Uri doc) throws Exception {
        // Reads through the content resolver, so the data passes through the provider exactly as
        // the app's reads do.
        try (InputStream in = act.getContentResolver().openInputStream(doc)) {
            return new String(in.readAllBytes());
        }
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes());
    }

    Uri sub(String path) {
        // Builds a tree URI under the provider's "primary:" root. For example, sub("gone") names
        // document "primary:gone", a folder that does not exist.
        return DocumentsContract.buildTreeDocumentUri(LocalDocumentsProvider.AUTHORITY, "primary:" + path);
    }

    ShadowActivity.IntentForResult picked() {
        // Runs posted work first, so a picker started after a dialog click shows up. Returns null
        // when no activity was started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivityForResult();
    }

    @Test
    public void folderPickersAskFirstWhileNoUsableFolderIsStored() {
        // Each row holds the picker call, the request code it must use, and whether it asks for
        // the app folder (true) or the media folder. The two media pickers share
        // ACT_PICK_MEDIA_DIR.
        Object[][] pickers = {
                {(Consumer<Activity>) saf::pickAppDir, SafFsUtils.ACT_PICK_DIR, true},
                {(Consumer<Activity>) saf::pickAppDirAndRunBackup, SafFsUtils.ACT_PICK_DIR_AND_BCP, true},
                {(Consumer<Activity>) saf::pickMediaDir, SafFsUtils.ACT_PICK_MEDIA_DIR, false},
                {(Consumer<Activity>) saf::pickAppMediaFilesDir, SafFsUtils.ACT_PICK_MEDIA_DIR, false}};
        for (Object[] p : pickers) {
            @SuppressWarnings("unchecked") Consumer<Activity> pick = (Consumer<Activity>) p[0];
            boolean app = (Boolean) p[2];
            // Clears the stored folders so that each picker starts with nothing stored.
            act.getSharedPreferences(act.getPackageName(), 0).edit().clear().commit();
            pick.accept(act);
            // With no folder stored, the picker is not started straight away. It waits until the
            // hint dialog's OK is pressed.
            assertNull(picked());
            Dialog hint = ShadowDialog.getLatestDialog();
            assertEquals(app ? "Choose the app folder" : "Choose the media folder",
                    ((TextView) hint.findViewById(R.id.hint_tv_white)).getText().toString());
            hint.findViewById(R.id.ok_btn).performClick();
            ShadowActivity.IntentForResult asked = picked();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
            assertEquals(p[1], asked.requestCode);

            Intent result = new Intent().setData(tree);
            // Stores the picked tree the way a real result would. After that, the same picker call
            // opens the picker directly and shows no hint.
            if (app) saf.onActResultActionPickAppDir(act, result); else saf.onActResultActionPickMediaDir(act, result);
            // Clears the recorded dialogs, so a null newest dialog proves the call opened none.
            ShadowDialog.reset();
            pick.accept(act);
            assertEquals(p[1], picked().requestCode);
            assertNull(ShadowDialog.getLatestDialog());
        }

        saf.pickDir(act);
        assertEquals(SafFsUtils.ACT_PICK_DIR, picked().requestCode);
        saf.onActResultActionPickAppDir(act, new Intent().setData(tree));
        // pickFile passes the given URI as the picker's initial location. With preferences
        // cleared, pickMediaFile starts the same request code without that extra, even though it
        // is given a URI.
        saf.pickFile(act, tree);
        ShadowActivity.IntentForResult file = picked();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, file.intent.getAction());
        assertEquals(SafFsUtils.ACT_PICK_FILE, file.requestCode);
        assertEquals(tree, file.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        act.getSharedPreferences(act.getPackageName(), 0).edit().clear().commit();
        saf.pickMediaFile(act, tree);
        file = picked();
        assertEquals(SafFsUtils.ACT_PICK_FILE, file.requestCode);
        assertFalse(file.intent.hasExtra(DocumentsContract.EXTRA_INITIAL_URI));
    }

    @Test
    public void pickedFoldersAreStoredAndUsableOnlyWhenWritable() {
        // Nothing is stored at first, so the app folder counts as unset and its URI is null.
        assertFalse(saf.isSafAppDirSet(act));
        assertNull(saf.getSafAppDirUri(act));
        saf.onActResultActionPickAppDir(act, new Intent().setData(tree));
        assertEquals(tree, saf.getSafAppDirUri(act));
        assertTrue(saf.isSafAppDirSet(act));

        // A URI for a missing folder is still stored and returned, but isSafMediaDirSet stays
        // false because the folder cannot be written.
        saf.onActResultActionPickMediaDir(act, new Intent().setData(sub("gone")));
        assertEquals(sub("gone"), saf.getSafMediaDirUri(act));
        assertFalse(saf.isSafMediaDirSet(act));

        Uri doc = DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Backups");
        // onActResultActionPickFile returns the result's data URI. It returns null when the Intent
        // is null or carries no data.
        assertEquals(doc, saf.onActResultActionPickFile(act, new Intent().setData(doc)));
        assertNull(saf.onActResultActionPickFile(act, null));
        assertNull(saf.onActResultActionPickFile(act, new Intent()));
    }

    @Test
    public void filesAreMovedCopiedAndWrittenThroughTheTree() throws Exception {
        saf.onActResultActionPickAppDir(act, new Intent().setData(tree));
        File appDir = act.getFilesDir();
        write(new File(appDir, "db.bin"), "new contents");
        write(new File(shared, "db.bin"), "old");
        // Moving over an existing "db.bin" replaces that file's contents instead of creating
        // "db.bin (1)". The source is deleted, and the returned URI reports the name and the 12
        // bytes of "new contents". A missing source gives null.
        Uri moved = saf.movefile_OsAppdir2SafAppDir(act, appDir.getPath(), "db.bin");
        assertEquals("new contents", read(new File(shared, "db.bin")));
        assertFalse(new File(shared, "db.bin (1)").exists());
        assertFalse(new File(appDir, "db.bin").exists());
        assertEquals("db.bin", saf.getFileNameFromUri(act, moved));
        assertEquals(12, saf.getFileSizeFromUri(act, moved));
        assertNull(saf.movefile_OsAppdir2SafAppDir(act, appDir.getPath(), "missing.bin"));

        write(new File(appDir, "short.bin"), "abc");
        // The 3-byte "abc" overwrites the 12-byte target, and reading back gives exactly "abc", so
        // the target is truncated. The source file is removed.
        saf.moveAppDirfile2fileUri(act, appDir.getPath(), "short.bin", moved);
        assertEquals("abc", read(new File(shared, "db.bin")));
        assertFalse(new File(appDir, "short.bin").exists());

        // Copying back returns 0 on success and writes the document's current content into the app
        // directory.
        assertEquals(0, saf.copyFromUri2appDir(act, appDir.getPath(), "back.bin", moved));
        assertEquals("abc", read(new File(appDir, "back.bin")));

        // each text write replaces the longer old content, no tail left
        saf.writeTextFile(act, moved, "text one");
        assertEquals("text one", read(moved));
        saf.alterTextDocument(act, moved, "text 2");
        assertEquals("text 2", read(moved));
        saf.writeTextFile(act, moved, "t3");
        assertEquals("t3", read(moved));

        // Writing by name under the tree creates "mod.txt" once. The second call replaces its
        // longer content in the same file, with no duplicate made.
        saf.alterTextDocument2(act, tree, "mod.txt", "first, long");
        saf.alterTextDocument2(act, tree, "mod.txt", "again");
        assertEquals("again", read(new File(shared, "mod.txt")));
        assertFalse(new File(shared, "mod.txt (1)").exists());

        // testDirWR returns 0 after creating one folder whose name starts with "SD-" and putting
        // two entries in it. The test expects the first entry listed to hold the fixed sample
        // sentence.
        assertEquals(0, saf.testDirWR(act, tree, "test"));
        String[] made = shared.list((d, n) -> n.startsWith("SD-"));
        assertEquals(1, made.length);
        assertEquals(2, new File(shared, made[0]).list().length);
        assertEquals("Today is a beautiful day", read(new File(shared, made[0]).listFiles()[0]));
    }

    @Test
    public void mediaFileIsFoundInItsSubFolder() throws Exception {
        // Returns null while no media folder is stored.
        assertNull(saf.getAppMediaFileUri(act, "7", "a.jpg"));
        saf.onActResultActionPickMediaDir(act, new Intent().setData(tree));
        new File(shared, "7").mkdir();
        write(new File(shared, "7/a.jpg"), "jpg");
        Uri a = saf.getAppMediaFileUri(act, "7", "a.jpg");
        assertEquals("a.jpg", DocumentFile.fromSingleUri(act, a).getName());
        // The document id joins the sub-folder and the file name under the "primary:" root. A
        // missing file or a missing sub-folder both give null.
        assertEquals("primary:7/a.jpg", DocumentsContract.getDocumentId(a));
        assertNull(saf.getAppMediaFileUri(act, "7", "b.jpg"));
        assertNull(saf.getAppMediaFileUri(act, "8", "a.jpg"));
    }

    @Test
    public void savedFileIsShownWithItsPlaceAndCanBeShared() {
        String filesDir = act.getExternalFilesDirs(null)[0].getPath();
        // The volume root is the part of the app's external files path before "/Android".
        // uriPath2humanText strips it and labels the place "Device storage". A path outside that
        // volume gets an empty label.
        String volume = filesDir.substring(0, filesDir.indexOf("/Android"));
        SafFsUtils.PathInfo human = saf.uriPath2humanText(act, volume + "/Backups/f.bin");
        assertEquals("/Backups/f.bin", human.getPath_text());
        assertEquals("Device storage", human.getMemory_type());
        assertEquals("", saf.uriPath2humanText(act, "/elsewhere/f.bin").getMemory_type());

        Uri saved = DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Backups/f.bin");
        // getFileUriInfoTexts takes the path from the document id and adds a colon to its label. A
        // volume id other than "primary", such as "1A2B-3C4D", is labelled "SD card:".
        assertEquals("/Backups/f.bin", saf.getFileUriInfoTexts(act, saved).getPath_text());
        assertEquals("Device storage:", saf.getFileUriInfoTexts(act, saved).getMemory_type());
        Uri onCard = Uri.parse("content://x/tree/1A2B-3C4D%3A/document/1A2B-3C4D%3ABackups%2Ff.bin");
        assertEquals("SD card:", saf.getFileUriInfoTexts(act, onCard).getMemory_type());

        // On success, the dialog's title is the place label and its text is the path. Pressing
        // share starts a chooser that wraps an ACTION_SEND of the saved URI as EXTRA_STREAM, and
        // the press also closes the dialog.
        saf.showFileSavedResultDlg(act, saved, true);
        Dialog ok = ShadowDialog.getLatestDialog();
        assertEquals("Device storage:", shadowOf(ok).getTitle().toString());
        assertEquals("/Backups/f.bin", ((TextView) ok.findViewById(R.id.alert_text1)).getText().toString());
        ok.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(ok.isShowing());

        // On failure, the text reads "Failed", the OK button shows the ic_cancel icon, and the
        // share button is hidden.
        saf.showFileSavedResultDlg(act, saved, false);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Failed", ((TextView) failed.findViewById(R.id.alert_text1)).getText().toString());
        assertEquals(R.drawable.ic_cancel, shadowOf(((android.widget.ImageButton) failed.findViewById(R.id.ok_btn)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, failed.findViewById(R.id.share_btn).getVisibility());

        saf.onActResultActionPickAppDir(act, new Intent().setData(tree));
        // openFileExplorer views the stored app folder's tree URI with the document-directory MIME
        // type.
        saf.openFileExplorer(act);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(tree, view.getData());
        assertEquals("vnd.android.document/directory", view.getType());
    }
}
