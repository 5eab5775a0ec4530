/*
 * Lets the user browse writable folders and files, create a folder, and return a chosen path to
 * the caller. onCreate reads the intent extras ("thx" theme index, "addpn" name of the result
 * extra, "adfdn" default folder name, and an optional start path stored under the "addpn" name),
 * prepares the shared layout params and buttons, then calls browseDir. browseDir rebuilds
 * data_rows for one folder and stores each row's target path in its content description; folder
 * clicks call browseDir again, so GL_currDir always holds the folder last drawn. OK returns the
 * shown folder, and in file mode ("md" equal to MODE_SEL_FILE, with suffix "sf") clicking a
 * matching file returns that file's path instead.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivityCL extends Activity {

	/**
	 * Compared against the "md" intent extra; only MODE_SEL_FILE changes behaviour in browseDir.
	 */
	public static int MODE_SEL_DIR = 1;
	public static int MODE_SEL_FILE = 2;

	/**
	 * Lets the anonymous listeners below pass the activity where `this` would be the listener
	 * itself.
	 */
	Activity this_activity = this;

	int intent_theme_idx = -1;

	String intent_appFilesDir_dbParamName = null; // name of the intent extra that carries the selected path

	/////////
	String intent_app_defaultFilesDirName = null; // this applications default folder name
/////////

	int GL_orangeColor = 0;
	private List<String> itemsList = null;
	private List<String> pathList = null;
	private TextView myPath;
	/**
	 * Prefix stripped from the displayed path, fallback start folder, and the folder where the
	 * "Default" and ".." rows are suppressed unless it is the external storage directory.
	 */
	private String root = "/mnt";
	private String GL_currDir = "/mnt";

	private LinearLayout data_rows = null;
	/**
	 * These params are shared by every row; their margins and gravity are set once in onCreate,
	 * which must happen before the first browseDir call.
	 */
	private final LinearLayout.LayoutParams row_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams tbl_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams srvc_row_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams sepLine_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Stays 0 here, so icons get no vertical padding.
	 */
	private int row_topBottom_padding = 0;

	public int SHOW_ALL = 1;
	public int SHOW_DIRS_ONLY = 2;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraws the list because each name view's minimum width comes from the display width,
		// which changes on rotation.
		browseDir(GL_currDir); // redraw screen
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		intent_theme_idx = getIntent().getIntExtra("thx", -1);
		// A missing "thx" gives -1, so it falls into the below-4 branch along with indexes 0 to 3;
		// 4 and above use the light-blue theme colour.
		if(intent_theme_idx<4) {
			GL_orangeColor = getResources().getColor(R.color.textOrangeColor_th_black);
		}
		else {
			GL_orangeColor = getResources().getColor(R.color.textOrangeColor_th_lightBlue);
		}


		// this apps "parameter name", used as the intent extra name for the path - must be passed
		intent_appFilesDir_dbParamName = getIntent().getStringExtra("addpn");

		// Returning before setContentView leaves the screen empty, with myPath and data_rows
		// unbound.
		if (intent_appFilesDir_dbParamName == null || intent_appFilesDir_dbParamName.isEmpty()) {
			// this should not happen, programmer should fix it
			return;
		}


		intent_app_defaultFilesDirName = getIntent().getStringExtra("adfdn"); // this applications default folder name - must be passed

		if (intent_app_defaultFilesDirName == null || intent_app_defaultFilesDirName.isEmpty()) {
			// this should not happen, programmer should fix it
			return;
		}


		UIutilsCL.setThemeCL(this_activity,intent_theme_idx);

		// hide window Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fm_layout_cl);

		myPath = findViewById(R.id.fm_path);

		data_rows = findViewById(R.id.data_rows);

		// init
		row_lp.setMargins(0, 0, 0, 0);
		row_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		tbl_lp.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2, 0, 0, 0);
		tbl_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		srvc_row_lp.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*3, 0, 0, 0);
		srvc_row_lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		srvc_row_lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		srvc_row_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		sepLine_lp.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

		// set listener for buttons
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onOkCancelClickListenner(v); } });
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { onOkCancelClickListenner(v); } });

		// Checks whether a parameter is  passed into the activity from caller
		if (getIntent().hasExtra(intent_appFilesDir_dbParamName)) {
			GL_currDir = getIntent().getStringExtra(intent_appFilesDir_dbParamName);
		}

		new FsUtils();
		findViewById(R.id.add_btn).setVisibility(View.VISIBLE);

		findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if(GL_currDir!=null && !GL_currDir.isEmpty()) {
				// The dialog is prefilled with the default folder name; its callback receives the
				// clicked button id in arg1 and the trimmed text in obj.
				NameEditDlgCL.showDialog(this_activity, (getString(R.string.text_Create) + " ?"), intent_app_defaultFilesDirName, new Handler.Callback() { @Override public boolean handleMessage(Message msg) {
					if(msg.arg1!= R.id.ok_btn) return false;
					if(!(msg.obj instanceof String)) return false;
					if(((String)msg.obj).isEmpty()) return false;

					// mkdir creates one level only, and a failure is ignored; the list is redrawn
					// either way, so a failed create simply shows no new row.
					File chld_file = new File(GL_currDir + File.separator + ((String)msg.obj).trim());
					try {
						chld_file.mkdir();
					}
					catch(Exception ex) {}

					browseDir(GL_currDir);
					return false;
				}});
			}
		}});


		// A null path, or one of length 2 or less such as "/", falls back to root; "/mnt/x" is
		// long enough and is browsed directly.
		if(GL_currDir!=null && GL_currDir.length()>2) browseDir(GL_currDir);
		else browseDir(root);

	}




	private void browseDir(String dirPath) {

		LinearLayout row, row2;
		TextView name_tv, name_tv2;

		GL_currDir = dirPath;

		int maxNameViewWidth = (getWindowManager().getDefaultDisplay().getWidth())-2;

		String disp_currDir = dirPath;
		// Every occurrence of "/mnt" is removed, e.g. "/mnt/sdcard" shows as "/sdcard"; the root
		// itself becomes "" and is shown as "/".
		disp_currDir = disp_currDir.replace(root, "");

		if ( disp_currDir.equals("") ) disp_currDir = "/";

		itemsList = new ArrayList<String>();
		pathList = new ArrayList<String>();

		File f = new File(dirPath);
		File[] files = null;

		myPath.setText(disp_currDir);
		// The unmapped path kept here is what the OK button and the file-mode click return.
		myPath.setContentDescription(f.getPath()); // full path without any mapping
		data_rows.removeAllViews();


		// The "Default" and ".." rows appear for every folder except root. At root they appear
		// only if root is the external storage directory. The filesystem root "/" has no parent,
		// so it gets no ".." row.
		if( (!dirPath.equals(root)) ||  dirPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())  ) {
			row = new LinearLayout(getApplicationContext());
			name_tv = new TextView(getApplicationContext());

			FsUtils fsUtils = new FsUtils();
			String defDirPath = null;
			// FsUtils here always returns false, so the default folder is the first app-specific
			// external files dir plus the default folder name.
			if(fsUtils.mayUseLegacyExternalStorageDirectory(getApplicationContext())) {
				defDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + File.separator + intent_app_defaultFilesDirName;
			}
			else {
				defDirPath = ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0].getAbsolutePath()  + File.separator + intent_app_defaultFilesDirName;
			}
			File ff = new File(defDirPath);
			// Created if missing so that clicking "Default" opens an existing folder; a failure is
			// ignored.
			if(!ff.isDirectory()) { try { ff.mkdirs(); } catch(Exception e) {} }
			row.setContentDescription(defDirPath);
			setRowViews(row, name_tv, getString(R.string.text_Default), maxNameViewWidth, R.drawable.ic_folder);

			// Must follow setRowViews, which sets the normal text colour and would overwrite this
			// one.
			name_tv.setTextColor(GL_orangeColor);

			// on-click
			row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				browseDir(v.getContentDescription().toString());
			}});

			//////////////
			// separator
			TextView divider = new TextView(getApplicationContext());
			divider.setBackgroundColor(0x88AFAFAF);
			divider.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.form_Hseparator_line));
			data_rows.addView(divider,sepLine_lp);
			//////////////


			if( !dirPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && f.getParent() != null ) {
				row2 = new LinearLayout(getApplicationContext());
				name_tv2 = new TextView(getApplicationContext());

				row2.setContentDescription(f.getParent());
				setRowViews(row2, name_tv2, "..", maxNameViewWidth, R.drawable.ic_folder);

				// on-click
				row2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					browseDir(v.getContentDescription().toString());
				}});
			}
		}


		// The "Default" and ".." rows already drawn stay visible when the folder is missing or
		// cannot be listed.
		if(!f.exists()) {
			return ;
		}

		files = f.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			return ;
		}


		// Folders and files are sorted together by absolute path, ignoring case; siblings share a
		// parent, so "b" and "A" end up as "A", "b".
		Arrays.sort(files, new CaseInsensitiveComparator());
		for (int i = 0; i < files.length; i++) {
			final File file = files[i];

			if(file==null) continue;

			// Folders the app cannot write to are not listed at all.
			if (file.isDirectory() && file.canWrite()) {

				row = new LinearLayout(getApplicationContext());
				name_tv = new TextView(getApplicationContext());

				row.setContentDescription(file.getPath());
				// The "osmdroid" folder gets the map label appended, with colons removed.
				if(file.getName()!=null && file.getName().equals("osmdroid")) {
					setRowViews(row, name_tv, file.getName() + " ( " + getString(R.string.text_theMapC).replace(":","") + " )", maxNameViewWidth, R.drawable.ic_folder);
				}
				else {
					setRowViews(row, name_tv, file.getName(), maxNameViewWidth, R.drawable.ic_folder);
				}

				// on-click; for folders
				row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					browseDir(v.getContentDescription().toString());
				}});

				row.setOnLongClickListener(new View.OnLongClickListener() { @Override
				public boolean onLongClick(View v) {
					// A message with arg1 == FILE_DELETED from the menu triggers a refresh of the current
					// folder.
					DlgFileMenuCL.showDialog(this_activity, file, new Handler.Callback() { @Override
					public boolean handleMessage(@NonNull Message msg) {
						if(msg.arg1==DlgFileMenuCL.FILE_DELETED){
							// Redraws only when the current path is longer than 2 characters,
							// matching the start check in onCreate.
							if(GL_currDir!=null && GL_currDir.length()>2) browseDir(GL_currDir); // refresh list
						}
						return false;
					}}, intent_theme_idx);
					return false;
				}});

			}

			else {
				// =========================================================================================================================

				if (file.canWrite()) {

					// if we asked to select file with specific suffix
					if(getIntent().hasExtra("md") && getIntent().hasExtra("sf")) {
						// In file mode, non-matching files are skipped, e.g. with "sf" ".db" a
						// file "notes.txt" gets no row.
						if(getIntent().getIntExtra("md",-1)==MODE_SEL_FILE)	{
							if(! file.getName().endsWith(getIntent().getStringExtra("sf"))) {
								continue; // don't show anyting
							}
						}
					}

					row = new LinearLayout(getApplicationContext());
					name_tv = new TextView(getApplicationContext());

					row.setContentDescription(file.getPath());
					setRowViews(row, name_tv, file.getName(), maxNameViewWidth, R.drawable.ic_file);

					// on-click; for files
					row.setOnLongClickListener(new View.OnLongClickListener() { @Override
					public boolean onLongClick(View v) {
						DlgFileMenuCL.showDialog(this_activity, file, new Handler.Callback() { @Override
						public boolean handleMessage(@NonNull Message msg) {
							if (msg.arg1 == DlgFileMenuCL.FILE_DELETED) {
								if(GL_currDir!=null && GL_currDir.length()>2) browseDir(GL_currDir); // refresh list
							}
							return false;
						}}, intent_theme_idx);
						return false;
					}});


					// A plain click does nothing unless this listener is replaced below for a
					// matching file in file mode.
					row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

					}});

					// if we asked to select file with specific suffix
					if(getIntent().hasExtra("md") && getIntent().hasExtra("sf")) {
						if(getIntent().getIntExtra("md",-1)==MODE_SEL_FILE) {
							if (file.getName().endsWith(getIntent().getStringExtra("sf"))) {
								row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
									Intent intent = new Intent();
									// Result is the shown folder's real path plus the file name,
									// under the caller's extra name.
									intent.putExtra(intent_appFilesDir_dbParamName, myPath.getContentDescription().toString() + File.separator + file.getName());
									setResult(RESULT_OK, intent);
									finish();
								}});
							}
						}
					}// end if(getIntent().hasExtra("md") && getIntent().hasExtra("sf"))

				}
			}
		} // end main for

	}


	/////////////////////////////////
	public boolean onOkCancelClickListenner(View v) {
		// OK returns the folder currently shown, not a file; Cancel returns RESULT_CANCELED with
		// an empty intent.
		if(v.getId()==R.id.ok_btn) {
			Intent i = new Intent();
			i.putExtra(intent_appFilesDir_dbParamName, myPath.getContentDescription().toString());
			setResult(RESULT_OK, i);
			finish();
		}
		else {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}

		return false;
	}


	/**
	 * Builds an icon and name view into the given row and appends it to data_rows, so rows appear
	 * in the order this is called.
	 */
	private void setRowViews(LinearLayout row, TextView name_tv, String name, int maxNameViewWidth, int icon_drawable) {
		ImageView icon = new ImageView(getApplicationContext());
		icon.setImageResource(icon_drawable);
		icon.setPadding(0, row_topBottom_padding, 0, row_topBottom_padding);

		row.setBackgroundResource(R.drawable.td_row_selector);

		name_tv.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2,getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)); // left,top,right,bottom;
		UIutilsCL.adjustDialogTextViewFont(this_activity, name_tv, R.style.fc_fileName_style);
		if(intent_theme_idx<4) {
			name_tv.setTextColor(getResources().getColor(R.color.textWhiteColor_th_black));
		}
		else {
			name_tv.setTextColor(getResources().getColor(R.color.textWhiteColor_th_lightBlue));
		}

		// The name view is at least as wide as the display, however short the name.
		name_tv.setMinWidth(getWindowManager().getDefaultDisplay().getWidth());

		name_tv.setText(name);


		row.addView(icon, srvc_row_lp);
		row.addView(name_tv, srvc_row_lp);
		data_rows.addView(row, row_lp);
	}


	/**
	 * Compares full absolute paths without regard to case.
	 */
	public static class CaseInsensitiveComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			return o1.getAbsolutePath().compareToIgnoreCase(o2.getAbsolutePath());
		}
	}



}
