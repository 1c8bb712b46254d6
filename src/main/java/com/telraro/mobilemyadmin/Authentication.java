/*
 * Keeps a context for later dialogs and offers a dialog where the user picks a master password.
 * offerSetPass asks whether to set a password: "yes" opens passwordForm, and "don't ask again"
 * saves a flag in Settings. It builds its dialog from the context that authenticate stores, so
 * authenticate has to run first. passwordForm takes its own context, checks the two entries and
 * saves only a SHA512 hash of the password under "master_password".
 */
package com.telraro.mobilemyadmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Authentication 
{
	/**
	 * Only authenticate sets this field, and offerSetPass is the one that uses it.
	 */
	private static Context context = null;
	
	public static boolean authenticate( Context context_ )
	{
		context = context_;
		// The context is stored and the method returns true.
		return true; // authenticated!
	}
	
	private static void offerSetPass()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(Language.get("offer to set password"))
				.setCancelable(false)
				.setPositiveButton( Language.get("yes"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								dialog.cancel();
		      					// show password set form
		      					passwordForm( context );
							}
						})
		      	.setNeutralButton( Language.get("no"), 
		      			new DialogInterface.OnClickListener() 
		      			{
		      				public void onClick(DialogInterface dialog, int id) 
							{
		      					dialog.cancel();
		      				}
		      			})
		      	.setNegativeButton( Language.get("dont ask again"), 
		      			new DialogInterface.OnClickListener()
		      			{
		      				public void onClick(DialogInterface dialog, int id) 
		      				{
		      					// dont ask again
		      					Settings.saveInt("dont_ask_to_set_pass", 1);	      					
		      					dialog.cancel();	      					
		      				}
		      			});
		
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	public static void passwordForm( final Context _context ) 
	{
		TextView lbl_pass1 = new TextView( _context ); 
		lbl_pass1.setText(Language.get("enter password"));
		final EditText input_pass1 = new EditText( _context ); 
		input_pass1.setSingleLine(true);
		// Password input type hides the typed characters.
		input_pass1.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		TextView lbl_pass2 = new TextView( _context ); 
		lbl_pass2.setText(Language.get("enter password again"));
		final EditText input_pass2 = new EditText( _context ); 
		input_pass2.setSingleLine(true);
		input_pass2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);		

		LinearLayout ll = new LinearLayout( _context );
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(7, 7, 7, 7);
		ll.addView(lbl_pass1);
		ll.addView(input_pass1);
		ll.addView(lbl_pass2);
		ll.addView(input_pass2);
		
		// The buttons are given null listeners here, and their real listeners are set in onShow.
		final AlertDialog alert = new AlertDialog.Builder( _context )
			    .setTitle( Language.get("setup password") )
			    .setView( ll ) 
			    .setPositiveButton( Language.get("ok"), null ) //Set to null. We override the onclick
			    .setNegativeButton( Language.get("cancel"), null )
			    .create();

		// getButton has buttons to return only after the dialog is shown. Setting OK's own View
		// listener here keeps the dialog open when the input is rejected, which the default button
		// handling would not do.
		alert.setOnShowListener( new DialogInterface.OnShowListener() 
		{
			 @Override
			 public void onShow(DialogInterface dialog) 
			 {

				 Button buttonOK = alert.getButton( AlertDialog.BUTTON_POSITIVE );
				 buttonOK.setOnClickListener( new View.OnClickListener() 
				 {
					 @Override
					 public void onClick(View view) 
					 {
						 String pass1 = input_pass1.getText().toString();
						 String pass2 = input_pass2.getText().toString();
									
						 // A length of 3 or less is rejected, so at least four characters are
						 // needed: "abc" fails and "abcd" passes.
						 if( (pass1==null) || (pass1.length()<=3) ) // must enter a password
						 {
							 Toast.makeText( _context, Language.get("enter password at least 3 chars"), Toast.LENGTH_LONG).show();
							 input_pass1.requestFocus(); // put focus on first password box!
						 }
						 else
						 {
							 if( (pass2==null) || (pass2.length()<=3) ) // enter the password again
							 {
								 Toast.makeText( _context, Language.get("enter password at least 3 chars"), Toast.LENGTH_LONG).show();
								 input_pass2.requestFocus(); // put focus on second password box!
							 }
							 else
							 {
								 // compareTo gives 0 only when the two strings are exactly equal,
								 // so case counts; on a mismatch the dialog stays open.
								 if( (pass1.compareTo(pass2))!=0 ) // passwords differ
								 {
									 Toast.makeText( _context, Language.get("password dont match"), Toast.LENGTH_LONG).show();
								 }
								 else
								 {
									 // both password boxes contain a matching password!
									 try 
									 {
										 // Settings receives the hash string, never the typed
										 // password.
										 String hashed = SHA512.hashText( pass1 );
										 Settings.saveString("master_password", hashed);
									 } 
									 catch( Exception e ) 
									 {
										 // error creating password
										 Toast.makeText( _context, Language.get("password cannot be created"), Toast.LENGTH_LONG).show();
									 }
									 // The dialog also closes when hashing fails, after the
									 // failure toast has been shown.
									 alert.dismiss();	
								 }
							 }
						 }
					 }
				});
				
				Button buttonCancel = alert.getButton( AlertDialog.BUTTON_NEGATIVE );
				buttonCancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						alert.dismiss();
					}
				});	
			 }
		});
		alert.show();					
	}	
}
