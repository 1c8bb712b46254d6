/*
 * Shows the settings layout with its spinner and spinner label hidden, leaving the set-password
 * button. In the free version the button only shows a message; with Globals.PAID_VERSION set it
 * opens Authentication.passwordForm for this activity.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class ActivitySettings extends Activity
{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.settings);
		
    	// The spinner and its label are hidden, so only the password button stays in use.
    	Spinner spin = findViewById(R.id.spinner);
    	spin.setVisibility(View.GONE);
    	TextView spinner_text = findViewById(R.id.spinner_text);
    	spinner_text.setVisibility(View.GONE);
    	
    	Button btn_set_pass = findViewById(R.id.btn_set_pass);
    	Language.translateButton(btn_set_pass);   	
    	final ActivitySettings settings = this;
		btn_set_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Globals.PAID_VERSION)
				{
					// Unlike the other message dialogs in these activities, this one is
					// cancelable; OK just dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(settings);
					builder.setMessage(Language.get("feature only in paid version"))
					       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}
							);
					AlertDialog alert = builder.create();
					alert.show();
				}
				else
					Authentication.passwordForm(settings);
			}});
	}
}
