/*
 * Shows one image file with zoom. onCreate applies the theme from "thx", reads the path from the
 * "ifp" extra and shows the file name as the title, skipping it for unreadable paths or folders.
 * onStart shows the progress view and, 100 ms later, loads the file with Picasso into the
 * ZoomImageViewCL, sets its max zoom to 10, and hides the progress view whether loading succeeds
 * or fails. The OK button just finishes the activity.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoView2ActCL extends ComponentActivity {
	ComponentActivity this_activity = this;

	private String intent_imgFilePath = null;


	////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the edge-to-edge setup after a configuration change.
		UIutilsCL.setEdgeToEdge(this ,R.id.act_layout);
	}

	////////


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//////////////////////////////
		UIutilsCL.setThemeCL(this_activity, getIntent().getIntExtra("thx",-1));
		//////////////////////////////

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_photo_viewer_cl);
		UIutilsCL.setEdgeToEdge(this ,R.id.act_layout);


		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); } });

		// hide view "info_views_ll" - that displays info text
		findViewById(R.id.info_views_ll).setVisibility(View.GONE);


		// Check whether a parameter is passed into the activity
		if(getIntent().hasExtra("ifp") && getIntent().getStringExtra("ifp")!=null && !getIntent().getStringExtra("ifp").isEmpty()) {
			intent_imgFilePath = getIntent().getStringExtra("ifp");

			File f = new File(intent_imgFilePath);
			// Unreadable paths and directories return early, skipping the title.
			if(!f.canRead()) return ;
			if(f.isDirectory()) return ;

			// displays file name
			((TextView) findViewById(R.id.title_tv)).setText(f.getName());
		}


	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the activity becomes visible again, so the progress view and
		// image load repeat on each return.
		findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

		// delay for 0.1 secs
		new Handler().postDelayed(new Runnable() { public void run() {

			loadLargeImage(this_activity, intent_imgFilePath, findViewById(R.id.imageView1), findViewById(R.id.running_circle_progress_rl));

			((ZoomImageViewCL) this_activity.findViewById(R.id.imageView1)).setMaxZoom(10.0f);
		}}, 100); // run after delay


	} // end of onStart

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/////////////////////
	// UTILITY FUNCTIONS
	/////////////////////
	public static void loadLargeImage(Context ctx_context, String img_file, ImageView imgView, View hideProgressBar) {
		// NO_CACHE and NO_STORE make Picasso neither read from nor write to its memory cache, so
		// each load decodes the file again.
		Picasso.with(ctx_context)
				.load("file:///" + img_file)
				.noPlaceholder()
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.into(imgView, new Callback() {
					// Both outcomes hide the progress view, so it never stays on after a failed
					// load.
					@Override public void onSuccess() {
						hideProgressBar.setVisibility(View.GONE);
					}

					@Override public void onError() {
						hideProgressBar.setVisibility(View.GONE);
					}
				});

	} // end loadLargeImage










} // end of class
