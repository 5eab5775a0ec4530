/*
 * Start screen that shows the app version, then on a worker thread runs a one-time upgrade step,
 * pads the wait to about 100 ms, launches FuseMainAct with the incoming start_lang extra and
 * finishes itself. onCreate builds the Runnable and the Thread only once per instance, and onStart
 * starts that thread only when its state is NEW or TERMINATED.
 */
package gmin.app.fusecalc.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

public class CsAppStartActivity extends ComponentActivity {

	/**
	 * The runnable calls upgradeDatabase only while this is 0 and increments it afterwards.
	 */
	int  Gl_dbInitDone=0;

	Runnable initAndStartRunnable=null;
	Thread myThread=null;

	String app_Start_lang=null;

	ComponentActivity activity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.app_Start_lang=getIntent().getStringExtra("start_lang");

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.app_start_activity);

		UIutils.setEdgeToEdge(activity, R.id.act_layout);
	    
	    // version of app from package info
        PackageManager manager = activity.getPackageManager();
			
	    // A NameNotFoundException is ignored, which leaves label2 with its layout text.
	    if (manager != null){
	    	PackageInfo info;
			try {
				info = manager.getPackageInfo(activity.getPackageName(), 0);
				((TextView)findViewById(R.id.label2)).setText("v"+info.versionName);
				} catch (PackageManager.NameNotFoundException e) {
				}
	    }

	    if(this.initAndStartRunnable==null){
	    	    	
	    this.initAndStartRunnable = new Runnable() {

                  @Override
  				public void run() {
  		
					long startTime = System.currentTimeMillis();
					
					 if(Gl_dbInitDone==0){
						 // A null language becomes an empty string, so the extra passed on is
						 // never null.
						 if(app_Start_lang==null) app_Start_lang="";
						 upgradeDatabase();
						 Gl_dbInitDone++; 
						 }	
	
					 long endtime_err_ms= System.currentTimeMillis() - startTime;
				        
				        // estimate error
				        if(endtime_err_ms<1000){		        	
				        	try {
				        		// Pads the start screen to 100 ms after startTime: an upgrade
				        		// taking 30 ms is followed by a 70 ms sleep. If more than 100 ms
				        		// have already passed, the negative value makes sleep throw, which
				        		// is caught, so there is no wait.
				        		long timetowait=100 - (System.currentTimeMillis() - startTime);
								Thread.sleep(timetowait);
							} catch (Exception e) {
							}
				        }
				        Intent sub_Intent=new Intent(activity,FuseMainAct.class);
		    			sub_Intent.putExtra("start_lang", app_Start_lang);
				        sub_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        // REORDER_TO_FRONT brings an existing FuseMainAct instance to the front of
				        // its task instead of stacking another one.
				        sub_Intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        startActivity(sub_Intent);
				        finish();
  			
  	              }};	
	    }
	    
		 if(this.myThread==null) this.myThread = new Thread(this.initAndStartRunnable);   
		 
	}

	@Override
 	public void onWindowFocusChanged(boolean hasFocus){
		  super.onWindowFocusChanged(hasFocus);
		 }		

	@Override
    protected void onStart() {
         super.onStart(); 
         // Starts the thread only when it is neither running nor parked; a TERMINATED thread
         // cannot be restarted, so start throws and the catch finishes the activity.
         if(myThread.getState()!=Thread.State.RUNNABLE && 
        		 myThread.getState()!=Thread.State.WAITING && 
        		 myThread.getState()!=Thread.State.TIMED_WAITING && 
        		 myThread.getState()!=Thread.State.BLOCKED){		 
		
        		 try {
        	            myThread.start();
			           } catch (Exception e) {		        	   
			        	   finish();
			        }    
         }
}
   
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result closes this screen.
		finish();
		}
	
	public boolean upgradeDatabase() {
		return true;
	} 	
	
	static ProgressDialog pd;
	
}
