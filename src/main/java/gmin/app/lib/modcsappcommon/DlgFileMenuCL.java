/*
 * Shows a themed popup menu of actions for one file or directory: view, share and delete.
 * showDialog builds the dialog and wires its buttons. View and share are offered only for regular
 * files, and which viewer opens depends on the file's extension. Deletion goes through a
 * confirmation dialog and removes the file or the whole directory tree. The answer then reaches
 * the caller's Handler.Callback through menuItemClickHandler, with FILE_DELETED or FILE_UNCHANGED
 * in Message.arg1, while the plain cancel button closes the menu without sending any message.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Calendar;

public class DlgFileMenuCL {
    /**
     * Codes placed in Message.arg1 of the message sent to the caller's callback; the receiving
     * code compares arg1 against these.
     */
    public final static int FILE_UNCHANGED = 0, FILE_DELETED = 1;

    /**
     * p_theme_idx is forwarded to the viewer activities; callback1Func gets a message only once
     * the delete confirmation is answered.
     */
    public static void showDialog(final Activity activity, final File file, final Handler.Callback callback1Func, final int p_theme_idx) {
        final CustomizedDialog dialog = new CustomizedDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.dlg_file_menu);
        dialog.setTitle("?");
        UIutilsCL.adjustDialogFont(dialog);
        dialog.setCancelable(true);
        // Directories get no view or share action, and the separator lines beside those buttons
        // are hidden with them.
        if (file.isDirectory()) {
            dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn_sepln).setVisibility(View.GONE);
        } else {
            // Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole
            // name is used, e.g. README gives README and photo.JPG gives JPG.
            String extension1 = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
            // Matching is case-insensitive and by suffix, so page.HTML and notes.txt both open in
            // the HTML viewer, as would an extension such as xhtml.
            if(extension1.toLowerCase().endsWith("html") || extension1.toLowerCase().endsWith("txt")) {
                dialog.findViewById(R.id.view_btn).setOnClickListener(new View.OnClickListener() {   // html 보기 기능 추가
                    @Override
                    public void onClick(View thisView2) {
                        Intent iHtmlView = new Intent(activity, ActHtmlViewerCL.class);
                        // Extras use short keys: thx for the theme index and fp for the path; the
                        // photo intent below carries the path under ifp instead.
                        iHtmlView.putExtra("thx", p_theme_idx);
                        iHtmlView.putExtra("fp", file.getPath());
                        iHtmlView.setAction(Intent.ACTION_VIEW);
                        iHtmlView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        iHtmlView.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(iHtmlView);
                        dialog.dismiss();
                    }
                });
            } else if (!extension1.toLowerCase().endsWith("jpg") && !extension1.toLowerCase().endsWith("jpeg")
                    && !extension1.toLowerCase().endsWith("gif") && !extension1.toLowerCase().endsWith("tif")
                    && !extension1.toLowerCase().endsWith("tiff")) {
                // Any extension outside the text and image lists, e.g. png or pdf, leaves the file
                // with no view action.
                dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
                dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.view_btn).setOnClickListener(new View.OnClickListener() {  // 사진 보기
                    @Override
                    public void onClick(View thisView2) {
                        Intent iPhotoView = new Intent(activity, PhotoView2ActCL.class);
                        iPhotoView.putExtra("thx", p_theme_idx);
                        iPhotoView.putExtra("ifp", file.getPath());
                        iPhotoView.setAction(Intent.ACTION_VIEW);
                        iPhotoView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        iPhotoView.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(iPhotoView);
                        dialog.dismiss();
                    }
                });
            }

            dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View thisView2) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The file is exposed through a FileProvider whose authority is the package
                    // name plus .provider, and the MIME type is application/zip whatever the file
                    // is; the read-permission flag lets the receiving app open the content URI.
                    share.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), "application/zip");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The same content URI goes into EXTRA_STREAM, where ACTION_SEND receivers
                    // look for the attachment.
                    share.putExtra(Intent.EXTRA_STREAM, share.getData());
                    // Subject is the app name, the backup label and the current date-time as
                    // formatted by TimeUtilsCL.
                    share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + activity.getString(R.string.text_BackupC) + "  " +
                            TimeUtilsCL.calendarObjToDateTimeString(activity, Calendar.getInstance()));
                    activity.startActivity(Intent.createChooser(share, activity.getResources().getText(R.string.text_Send)));
                    dialog.dismiss();
                }
            });
        }

        dialog.findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View thisView) {
                // The answer comes back with the id of the pressed button in Message.arg1; any
                // other id sends nothing but still dismisses the menu.
                ConfirmDeleteDialogManagerCL.showDialog(thisView, activity.getString(R.string.text_confirm2delete), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message callbackmsg) {
                        if (callbackmsg.arg1 == R.id.ok_btn) {
                            // A regular file is removed directly, a directory together with
                            // everything under it; FILE_DELETED is sent whatever delete returns.
                            if (!file.isDirectory())
                                file.delete();
                            else
                                deleteDirContents(file);
                            menuItemClickHandler(FILE_DELETED, dialog, callback1Func); // 삭제
                        } else if (callbackmsg.arg1 == R.id.cancel_btn)
                            menuItemClickHandler(FILE_UNCHANGED, dialog, callback1Func); // 삭제안함
                        if (dialog != null)
                            dialog.dismiss();
                        return false;
                    }
                }, false);
            }
        });

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View thisView2) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Wraps the callback in a Handler on the calling thread's Looper, so the callback runs later
     * from the message queue rather than inside this call; the calling thread therefore needs a
     * Looper. The dialog is dismissed and true is always returned.
     */
    static public boolean menuItemClickHandler(int cmd, Dialog dialog, Handler.Callback callback1Func){
        Handler cb = new Handler(callback1Func);
        Message locmsg = new Message();
        locmsg.arg1 = cmd;
        cb.sendMessage(locmsg);
        dialog.dismiss();
        return true;
    }


    /**
     * Depth-first: children go before their parent because File.delete does not remove a non-empty
     * directory. When listFiles returns null, e.g. for an unreadable directory, only the delete of
     * path itself is tried.
     */
    private static void deleteDirAndContents(File path){
        // Delete all contents first
        if (path.isDirectory() && path.listFiles() != null && path.listFiles().length > 0)
            for(File file1: path.listFiles()){
                deleteDirAndContents(file1);
            }
        // Delete this file or directory
        if (path.isDirectory()) {
            try {
                path.delete();
            } catch (Exception ignore) {}
        } else {
            try {
                path.delete();
            } catch (Exception ignore) {}
        }
    }

    /**
     * Removes path itself as well: a plain file is deleted at once, and a directory has each child
     * removed through deleteDirAndContents before the directory is deleted.
     */
    private static void deleteDirContents(File path) {
        if (!path.isDirectory()) {
            try {
                path.delete();
            } catch (Exception ignore) {}
        } else {
            if (path.isDirectory() && path.listFiles() != null && path.listFiles().length > 0) {
                // Delete all contents first, then the directory itself
                for(File file1: path.listFiles()){
                    deleteDirAndContents(file1);
                }
                try {
                    path.delete();
                } catch (Exception ignore) {}
            }
            else try {
                path.delete();
            } catch (Exception ignore) {}
        }
    }
}
