package gmin.app.lib.modcsappcommon;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Single-field name dialog that reports the entered text to a Handler callback.
 */
public class NameEditDlgCL {

	/**
	 * The title doubles as a mode switch. Titles starting with a password label get
	 * visible-password input limited to 32 characters. filesDirName must not be null, since it is
	 * trimmed for the prefill.
	 */
	public static void showDialog(final Context act_context, final String msg, final String filesDirName, final Handler.Callback msgHandlerCallback) {
		final CustomizedDialog dlg = new CustomizedDialog(act_context, R.style.custom_dialog_style);

		dlg.setContentView(R.layout.name_edit_dlg);
		dlg.setTitle(msg);
		UIutilsCL.adjustDialogFont(dlg);
		dlg.setCancelable(true);

		dlg.findViewById(R.id.et_lbl).setVisibility(View.GONE);
		if(msg.startsWith(act_context.getString(R.string.text_NewPasswordC)) || msg.startsWith(act_context.getString(R.string.text_PasswordC))) {
			((EditText) dlg.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			((EditText) dlg.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters); // NOTE: a hint is not a default value; it is shown only if the field is empty
			((EditText) dlg.findViewById(R.id.name_edit)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) }); // max length 32 characters

		}

		((EditText) dlg.findViewById(R.id.name_edit)).setText(filesDirName.trim());

		// Cancel only dismisses the dialog, so the callback never hears about it.
		dlg.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dlg.dismiss(); } });

		dlg.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			nameEditDialogClickHandler(v, dlg, msgHandlerCallback);
		}});

		dlg.show();

	}


	/**
	 * Sends the clicked button id in arg1 and the trimmed text in obj. The Handler binds to the
	 * calling thread's Looper, so this must run on a thread that has one, such as the UI thread.
	 */
	public static boolean nameEditDialogClickHandler(View v, Dialog dlg, Handler.Callback msgHandlerCallback) {
		Handler msghandler = new Handler(msgHandlerCallback);

		// Note: a handler should be instantiated in a thread with a looper (main thread). If your thread does not have a looper you can use Looper.getMainLooper() to get a looper for your handler.
		Message msg = new Message();
		msg.arg1 = v.getId(); // id of the clicked button

		msg.obj = ((EditText) dlg.findViewById(R.id.name_edit)).getText().toString().trim();
		// The callback runs later from the message queue, after this method has dismissed the
		// dialog.
		msghandler.sendMessage(msg);
		dlg.dismiss();

		return true;
	} // end of nameEditDialogClickHandler



}
