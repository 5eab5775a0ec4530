/*
 * Shows a popup menu for picking one of three fuses and reports the pick to the caller through a
 * Handler callback. The menu comes from DlgUtils, which is initialised with the sel_fuse_dlg
 * layout, has its content and PopupWindow fetched, gets its title, and is shown last through
 * finalizeAndShow with the current theme index. Each button is labelled with a fuse name from the
 * package-named preferences file. The click listener sits on the button's surrounding layout, so
 * the id the caller receives is f1_btn_ll, f2_btn_ll or f3_btn_ll.
 */
package gmin.app.fusecalc.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import gmin.app.lib.modcsappcommon.DlgUtils;

public class SelFuseDlg {

    public static void showDialog(final Activity act, View anchorView, String title, Handler.Callback cb) {
//show the Menu Dialog dialog
        DlgUtils du=new DlgUtils();
        du.initMenuDlg(act, R.layout.sel_fuse_dlg);
        View sel_fuse_dlg_content=du.getMenuPopup();
        final PopupWindow popupMenuWindow=du.getPopupWindow();
        du.setMenuDlgTitle(title);


        // Unset names show "?" instead of an empty button.
        SharedPreferences prefs = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
        Button f1b = sel_fuse_dlg_content.findViewById(R.id.f1_btn);
        f1b.setText(prefs.getString(act.getString(R.string.fuse1_name_pref_id), "?"));
        // The listener is on the container rather than the Button, so the view passed on, and thus
        // arg1, is the container's id.
        sel_fuse_dlg_content.findViewById(R.id.f1_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemClickHandler(view, popupMenuWindow, cb);
            }
        });

        Button f2b = sel_fuse_dlg_content.findViewById(R.id.f2_btn);
        f2b.setText(prefs.getString(act.getString(R.string.fuse2_name_pref_id), "?"));
        sel_fuse_dlg_content.findViewById(R.id.f2_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemClickHandler(view, popupMenuWindow, cb);
            }
        });

        Button f3b = sel_fuse_dlg_content.findViewById(R.id.f3_btn);
        f3b.setText(prefs.getString(act.getString(R.string.fuse3_name_pref_id), "?"));
        sel_fuse_dlg_content.findViewById(R.id.f3_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogItemClickHandler(view, popupMenuWindow, cb);
            }
        });
        du.finalizeAndShow(act, anchorView, UIutils.getThemeIdx(act));
    }

    /**
     * The popup is dismissed before anything is sent, so the callback never runs while the menu is
     * still on screen. sendMessage only queues the Message, so cb runs on a later turn of the
     * current thread's Looper, after this click returns. The method always returns true.
     */
    public static boolean dialogItemClickHandler(View v, PopupWindow dialog, Handler.Callback cb) {
        Handler h;
        Message m;
        dialog.dismiss();

        // Handler(Callback) binds to the calling thread's Looper, here the UI thread that
        // delivered the click.
        h = new Handler(cb);
        m = new Message();
        m.arg1 = v.getId();
        h.sendMessage(m);
        return true;
    }

}
