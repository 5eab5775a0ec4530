package gmin.app.lib.modcsappcommon.saf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import gmin.app.lib.modcsappcommon.CustomizedDialog;
import gmin.app.lib.modcsappcommon.R;
import gmin.app.lib.modcsappcommon.TimeUtilsCL;
import gmin.app.lib.modcsappcommon.UIutilsCL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

//--[SAF util for External Storage and SD cards]----------------------------------------
public class SafFsUtils{
    /**
     * Log tag for this class; it is also passed as the whofrom argument when the isSaf*DirSet
     * checks call canWriteDir.
     */
    private final String TAG = "XXX_SafFsUtils";


    //----[Activity request codes]-------------------------------
    public static final int ACT_PICK_DIR = 17032;
    /**
     * Used only by pickAppDirAndRunBackup, which lets its results be told apart from plain
     * ACT_PICK_DIR results.
     */
    public static final int ACT_PICK_DIR_AND_BCP = 17033;
    /**
     * Shared by pickFile and pickMediaFile, so results from both file pickers arrive under this
     * one code.
     */
    public static final int ACT_PICK_FILE = 17034;
    /**
     * Shared by pickAppMediaFilesDir and pickMediaDir.
     */
    public static final int ACT_PICK_MEDIA_DIR = 17035;
    /**
     * For each external files dir that contains the text_Android resource string, cuts that dir
     * back to its volume root, strips the root from the path text and labels the storage type:
     * index 0 counts as device storage, later indices as SD card. Example: with a dir
     * "/storage/vol/<text_Android>/data/..." the root is "/storage/vol", and
     * "/storage/vol/Backups/a.db" becomes "/Backups/a.db" labelled as that volume's type.
     */
    public PathInfo uriPath2humanText(Context context, String full_uri_path){
        String memory_type = "";
        PathInfo pathInfo = new PathInfo(full_uri_path, memory_type);
        for (int idx = 0; idx < ContextCompat.getExternalFilesDirs(context, null).length; idx++) {
            // Concatenating with "" turns each File into a string; a null entry for an unavailable
            // volume becomes the text "null" instead of throwing.
            String storageDir = "" + ContextCompat.getExternalFilesDirs(context, null)[idx];
            if(storageDir.contains(context.getString(R.string.text_Android))){
                // Ends the substring one character before the matched segment, dropping the
                // separator so the root has no trailing slash.
                storageDir = storageDir.substring(0, storageDir.indexOf(context.getString(R.string.text_Android)) - 1);
                // Runs for every matching volume, but replace only changes the text when that
                // volume's root actually occurs in it.
                pathInfo.setPath_text( pathInfo.getPath_text().replace(storageDir, "") );
                if(idx == 0){
                    //try to match in name
                    if(full_uri_path.contains(storageDir)){
                        // The label's colon characters are removed, so a resource text like
                        // "Label:" is shown as "Label".
                        memory_type = context.getString(R.string.text_DeviceStorageC);
                        memory_type = memory_type.replace(":", "");
                        pathInfo.setMemory_type(memory_type);
                    }
                }else{
                    if(full_uri_path.contains(storageDir)){
                        memory_type = context.getString(R.string.text_SDcardStorageC);
                        memory_type = memory_type.replace(":", "");
                        pathInfo.setMemory_type(memory_type);
                    }
                }
            }
        }
        // When no volume root matched, memory type stays empty and the path text is the input
        // unchanged.
        return pathInfo;
    }
    /**
     * Inner (non-static) class, so it can only be created through a SafFsUtils instance; both
     * fields default to the empty string.
     */
    public class PathInfo{
        String memory_type = "", path_text = "";
        public PathInfo(){  }
        public PathInfo(String path_text, String memory_type){ this.path_text = path_text;  this.memory_type = memory_type;  }
        public String getMemory_type() {return memory_type;}
        public String getPath_text() {return path_text;}
        public void setMemory_type(String memory_type) {this.memory_type = memory_type;}
        public void setPath_text(String path_text) {this.path_text = path_text;}
    }
    //==============================================================================================

    public String getFileNameFromUri(Context context, Uri uri){
        // Queries every column of the document and reads DISPLAY_NAME from the first row; returns
        // null when the resolver gives back no cursor.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            String name = cursor.getString(nameIndex);
            cursor.close();
            return( name );
        }
        return(null);
    }
    /**
     * Same query as getFileNameFromUri but reads SIZE; a return of 0 means either an empty
     * document or that no cursor was returned.
     */
    public long getFileSizeFromUri(Context context, Uri uri){
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            long size = cursor.getLong(sizeIndex);
            cursor.close();
            return( size );
        }
        return(0);
    }
    //==============================================================================================

    public boolean canWriteDir(Context context, Uri treeUri, String whofrom) {
        try {
            int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION;
            context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            DocumentFile dirFile = DocumentFile.fromTreeUri(context, treeUri);
            if(! dirFile.exists()){ return(false); }
            if(! dirFile.canRead()){ return(false); }
            if(! dirFile.canWrite()){ return(false); }
        } catch (Exception e) {
            return(false);
        }
        return(true);
    }
    /**
     * Swallows SecurityException so a provider that cannot persist grants does not stop the caller
     * from going on to store the picked URI.
     */
    public void requestDirPersistablePermission(Context context, Uri treeUri, String whofrom) {
        try {
            int takeFlags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
            context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        } catch (SecurityException e) {
            //(may)catch SecurityException - "Provider does not support persistable uris"
        }
    }
    /**
     * Returns 1 only when the persistable grant cannot be taken; otherwise it writes test entries
     * into the tree and returns 0. Example at second 7 of the current minute: creates file
     * "file-7" in the root, then directory "SD-7" holding "file-7" and "file-71". The second is
     * read separately for each name, so names can differ if a second boundary passes between the
     * calls.
     */
    public int testDirWR(Context context, Uri uri_tree, String whofrom){
        // returns 1 on permission error, 0 otherwise
        try {
            int takeFlags =
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION;
            context.getContentResolver().takePersistableUriPermission(uri_tree, takeFlags);
        } catch (SecurityException e) {
            return(1);
        }
        DocumentFile saveRoot = DocumentFile.fromTreeUri(context, uri_tree);

        // Only the immediate children of the tree root are examined; a subdirectory named
        // "Portfolio" gets a child directory "Subdirectory".
        DocumentFile[] files = saveRoot.listFiles();
        for (DocumentFile file : files){
            if(file.isDirectory()){
                if(file.getName().equals("Portfolio")){
                    file.createDirectory("Subdirectory");
                }
            }
        }


        DocumentFile testfile = saveRoot.createFile("application/*", "file-" + Calendar.getInstance().get(Calendar.SECOND));
        Uri testfile_uri = testfile.getUri();
        // The whofrom value is passed as writeFile's textData argument.
        writeFile(context, testfile_uri, whofrom);



        DocumentFile dir = saveRoot.createDirectory("SD-" + Calendar.getInstance().get(Calendar.SECOND));
        DocumentFile db = dir.createFile("application/*", "file-" +  Calendar.getInstance().get(Calendar.SECOND));
        DocumentFile dc = dir.createFile("application/*", "file-" +  Calendar.getInstance().get(Calendar.SECOND)+"1");
        Uri dbuo = db.getUri();
        Uri dcuo = dc.getUri();
        writeFile(context, dbuo, whofrom);
        writeFile(context, dcuo, whofrom);
        return(0);
    }
    /**
     * Opens the document in the provider's default write mode and writes a fixed sentence encoded
     * with the platform default charset. IOExceptions are printed rather than thrown, and the
     * finally block closes the stream even when the write fails.
     */
    public void writeFile(Context context, Uri uri, String textData){
        OutputStream os = null;
        try{
            os = context.getContentResolver().openOutputStream(uri);
            os.write(("Today is a beautiful day").getBytes());
        }catch(IOException e){ e.printStackTrace(); }finally{
            try{
                if(os != null){ os.close(); }
            }catch(IOException e){ e.printStackTrace(); }
        }
    }
    /**
     * Mode "wt" truncates the document before writing, so a shorter text leaves no bytes from the
     * old content behind; error handling matches writeFile.
     */
    public void writeTextFile(Context context, Uri uri, String textData){
        OutputStream os = null;
        try{
            os = context.getContentResolver().openOutputStream(uri, "wt");
            os.write((textData).getBytes());
        }catch(IOException e){ e.printStackTrace(); }finally{
            try{
                if(os != null){ os.close(); }
            }catch(IOException e){ e.printStackTrace(); }
        }
    }
    //----------------------------------------------------------------------------------------------
    public void alterTextDocument(Context mContext, Uri uri, String content) {
        // Opens the document through a raw ParcelFileDescriptor in "wt" mode, so the content
        // replaces the old bytes; FileNotFoundException and IOException are printed, not thrown.
        try {
            ParcelFileDescriptor pfd = mContext.getContentResolver().
                    openFileDescriptor(uri, "wt");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor());
            fileOutputStream.write(content.getBytes());
            // Let the document provider know you're done by closing the stream.
            fileOutputStream.close();
            pfd.close();
        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
    }
    /**
     * Treats uri as a directory tree: looks for a top-level child named module_name, creates it as
     * text/plain when absent, then overwrites it in "wt" mode.
     */
    public void alterTextDocument2(Context mContext, Uri uri, String module_name, String content) {
        try {
            DocumentFile dirRoot = DocumentFile.fromTreeUri( mContext, uri );
            // findFile lists the directory's children and compares names, so its cost grows with
            // the number of entries.
            DocumentFile file = dirRoot.findFile(module_name);
            String mimeType = "text/plain";
            if (file == null) {
                file = dirRoot.createFile(mimeType, module_name);
            }
            OutputStream out = mContext.getContentResolver().openOutputStream( file.getUri(), "wt" );

            out.write(content.getBytes());
            out.flush();
            out.close();

        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * True only when the app-dir preference is non-empty and canWriteDir succeeds on it, so a
     * stored URI whose grant or folder is gone counts as not set.
     */
    public boolean isSafAppDirSet(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saf_appDirUri_string = prefs.getString(context.getString(R.string.shPref_saf_appDirUri), "");
        if(saf_appDirUri_string.isEmpty()){
            return(false);
        }else{
            Uri treeUri = Uri.parse(saf_appDirUri_string);
            return( this.canWriteDir(context, treeUri, TAG) );
        }
    }
    /**
     * Same check as isSafAppDirSet, applied to the media-dir preference key.
     */
    public boolean isSafMediaDirSet(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saf_appMediaDirUri_string = prefs.getString(context.getString(R.string.shPref_saf_appMediaDirUri), "");
        if(saf_appMediaDirUri_string.isEmpty()){
            return(false);
        }else{
            Uri treeUri = Uri.parse(saf_appMediaDirUri_string);
            return( this.canWriteDir(context, treeUri, TAG) );
        }
    }
    /**
     * Parses the stored app-dir string without checking permissions; a missing or empty preference
     * gives null.
     */
    public Uri getSafAppDirUri(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saf_appDirUri_string = prefs.getString(context.getString(R.string.shPref_saf_appDirUri), "");
        if(saf_appDirUri_string.isEmpty()){
            return(null);
        }else{
            return(Uri.parse(saf_appDirUri_string));
        }
    }
    /**
     * Media-dir counterpart of getSafAppDirUri, also without a permission check.
     */
    public Uri getSafMediaDirUri(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saf_appMediaDirUri_string = prefs.getString(context.getString(R.string.shPref_saf_appMediaDirUri), "");
        if(saf_appMediaDirUri_string.isEmpty()){
            return(null);
        }else{
            return(Uri.parse(saf_appMediaDirUri_string));
        }
    }

    //==============================================================================================
    public Uri movefile_OsAppdir2SafAppDir(Context context, String osAppDirPath, String fileName){
        // Opening the source first means a missing source file ends in null before the tree is
        // touched. Any exception returns null; because the source is deleted only after the copy
        // completes, a failed copy leaves the source in place.
        try {
            FileInputStream inputStream = new FileInputStream(osAppDirPath + File.separator + fileName);
            Uri saf_appDirUri = this.getSafAppDirUri(context);
            // Closes the already-open source stream before returning when no app directory is
            // stored.
            if(saf_appDirUri == null){ inputStream.close(); return(null); }
            DocumentFile backupDirDocfile = DocumentFile.fromTreeUri(context, saf_appDirUri);
            DocumentFile targetFile = backupDirDocfile.findFile(fileName);
            if(targetFile != null){
                // Removes a same-named document first so the created document takes its place
                // instead of existing next to it.
                targetFile.delete();
            }
            targetFile = backupDirDocfile.createFile("application/*", fileName);
            Uri targetFile_uri = targetFile.getUri();
            OutputStream out = context.getContentResolver().openOutputStream(targetFile_uri);
            //copy
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, ending the loop; a 2500-byte file is written as
            // chunks of 1024, 1024 and 452 bytes.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            inputStream.close();

            // The source is deleted only after both streams are closed; the boolean result of
            // delete is not checked.
            File file1 = new File(osAppDirPath + File.separator + fileName);
            file1.delete();   //remove the source file after copying

            return(targetFile_uri);


        } catch (Exception e) { return(null); }
    }
    /**
     * Copies a file from the app's private directory into an existing document chosen by the
     * caller, then deletes the source. targetFile_uri must be non-null, because it is dereferenced
     * for logging before the try block.
     */
    public void moveAppDirfile2fileUri(Context context, String sysAppFilesDirStr, String appDir_fileName, Uri targetFile_uri){
        Log.d("XXX", "moveAppDirfile2fileUri() sysAppFilesDirStr: " + sysAppFilesDirStr);
        Log.d("XXX", "moveAppDirfile2fileUri() appDir_fileName: " + appDir_fileName);
        Log.d("XXX", "moveAppDirfile2fileUri() targetFile_uri: " + targetFile_uri.toString());
        try {
            FileInputStream inputStream = new FileInputStream(sysAppFilesDirStr + File.separator + appDir_fileName);


            // Mode "wt" truncates the target first, so any earlier content longer than the new
            // file is not kept.
            OutputStream out = context.getContentResolver().openOutputStream(targetFile_uri, "wt");
            //copy
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            inputStream.close();

            // Reached only after a complete copy; if any step above throws, the catch prints it
            // and the source file stays in place.
            File file1 = new File(sysAppFilesDirStr + File.separator + appDir_fileName);
            file1.delete();   //remove the source file after copying
            Log.d("XXX", "moveAppDirfile2fileUri() REMOCED_TEMP:  " + sysAppFilesDirStr + File.separator + appDir_fileName);


        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Copies a document into the app's private directory, returning 0 on success and 1 on any
     * exception. uri must be non-null, since it is dereferenced for logging outside the try.
     */
    public int copyFromUri2appDir(Context context, String sysAppFilesDirStr, String fileName, Uri uri){
        Log.d(TAG, "copyFromUri2appDir(): " + sysAppFilesDirStr + " " + fileName + "  " + uri.toString());
        try {
            // Deletes an existing local file of the same name; the FileOutputStream below also
            // opens with append=false, so old content is never kept.
            if( (new File(sysAppFilesDirStr + File.separator + fileName)).exists() ){
                (new File(sysAppFilesDirStr + File.separator + fileName)).delete();
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(sysAppFilesDirStr + File.separator + fileName, false);
            byte[] buf = new byte[1024]; int len;
            while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); }
            out.flush(); out.close(); in.close();
            Log.d("XXX", "copyFromUri2appDir() COPIED TO:  " + sysAppFilesDirStr + File.separator + fileName);
            return(0);
        }catch (Exception e){ e.printStackTrace(); return(1); }
    }
    /**
     * A null Intent, as from a cancelled picker, leaves the preference untouched. The URI is
     * stored even when the grant call failed, because requestDirPersistablePermission swallows
     * that error.
     */
    public void onActResultActionPickAppDir(Activity activity, Intent data){
        if(data != null){
            Uri uri_tree = data.getData();

            this.requestDirPersistablePermission(activity, uri_tree, TAG);

            //----[Save to prefs]--------------------------
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(activity.getString(R.string.shPref_saf_appDirUri), uri_tree.toString());
            // commit writes synchronously, so a following isSafAppDirSet or getSafAppDirUri call
            // sees the new value.
            editor.commit();
            //---------------------------------------------
        }
    }
    /**
     * Media-dir counterpart of onActResultActionPickAppDir, writing the other preference key.
     */
    public void onActResultActionPickMediaDir(Activity activity, Intent data){
        if(data != null){
            Uri uri_tree = data.getData();
            this.requestDirPersistablePermission(activity, uri_tree, TAG);
            //----[Save to prefs]--------------------------
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(activity.getString(R.string.shPref_saf_appMediaDirUri), uri_tree.toString());
            editor.commit();
            //---------------------------------------------
        }
    }
    /**
     * Returns null for a missing Intent or missing data; otherwise it takes a read-only
     * persistable grant so the file stays readable later. A SecurityException from that grant call
     * is not caught here and reaches the caller.
     */
    public Uri onActResultActionPickFile(Activity activity, Intent resultdata){
        if(resultdata == null){ return(null); }
        Uri uri = null;
        if (resultdata != null) {
            uri = resultdata.getData();
            if(uri == null){
                return(null);
            }
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
        }
        return(uri);
    }
    //----------------------------------------------------------------------------------------------
    public void pickDir(Activity activity){
        // Launches the tree picker at once with no hint dialog;
        // FLAG_GRANT_PERSISTABLE_URI_PERMISSION is what lets the returned URI be persisted by
        // takePersistableUriPermission.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_DIR);
    }
    public void pickAppMediaFilesDir(Activity activity){
        // With a usable media dir already stored, the picker opens directly; otherwise a hint
        // dialog is shown first and the picker opens only from its callback.
        if( true == this.isSafMediaDirSet(activity) ){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_MEDIA_DIR);
        }else{
            String title_str = activity.getString(R.string.text_SelectMediaDirFirst);
            String msg_str = activity.getString(R.string.text_SelectMediaDirFirstHint);

            Handler.Callback onOk = new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    if(msg == null){
                        return(false);
                    }
                    // Only a message with arg1 equal to 1 opens the picker; a null message or any
                    // other arg1 does nothing. The callback returns false on every path.
                    if(msg.arg1 != 1){
                        return(false);
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_MEDIA_DIR);
                    return(false);
                }
            };
            UIutilsCL.showHintWithCallback(activity, title_str, msg_str, onOk);
        }
    }
    public void pickAppDir(Activity activity){
        // Same flow as pickAppMediaFilesDir, but gated on the app-dir preference and reporting
        // under ACT_PICK_DIR.
        if( true == this.isSafAppDirSet(activity) ){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                           Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                           Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_DIR);
        }else{
            Handler.Callback onOk = new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    if(msg == null){
                        return(false);
                    }
                    if(msg.arg1 != 1){
                        return(false);
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_DIR);
                    return(false);
                }
            };
            UIutilsCL.showHintWithCallback(activity, activity.getString(R.string.text_SelectAppDirFirst), activity.getString(R.string.text_SelectAppDirFirstHint), onOk);
        }



    }
    public void pickAppDirAndRunBackup(Activity activity){
        // Same flow as pickAppDir, differing only in reporting under ACT_PICK_DIR_AND_BCP.
        if( true == this.isSafAppDirSet(activity) ){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_DIR_AND_BCP);
        }else{
            Handler.Callback onOk = new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    if(msg == null){
                        return(false);
                    }
                    if(msg.arg1 != 1){
                        return(false);
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_DIR_AND_BCP);
                    return(false);
                }
            };
            UIutilsCL.showHintWithCallback(activity, activity.getString(R.string.text_SelectAppDirFirst), activity.getString(R.string.text_SelectAppDirFirstHint), onOk);
        }
    }
    public void pickMediaDir(Activity activity){
        // Same gating and hint flow as pickAppMediaFilesDir.
        if( true == this.isSafMediaDirSet(activity) ){
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The result of this picker arrives under ACT_PICK_MEDIA_DIR, the same request code
            // pickAppMediaFilesDir uses.
            activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_MEDIA_DIR);
        }else{
            Handler.Callback onOk = new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    if(msg == null){
                        return(false);
                    }
                    if(msg.arg1 != 1){
                        return(false);
                    }
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_MEDIA_DIR);
                    return(false);
                }
            };
            String msgTitle, msgText;
            msgTitle = activity.getString(R.string.text_SelectMediaDirFirst);
            msgText = activity.getString(R.string.text_SelectMediaDirFirstHint);

            UIutilsCL.showHintWithCallback(activity, msgTitle, msgText, onOk);
        }

    }
    //----------------------------------------------------------------------------------------------
    public void pickFile(Activity activity, Uri saf_appDirUri){
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String saf_appDirUri_tmp = prefs.getString(activity.getString(R.string.shPref_saf_appDirUri), "");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        if(saf_appDirUri_tmp != null && !saf_appDirUri_tmp.isEmpty()){
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, saf_appDirUri);
        }
        activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_FILE);
    }
    public void pickMediaFile(Activity activity, Uri saf_appDirUri){
        // Same as pickFile but gated on the media-dir preference; the result also arrives under
        // ACT_PICK_FILE, so both land in onActResultActionPickFile.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String saf_appMediaDirUri_tmp = prefs.getString(activity.getString(R.string.shPref_saf_appMediaDirUri), "");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        if(saf_appMediaDirUri_tmp != null && !saf_appMediaDirUri_tmp.isEmpty()){
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, saf_appDirUri);
        }
        activity.startActivityForResult(intent, SafFsUtils.ACT_PICK_FILE);
    }
    public void openFileExplorer(Activity activity){
        // Asks another app to view the stored app directory as a directory MIME type; with no
        // stored directory the data URI is null.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.resolveActivityInfo(activity.getPackageManager(), 0);
        intent.setDataAndType(this.getSafAppDirUri(activity), DocumentsContract.Document.MIME_TYPE_DIR);
        // startActivity throws ActivityNotFoundException when nothing on the device handles this
        // view request, and that is not caught here.
        activity.startActivity(intent);
    }
    //----------------------------------------------------------------------------------------------
    public void showFileSavedResultDlg(Activity activity, Uri saved_file_uri, boolean isSucessfull){

        // The file text is everything after the last colon of the URI path, prefixed with the
        // separator. Example: path "/document/X:Backups/a.db" gives "/Backups/a.db".
        String file_name;
        file_name = saved_file_uri.getPath();
        int ix = file_name.lastIndexOf(":");
        file_name = file_name.substring(ix + 1);
        file_name = File.separator+ file_name;

        String memory_type;
        // The path must contain a colon, otherwise substring(0, -1) throws; the part before the
        // first colon ("/document/X" above) decides the storage label.
        ix = saved_file_uri.getPath().indexOf(":");
        memory_type = saved_file_uri.getPath().substring(0, ix);

        // A prefix containing the dirUriStrPattern_primary resource text counts as device storage;
        // every other prefix is labelled SD card.
        if(memory_type.contains(activity.getString(R.string.dirUriStrPattern_primary))){
            memory_type= activity.getString(R.string.text_DeviceStorageC);
        }else{
            memory_type = activity.getString(R.string.text_SDcardStorageC);
        }

        // On success the title is the storage label and the text is the file path; on failure the
        // title is " !", the text is a red failure message, the OK button shows a cancel icon and
        // the share button is hidden.
        CustomizedDialog dialog = new CustomizedDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.bcp_result_dlg);
        UIutilsCL.adjustDialogFont(dialog);
        dialog.setCancelable(true);

        if(isSucessfull){
            dialog.setTitle(memory_type);
            ((TextView)dialog.findViewById(R.id.alert_text1)).setMaxLines(6);
            ((TextView)dialog.findViewById(R.id.alert_text1)).setText(file_name);
        }else{
            dialog.setTitle(" !");
            ((TextView)dialog.findViewById(R.id.alert_text1)).setTextColor(UIutilsCL.getThemeTextColor2(activity, R.attr.textRedColor));
            ((TextView)dialog.findViewById(R.id.alert_text1)).setText(activity.getString(R.string.text_failed));
            ((ImageButton)dialog.findViewById(R.id.ok_btn)).setImageResource(R.drawable.ic_cancel);
            (dialog.findViewById(R.id.share_btn)).setVisibility(View.GONE);
        }

        // The listener is attached in both cases, but on failure the share button is gone, so it
        // can only fire after a success.
        dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setDataAndType(saved_file_uri, "application/x-binary");
                shareIntent.putExtra(Intent.EXTRA_STREAM, saved_file_uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The subject joins the app name, the backup label and the current date and time
                // formatted by TimeUtilsCL.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + activity.getString(R.string.text_BackupC) +"  " + TimeUtilsCL.calendarObjToDateTimeString(activity, Calendar.getInstance()));
                // The chooser passes the read grant with the stream URI to the chosen app; the
                // dialog closes right after it is launched.
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_Send)));
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Uses the same colon-based parsing and the same colon precondition as showFileSavedResultDlg,
     * returning the texts instead of showing them.
     */
    public PathInfo getFileUriInfoTexts(Context context, Uri saved_file_uri){
        String file_name;
        file_name = saved_file_uri.getPath();
        int ix = file_name.lastIndexOf(":");
        file_name = file_name.substring(ix + 1);
        file_name = File.separator+ file_name;

        String memory_type;
        ix = saved_file_uri.getPath().indexOf(":");
        memory_type = saved_file_uri.getPath().substring(0, ix);

        if(memory_type.contains(context.getString(R.string.dirUriStrPattern_primary))){
            memory_type = context.getString(R.string.text_DeviceStorageC);
        }else{
            memory_type = context.getString(R.string.text_SDcardStorageC);
        }
        // The constructor takes the path text first and the memory type second.
        PathInfo pi = new PathInfo(file_name, memory_type);
        return(pi);
    }
    //----------------------------------------------------------------------------------------------
    public Uri getAppMediaFileUri(Context context, String digit_subdir_name, String file_name){
        // Walks two levels below the stored media dir, first the named subdirectory and then the
        // file, returning null at the first missing link. Each findFile lists a directory's
        // children, so lookups slow as those directories grow.
        Uri saf_appMediaDirUri = this.getSafMediaDirUri(context);
        if(saf_appMediaDirUri == null){ return(null); }
        DocumentFile backupDirDocfile = DocumentFile.fromTreeUri(context, saf_appMediaDirUri);
        if(backupDirDocfile == null){ return(null); }
        DocumentFile subDirDocfile = backupDirDocfile.findFile(digit_subdir_name);
        if(subDirDocfile == null){ return(null); }
        DocumentFile targetFile = subDirDocfile.findFile(file_name);
        if(targetFile == null){ return(null); }
        return(targetFile.getUri());
    }

}//END ----[SAF util for External Storage and SD cards]----------------------------------------
