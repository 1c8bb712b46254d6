/*
 * Form for adding or editing a saved MySQL connection; an edit_id extra selects an existing entry
 * to edit. Save reads and checks the fields into a ConnectionEntry, and returns null after showing
 * an error dialog when the input is invalid. In edit mode only the save button is shown, and it
 * updates the stored entry in place. For a new connection there are three buttons: save stores the
 * entry, save-and-connect connects and then stores it, and quick connect connects without storing.
 * Both connect buttons then replace this form with the databases screen.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityEditConnection extends Activity {
	/**
	 * -1 means a new connection. Otherwise it is the index passed as edit_id, and it falls back to
	 * -1 when no entry has that index.
	 */
	protected int id = -1;
	/**
	 * These ids are passed to showDialog, and onCreateDialog turns each one into its message.
	 */
	protected final int ERROR_USERNAME = 0;
	protected final int ERROR_HOSTNAME = 1;
	protected final int ERROR_PORT = 2;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);    

	    setContentView(R.layout.edit_connection);

		TextView lbl_title = findViewById(R.id.lbl_title);
		Language.translateTextView(lbl_title);
		lbl_title.setVisibility(View.GONE);
		
		Language.translateTextView(findViewById(R.id.lbl_host));
		Language.translateTextView(findViewById(R.id.lbl_username));
		Language.translateTextView(findViewById(R.id.lbl_password));
		Language.translateTextView(findViewById(R.id.lbl_database));
		Language.translateTextView(findViewById(R.id.lbl_port));
		Language.translateButton(findViewById(R.id.btn_quick));
		Language.translateButton(findViewById(R.id.btn_save_connect));
		
		Language.translateButton(findViewById(R.id.btn_save));
		Language.translateEditText(findViewById(R.id.txt_title));
		Language.translateEditText(findViewById(R.id.txt_host));
		Language.translateEditText(findViewById(R.id.txt_username));
		Language.translateEditText(findViewById(R.id.txt_database));
		Language.translateEditText(findViewById(R.id.txt_port));
		
		EditText txt_title = findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		
		id = getIntent().getIntExtra("edit_id", -1);
		
		if (id > -1)
		{
			ConnectionEntry conn = ConnectionManager.GetConnection(id);
			if (conn != null)
			{
				EditText edit = findViewById(R.id.txt_title);
				edit.setText(conn.title);
				edit.setVisibility(View.GONE);
				
				edit = findViewById(R.id.txt_host);
				edit.setText(conn.host);
				
				edit = findViewById(R.id.txt_database);
				edit.setText(conn.database);
				
				edit = findViewById(R.id.txt_username);
				edit.setText(conn.username);
				
				edit = findViewById(R.id.txt_password);
				edit.setText(conn.password);
				
				edit = findViewById(R.id.txt_port);
				edit.setText(String.valueOf(conn.port));
			}
			else
			{
				// An unknown edit_id is treated as a new connection, so the connect buttons below
				// stay visible.
				id = -1;
				EditText edit = findViewById(R.id.txt_title);
				edit.setVisibility(View.GONE);
			}
		}
		
		
		
		Button button = findViewById(R.id.btn_save);
	    button.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View view) {
	        	ConnectionEntry ce = Save();
	    		
	    		if (ce != null)
	    		{
	    			if (id == -1)
	    			{
	    				ConnectionManager.Add(ce);
	    			}
	    			else
	    			{
	    				// The existing entry's fields are overwritten from the form, rather than
	    				// adding a second entry.
	    				ConnectionManager.GetConnection(id).Copy(ce);
	    			}
	    			
	    			ConnectionManager.Save();
	    			// The list is saved and then loaded again, so the in-memory entries match what
	    			// was stored.
	    			ConnectionManager.Load();
	    			finish();
	    		}
	        }
	    });
	    
	    Button btn_save_connect = findViewById(R.id.btn_save_connect);
		if (id > -1)
		{
			btn_save_connect.setVisibility(View.GONE);
		}
		else
		{
		    btn_save_connect.setOnClickListener(new View.OnClickListener()
		    {
		        public void onClick(View view) {
		        	ConnectionEntry ce = Save();
		    		
		    		if (ce != null)
		    		{
		    			// The connection is tried before anything is stored, so a failed connect
		    			// leaves the saved list unchanged.
		    			if (!MysqlAdapter.Connect(ce.host, ce.username, ce.password, ce.database, ce.port))
		    			{
		    				ErrorMsg(MysqlAdapter.Error());
		    			}
		    			else
		    			{
		    				ConnectionManager.Add(ce);
		    				ConnectionManager.Save();
		    				
		    				// finish comes before starting the databases screen, so going back
		    				// from there does not return to this form.
		    				finish();
		    				
		    				Intent intent = new Intent(getApplicationContext(), ActivityDatabases.class);
		    				// goto_db is passed only when the adapter reports a non-empty current
		    				// database after connecting. The value sent is the name typed in the
		    				// form.
		    				if (MysqlAdapter.database.length() > 0)
		    				{
		        				intent.putExtra("goto_db", ce.database);
		    				}
		    				startActivityForResult(intent, 1);	
		    			}
		    		}
		        }
		    });
		}
		
		Button btn_quick = findViewById(R.id.btn_quick);
		if (id > -1)
		{
			btn_quick.setVisibility(View.GONE);
		}
		else
		{
		    btn_quick.setOnClickListener(new View.OnClickListener()
		    {
		        public void onClick(View view) {
		        	ConnectionEntry ce = Save();
		    		
		    		if (ce != null)
		    		{
		    			if (!MysqlAdapter.Connect(ce.host, ce.username, ce.password, ce.database, ce.port))
		    			{
		    				ErrorMsg(MysqlAdapter.Error());
		    			}
		    			else
		    			{
		    				finish();
		    				Intent intent = new Intent(getApplicationContext(), ActivityDatabases.class);
		    				if (MysqlAdapter.database.length() > 0)
		    				{
		        				intent.putExtra("goto_db", ce.database);
		    				}
		    				startActivityForResult(intent, 1);		
		    			}
		    		}
		        }
		    });
		}
	}
	
	
	/**
	 * Fields are checked in order: host first, then username. The database and password may be
	 * empty. A null ce skips the remaining fields, and a port error returns null at once. Port
	 * example: empty, "abc" or "0" all become 3306, while "70000" shows the invalid-port dialog.
	 */
	protected ConnectionEntry Save()
	{
		String default_title;
		ConnectionEntry ce = new ConnectionEntry();
		
		
		EditText edit = findViewById(R.id.txt_host);		
		if (edit.getText().length() == 0)
		{
			showDialog(ERROR_HOSTNAME);
			ce = null;
		}
		else
		{
			ce.host = edit.getText().toString();
			
			edit = findViewById(R.id.txt_database);
			ce.database = edit.getText().toString();
			
			edit = findViewById(R.id.txt_username);			
			if (edit.getText().length() == 0)
			{
				showDialog(ERROR_USERNAME);
				ce = null;
			}
			else
			{
				ce.username = edit.getText().toString();
				
				default_title = ce.username + "@" + ce.host;
				
				edit = findViewById(R.id.txt_password);
				ce.password = edit.getText().toString();
				
				edit = findViewById(R.id.txt_port);
				int port = 3306;
				if (edit.getText() != null && edit.getText().length() > 0) {
					try {
						port = Integer.parseInt(edit.getText().toString());
					} catch (Exception e) {
					}
				}
				if (port <= 0) {
					port = 3306;
				} else if (port >= 65536) {
					showDialog(ERROR_PORT);
					return null;
				}
				ce.port = port;
				
				edit = findViewById(R.id.txt_title);
				
				// The title field is hidden, so a new connection always gets the default title. An
				// edited one keeps the title that was loaded into the field.
				if (edit.getText().length() == 0)
				{
					ce.title = default_title;
				}
				else
				{
					ce.title = edit.getText().toString();
				}
				edit.setVisibility(View.GONE);
			}
		}
			
		return ce;
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside it; only the OK button closes it.
	 */
	private void ErrorMsg(String msg)
	{
		AlertDialog alert = new  AlertDialog.Builder(this)
	       .setMessage(msg)
	       .setCancelable(false)
	       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener()
	   	     {
	   	      public void onClick(DialogInterface dialog, int id)
	   	      {
	   	           dialog.dismiss();
	   	      }
	   	     })
	       .create();
	    
		alert.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id outside the three error constants yields a dialog with an empty message.
		String msg = "";
		if (id == ERROR_USERNAME)
		{
			msg = Language.get("enter username");
		}
		else if (id == ERROR_HOSTNAME)
		{
			msg = Language.get("enter hostname");
		}
		else if (id == ERROR_PORT) {
			msg = Language.get("invalid port");
		}
	    AlertDialog errorDialog = new AlertDialog.Builder(this)
	        .setMessage(msg)
	       .setCancelable(false)
	       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener()
	   	     {
	   	      public void onClick(DialogInterface dialog, int id)
	   	      {
	   	           dialog.dismiss();
	   	      }
	   	     })
	        .create();
	    return errorDialog;
	}
	boolean finish = false;
	
}
