/*
 * Runs a user-typed SQL statement on a worker thread behind a cancelable progress dialog, then
 * opens ActivityData on the returned rows or shows the error. The rows and the query text are
 * handed over through static fields of MysqlAdapter, not intent extras. The input is prefilled
 * with the last data query or a SELECT of the current table. Cancelling interrupts the worker and
 * closes the adapter's connection. Unless Globals.PAID_VERSION is set, a banner ad is loaded,
 * throttled by a static timestamp.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityQuery extends Activity 
{
	AdView adView;
	/**
	 * Thread of the latest query; the cancel listener interrupts whichever thread is stored here.
	 */
	Thread worker = null;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        redraw();
    }

    private void redraw(){
        setContentView(R.layout.activity_query);
        final EditText input_query = findViewById(R.id.input_query);
        // Prefill order: the last data query if non-empty, else a SELECT * of the current table,
        // else the field stays empty.
        if (MysqlAdapter.last_data_query.length() > 0)
        	input_query.setText(MysqlAdapter.last_data_query);
        else
        	if (MysqlAdapter.table.length() > 0)
        		input_query.setText("SELECT * FROM `" + MysqlAdapter.table + "`"); 
    	Button btn_query = findViewById(R.id.btn_query);
        final ActivityQuery query = this;
    	btn_query.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// create loading dialog, thread for query stoppable
    	        final ProgressDialog progressDialog = new ProgressDialog(query);
    	        progressDialog.setMessage(Language.get("loading"));
    	        progressDialog.setIndeterminate(true);
    	        progressDialog.setCancelable(true);
    	        // Cancelling interrupts the worker and closes the connection used by the running
    	        // query.
    	        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (worker != null)
						{
							worker.interrupt();
							MysqlAdapter.Close(); // flush used connection
						}
					}        	    	
    	        });
    			worker = new Thread(new Runnable() {
    				public void run() {
						// Runs off the UI thread so a slow query does not block the screen;
						// data_rows is assigned before the interrupt check, so it is written even
						// after a cancel.
						MysqlAdapter.data_rows = MysqlAdapter.userQuery( input_query.getText().toString() );
	                    progressDialog.dismiss();
	    				// A cancel sets this flag, and a result that arrives after it opens
	    				// nothing.
	    				if(!Thread.currentThread().isInterrupted())
	    				{
	    					if (MysqlAdapter.data_rows != null)
	    					{
	    						// Activities and views may only be touched on the UI thread, hence
	    						// runOnUiThread.
	    						runOnUiThread(new Runnable() {
	    						    @Override
	    						    public void run() {
	    						    	// The query text goes to MysqlAdapter.view before
	    						    	// ActivityData starts, and the "custom_query_data" extra
	    						    	// is passed as 1.
	    						    	MysqlAdapter.view = input_query.getText().toString();
	    			        			Intent intent = new Intent(getApplicationContext(), ActivityData.class);
	    			        			intent.putExtra("custom_query_data", 1);
	    			        			startActivityForResult(intent, 1);    						         
	    						    }
	    						});    			        			
	    					}
	    					else
	    						runOnUiThread(new Runnable() {
	    						    @Override
	    						    public void run() {
	    						    	// A null result with an empty error message shows nothing.
	    						    	if (MysqlAdapter.Error().length() > 0)
						            		ErrorMsg(MysqlAdapter.Error()); 
	    						         
	    						    }
	    						    });	    					
	    				}					
    				}						
				});
				worker.start();
    			progressDialog.show();
    		}
    	});    	
       	
       	drawAd();
    }

    	 // max once per x seconds (not in paid version)
    	 static final int adRefreshRate = 60;
    	 /**
    	  * Seconds since the epoch of the last ad load; it is static, so it outlasts single
    	  * instances, and 0 means no load yet.
    	  */
    	 static long adRefreshedAt = 0;
    	 // ads
    	 @Override
    	 public void onResume() {
    	     super.onResume();
    	     if (adView != null)
    	    	 adView.resume();
    	 }

    	 @Override
    	 public void onPause() {
    		 if (adView != null)
    			 adView.pause();
    	     super.onPause();
    	 }

    	 @Override
    	 public void onDestroy() {
    		 if (adView != null)
    			 adView.destroy();
    	     super.onDestroy();
    	 }
    	 
    	 
    	 /**
    	  * Paid builds hide the ad view. Otherwise an ad loads when this instance has no adView
    	  * yet or at least adRefreshRate seconds have passed. With the last load at 1000 s and now
    	  * 1030 s, passed is 30, so a load happens only if adView is still null.
    	  */
    	 private void drawAd()
    	 {
      		 // ad
    		if (Globals.PAID_VERSION)
    		 {
    			 adView = findViewById(R.id.adViewG);
    			 adView.setVisibility(View.GONE);
    		 }
    		 else
    		 {
    			 long passed = System.currentTimeMillis() / 1000 - adRefreshedAt;
    			 if (adView == null || passed >= adRefreshRate )
    			 {
    				 adView = findViewById(R.id.adViewG);
    				 if (adView != null)
    				 {
    					AdRequest adRequest = new AdRequest.Builder().build();
    					adView.loadAd(adRequest);
    					adRefreshedAt = System.currentTimeMillis() / 1000;    					
    				 }
    			 }
    		 }
    	 }
    	 
    	 
    	 private void ErrorMsg(String msg) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(msg).setCancelable(false)
    			       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			        	   dialog.dismiss();
    			           }
    			       });
    			AlertDialog alert = builder.create();
    			alert.show();
    		}	
    		/**
    		 * Like ErrorMsg, but OK also finishes the activity.
    		 */
    		private void ErrorMsgAndFinish(String msg) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(msg).setCancelable(false)
    			       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			        	   dialog.dismiss();
    			        	   finish();
    			           }
    			       });
    			AlertDialog alert = builder.create();
    			alert.show();
    		}
}
