/*
 * Holds one popup-menu window built from a layout resource and shows it centred with the
 * background dimmed. initMenuDlg must run first, because it creates the content view and
 * PopupWindow that setMenuDlgTitle, finalizeAndShow and the getters use. A tap anywhere on the
 * popup's root view dismisses it.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class DlgUtils {
    View menuPopup;
    PopupWindow popupWindow;

    public View getMenuPopup() {
        return menuPopup;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void initMenuDlg(final Activity activity, int menu_layout_id) {
        menuPopup = LayoutInflater.from(activity).inflate(menu_layout_id, null, false);
        // Sized to its content and focusable, so it takes key input such as back.
        popupWindow = new PopupWindow(menuPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        menuPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
    public void setMenuDlgTitle(String s1) {
        ((TextView) menuPopup.findViewById(R.id.dlg_title_tv)).setText(s1);
    }
    public void finalizeAndShow(final Activity activity, View anchorView, int theme_idx) {
        UIutilsCL.getScreenHeight(activity);
        menuPopup.findViewById(R.id.dlg_scroll_ll).measure(0, 0);

        popupWindow.setAnimationStyle(R.style.dialogAnimation3);
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // Dim the background behind the popup
        View container = (View) popupWindow.getContentView().getParent();
        // The content view's parent is the popup's window container, which exists only once the
        // popup is shown, so this must follow showAtLocation; its window params get the dim flag
        // and are pushed back through WindowManager.
        if(container != null) {
            WindowManager wm = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Theme indexes below 4 get a darker dim, e.g. index 2 gives 0.71 and index 5 gives
            // 0.60.
            if(theme_idx < 4)
                p.dimAmount = 0.71f;
            else
                p.dimAmount = 0.60f;
            wm.updateViewLayout(container, p);
        }
    }

}
