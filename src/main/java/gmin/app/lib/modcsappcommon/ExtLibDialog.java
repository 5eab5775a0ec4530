/*
 * Shows a dialog with a message and two buttons: one closes the dialog, opens url_addr in
 * whichever app handles it and finishes the calling activity, and the other only closes the
 * dialog.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public class ExtLibDialog {

    public static void showDialog(final Activity parent_activity, String title, String msg, final String url_addr) {
        final Dialog myDialog;
        myDialog = new Dialog(parent_activity, R.style.notitle_dialog_style);
        myDialog.setContentView(R.layout.my_extlibrequired_dialog);

        ((TextView) myDialog.findViewById(R.id.msg_tv)).setText(msg);

        myDialog.findViewById(R.id.url_redirect_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View thisView) {
                myDialog.cancel();
                // Uri.parse accepts any string; ACTION_VIEW hands the URI to whatever app handles
                // its scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_addr));
                parent_activity.startActivity(intent);
                parent_activity.finish();
            }
        });
        myDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View thisView) {
                myDialog.cancel();
            }
        });
        myDialog.setCancelable(true);
        // Any exception from show is swallowed, so on failure no dialog appears and nothing is
        // reported.
        try {
            myDialog.show();
        } catch (Exception exc2) {;}

    }
}
