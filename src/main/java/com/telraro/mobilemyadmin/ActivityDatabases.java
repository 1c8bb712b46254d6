/*
 * Lists the databases on the connected MySQL server and lets the user open, create, rename or drop
 * one, or open the query screen. loadDynamicData fills the static databases array through
 * MysqlAdapter, and drawDynamic turns it into one list tile per name. Every list click,
 * context-menu action and dialog callback reads that same array by position, so the tiles must
 * stay in array order. Opening a database selects it in MysqlAdapter and starts the tables screen,
 * and returning from any child screen reloads the list.
 */
package com.telraro.mobilemyadmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityDatabases extends TelraroActivity
{
	protected final int OPTIONS_REFRESH = 0;
	protected final int OPTIONS_CREATE_DB = 1;
	
	/**
	 * Position in databases of the entry whose context menu was used, or -1 for none. It is stored
	 * because the dialog callbacks run after onContextItemSelected has returned. The drop path
	 * resets it to -1 after running, but the rename path leaves it set.
	 */
	protected int context_menu_db = -1;
	
	/**
	 * Static, so every instance of this screen shares it. It stays null until the first successful
	 * load, and drawDynamic draws nothing while it is null.
	 */
	private static String[] databases = null;

	
	@Override
	public void onCreate(Bundle icicle)
	{
	    super.onCreate(icicle);
	    
	    // This screen sits above table level, so any table and primary key chosen earlier in
	    // MysqlAdapter are cleared on entry.
	    MysqlAdapter.table = "";
	    MysqlAdapter.table_primary = "";
	    // A caller such as the connection form can pass goto_db to open that database's tables at
	    // once, skipping a tap on the list.
	    String goto_db = getIntent().getStringExtra("goto_db");
	    if (goto_db != null && goto_db.length() > 0)
	    {
	    	gotoDatabase(goto_db);
	    }
	    
	    
	}
	
	@Override
	public boolean loadDynamicData(int param)
	{		
		// The current database is cleared before listing, so the adapter is back at server level
		// whenever this list is shown.
		MysqlAdapter.database = "";
		databases = MysqlAdapter.ShowDatabases();
		// If the thread was interrupted, the result is discarded and false is returned without an
		// error message, even when the listing failed.
		if (!Thread.currentThread().isInterrupted())
		{
			// A null result means ShowDatabases failed, so its error is shown and the screen
			// closes. An empty array is not an error and just draws an empty list.
			if (databases == null)
			{
				ErrorMsgAndFinishAsync(MysqlAdapter.Error());
				return false;	
			}
			else if (!Thread.currentThread().isInterrupted())
			{
				return true;	
			}
		}
		return false;
	}
	

	
	@Override
	public void drawStatic()
	{
	    setContentView(R.layout.activity_dbs);
	    
	    
	    GridView grid_top = findViewById(R.id.grid_dbs_top);
        GridAdapter grid_top_adapter = new GridAdapter(this);
        // The tile order here is the contract for the click handler below: position 0 is create, 1
        // is query, 2 is refresh.
        grid_top_adapter.tyles.add(new Tyle(R.color.green, Language.get("create"), R.drawable.db_plus).Hover(false));
        grid_top_adapter.tyles.add(new Tyle(R.color.blue, Language.get("query"), R.drawable.query).Hover(false));
        grid_top_adapter.tyles.add(new Tyle(R.color.orange, Language.get("refresh"), R.drawable.refresh).Hover(false));
        grid_top.setAdapter(grid_top_adapter);
        
        final ActivityDatabases activity = this;
        grid_top.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				if (position == 0)
				{
				    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				    alert.setTitle(Language.get("create database"));
				    alert.setMessage(Language.get("enter database name"));
				
				    // Set an EditText view to get user input 
				    final EditText input = new EditText(activity);
				    input.setSingleLine(true);
				    alert.setView(input);
				
				    alert.setPositiveButton(Language.get("ok"), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) 
				    {				    		
				      // An empty name does nothing. The dialog closes and no database is created.
				      if (input.getText() != null && input.getText().length() > 0)
				      {
				       if (!MysqlAdapter.CreateDatabase(input.getText().toString()))
				       {
				    	   ErrorMsg(MysqlAdapter.Error());
				       }
				       else
				       {
				    	   Toast.makeText(getApplicationContext(), 
				    			   Language.get("database") + " " + input.getText().toString() + " " + Language.get("created"), Toast.LENGTH_LONG).show();
				    	   
				    	   redraw(0);
				       }
				      }
				    }
				    });
				
				    alert.setNegativeButton(Language.get("cancel"), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) 
				    {
				      // Canceled.
				    }
				    });
				
				    alert.show();
				}
				else if (position == 1)
	        	{
	        		Intent intent = new Intent(getApplicationContext(), ActivityQuery.class);
	    	    	startActivityForResult(intent, 1);
	        	}
	        	else if (position == 2)
	        	{
	        		redraw(1);
	        	}
			}
        });
        
        TextView txt_dbs_bread = findViewById(R.id.txt_dbs_bread);
        txt_dbs_bread.setText(MysqlAdapter.host);
        
        // An empty adapter is installed so the database list shows nothing until drawDynamic fills
        // it.
        clearDynamic();
	}
	
	@Override
	public void clearDynamic()
	{	
		ListView grid_databases = findViewById(R.id.grid_databases);
        GridAdapter grid_databases_adapter = new GridAdapter(this);
        grid_databases.setAdapter(grid_databases_adapter);	
	}
	
	@Override
	public void drawDynamic()
	{
		if (databases != null)
		{
			ListView grid_databases = findViewById(R.id.grid_databases);
	        GridAdapter grid_databases_adapter = new GridAdapter(this);
	        grid_databases_adapter.tyles.clear();
	        for (int i = 0; i < databases.length; i++)
	   		{
	        	grid_databases_adapter.tyles.add(new Tyle(R.color.blue, R.layout.tyle_licon, databases[i], R.drawable.db));	    		
	   		}
	        grid_databases.setAdapter(grid_databases_adapter);
	        
	        grid_databases.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View tyle, int position, long id)
				{
					// The list position indexes databases directly, because the tiles were added
					// in array order.
					gotoDatabase(databases[position]);
				}
	        });
	        
	        grid_databases.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
	        {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View tyle, ContextMenu.ContextMenuInfo menuInfo)
				{
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					
					menu.setHeaderTitle(databases[info.position]);
					String[] menuItems = new String[] { Language.get("rename database"), Language.get("drop database") };
					for (int j = 0; j < menuItems.length; j++)
					{
						// The item order j carries the action (0 rename, 1 drop), and
						// onContextItemSelected dispatches on getOrder. The item id is just the
						// clicked view's id.
						menu.add(Menu.NONE, tyle.getId(), j, menuItems[j]);
					}	
				}
	        	
	        });
	        
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    if(item.getOrder() == 0)
	    {    
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	
		    alert.setTitle(Language.get("rename") + " " + databases[info.position]);
		    alert.setMessage(Language.get("enter new database name"));
		
		    // Set an EditText view to get user input 
		    final EditText input = new EditText(this);
		    input.setSingleLine(true);
		    // The field is prefilled with the current name, so the user edits it rather than
		    // retyping it.
		    input.setText(databases[info.position]);
		    alert.setView(input);
		    context_menu_db = info.position;
		    
		    
		    
		    alert.setPositiveButton(Language.get("ok"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {
		    	
		    		    	
		      if (input.getText() != null && input.getText().length() > 0 && context_menu_db != -1)
		      {
		    		
		       // The old name is read from databases at callback time. If the list was reloaded
		       // while the dialog was open, the stored index points into the new array.
		       if (!MysqlAdapter.RenameDatabase(databases[context_menu_db], input.getText().toString()))
		       {
		    	   ErrorMsg(MysqlAdapter.Error());
		       }
		       else
		       {
		    	   Toast.makeText(getApplicationContext(), 
		    			   Language.get("database renamed"), Toast.LENGTH_SHORT).show();
		    	   
		    	   redraw(1);
		       }
		      }
		    }
		    });
		
		    alert.setNegativeButton(Language.get("cancel"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {
		      // Canceled.
		    }
		    });
		
		    alert.show(); 
	    }
	    else if(item.getOrder() == 1)
	    {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    context_menu_db = info.position;
			// The dialog is not cancellable, so only yes or no can close it. Only yes runs the
			// drop.
			builder.setMessage(Language.get("are you sure drop database") + " " + databases[info.position] + "?")
		    .setCancelable(false)
		    .setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener()
			    {
			           public void onClick(DialogInterface dialog, int id)
			           {
			        	   if (context_menu_db != -1)
			        	   {
			        		   if (!MysqlAdapter.DropDatabase(databases[context_menu_db]))
					     		{
				     				ErrorMsg(MysqlAdapter.Error());
				     			} 
				     			else
				     			{
				                	Toast.makeText(getApplicationContext(),
				         					Language.get("database dropped"), Toast.LENGTH_LONG).show();
				         		    	   
				      				redraw(1);
				     			}
			        		   
			        		   context_menu_db = -1;
			        	   }
			           }
		           })
		           .setNegativeButton(Language.get("no"), new DialogInterface.OnClickListener()
		     {
		      public void onClick(DialogInterface dialog, int id)
		      {
		           dialog.cancel();
		      }
		 });
			
			AlertDialog alert = builder.create();
			alert.show();
		    
	    }
	    // The superclass result is returned even after a rename or drop dialog was opened here.
	    return super.onContextItemSelected(item);
	}
	
	/**
	 * The tables screen opens only when UseDatabase succeeds. On failure the error dialog is shown
	 * and the user stays on this list.
	 */
	private void gotoDatabase(String db)
	{
		if (!MysqlAdapter.UseDatabase(db))
		{
			ErrorMsg(MysqlAdapter.Error());
		}
		else
		{
	    	Intent intent = new Intent(getApplicationContext(), ActivityTables.class);
	    	startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any return from a child screen, such as query or tables, reloads the list, because the
		// child may have created, renamed or dropped databases.
		redraw(1);
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	
	
}
