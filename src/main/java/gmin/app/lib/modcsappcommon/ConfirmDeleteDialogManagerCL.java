package gmin.app.lib.modcsappcommon;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

/**
 * Asks a yes/no question before a delete. The pressed button's id (R.id.ok_btn or
 * R.id.cancel_btn) reaches the callback in arg1, as in NameEditDlgCL.
 */
public class ConfirmDeleteDialogManagerCL {

	/**
	 * anchorView gives the context the dialog opens in. With cancelable false, back does not close
	 * it: one of the two buttons must answer.
	 */
	public static void showDialog(View anchorView, String question, final Handler.Callback callback, boolean cancelable) {
		final CustomizedDialog dlg = new CustomizedDialog(anchorView.getContext(), R.style.notitle_dialog_style);
		dlg.setContentView(R.layout.confirm_delete_dlg);
		dlg.setCancelable(cancelable);
		((TextView) dlg.findViewById(R.id.msg_tv)).setText(question);

		View.OnClickListener onBtn = new View.OnClickListener() { @Override public void onClick(View v) {
			Message msg = new Message();
			msg.arg1 = v.getId();
			new Handler(callback).sendMessage(msg);
			dlg.dismiss();
		}};
		dlg.findViewById(R.id.ok_btn).setOnClickListener(onBtn);
		dlg.findViewById(R.id.cancel_btn).setOnClickListener(onBtn);
		dlg.show();
	}
}
