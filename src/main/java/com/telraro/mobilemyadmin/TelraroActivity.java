package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base screen. redraw runs drawStatic on the UI thread, loadDynamicData on a worker thread, then
 * drawDynamic on the UI thread only if loading returned true. Subclasses override these hooks.
 */
public class TelraroActivity extends Activity {
	/**
	 * Read at construction, so Language must already be loaded.
	 */
	public String redraw_progress_msg = Language.get("loading"); // Progress msg (loading, you can change it and it will be visible before load)
	
	// Separate thread for loading data
	private Thread worker = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		redraw();
	}

	/**
	 * Static, so the 60-second interval applies across all screens rather than per screen.
	 */
	final static int adRefreshRate = 60; // Refresh ads in each 60 seconds
	static long adRefreshedAt = 0; // Unix epoch (secs.)
	AdView adView;

	/**
	 * param is passed unchanged to loadDynamicData; the default is 1.
	 */
	public void redraw(){ redraw(1); }
	public void redraw(final int param){
		// Progress to wait for redraw
        final ProgressDialog progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( redraw_progress_msg );
        progressDialog.setIndeterminate( true );
        progressDialog.setCancelable( true );
        // Cancelling interrupts the worker and closes the MySQL connection. The worker then skips
        // drawDynamic and leaves the dialog alone.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	@Override
            public void onCancel(DialogInterface di) {
        		if(worker!=null){
        			worker.interrupt();
        			MysqlAdapter.Close();
        		}
            }
        });
               
        // Draw static elements of activity
        drawStatic();
        
        // Start worker thread
        worker = new Thread( new Runnable(){
			public void run(){
				if(loadDynamicData(param)){
					// A load that finishes after a cancel is discarded instead of drawn.
					if(Thread.currentThread().isInterrupted())
						return;
					
					runOnUiThread(new Runnable() {
				        public void run(){
							drawDynamic();
				        }
					});
				}
				
				if(!Thread.currentThread().isInterrupted()){
					// Close progress bar
					progressDialog.dismiss();
				}
			}
    	});
		// An exception that escapes loadDynamicData skips the dismiss step above, so the handler
		// closes the progress dialog and shows the exception.
		worker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    public void uncaughtException( Thread th, Throwable ex ){
		    	progressDialog.dismiss();
		    	ErrorMsgAsync(ex.toString());
		    }
		});
        worker.start();
        
        // Wait 100 ms before showing the progress dialog
        SystemClock.sleep(100);
        // Blocks the UI thread for 100 ms, so loads that finish sooner never flash the dialog.
        if (worker.isAlive() && !worker.isInterrupted())
        	progressDialog.show();
        
        // Draw the ad block
        drawAd();
	}
	
    @Override
    public void onResume() {
            super.onResume();
            if (adView != null) {
            	adView.resume();
            }
    }
    @Override
    public void onPause() {
            if (adView != null) {
            	adView.pause();
            }
            super.onPause();
    }
    @Override
    public void onDestroy() {
            if (adView != null) {
            	adView.destroy();
            }
            super.onDestroy();
    }
    
	private void drawAd(){
		if(!Globals.PAID_VERSION){
			// Seconds since the last ad load. For example, loaded at 1000 and now 1059 gives 59,
			// so no reload; at 1060 it reloads. Because adRefreshedAt starts at 0, the first call
			// always loads.
			long passed = ((System.currentTimeMillis() / 1000) - adRefreshedAt);
			
			if(null==adView || passed >= adRefreshRate){
		    	adView = this.findViewById(R.id.adViewG);
				if(adView!=null){
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
					adRefreshedAt = System.currentTimeMillis() / 1000;
				}
			}
    	} else {
        	adView = this.findViewById(R.id.adViewG);
        	adView.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Runs on the UI thread before the worker starts; the base version only clears the dynamic
	 * controls.
	 */
	public void drawStatic(){
		// call only static control draws (front-compatible controls)
		clearDynamic();
	}
		
	public void clearDynamic(){
		// call only dynamic control draws (page specific controls) to empty page
	}
	
	public void drawDynamic(){
		// call only dynamic control draws (page specific controls)
	}

	/**
	 * Runs on the worker thread, so it must not touch views. Returning false skips drawDynamic.
	 */
	public boolean loadDynamicData(int param){
		return true;
	}

	// --------------------- Error messages ----------------------
	
	public void ErrorMsgAsync( final String msg ){
		// Lets the worker thread show an error, because dialogs must be created on the UI thread.
		runOnUiThread(new Runnable() {
	        public void run() {
	    		ErrorMsg(msg);
	        }
		});
	}
	public void ErrorMsgAndFinishAsync( final String msg ){
		runOnUiThread(new Runnable() {
	        public void run() {
	        	ErrorMsgAndFinish(msg);
	        }
		});
	}
	public void ErrorMsg( final String msg ){
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setCancelable(false)
		.setNeutralButton(Language.get("ok"),
					new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		}
		}) .create().show();		
	}	
	/**
	 * OK both closes the dialog and finishes this activity.
	 */
	public void ErrorMsgAndFinish( final String msg ){
		new AlertDialog.Builder(this)
		.setMessage(msg)
		.setCancelable(false)
		.setNeutralButton(Language.get("ok"),
					new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			finish();
		}
		}) .create().show();		
	}	
}
