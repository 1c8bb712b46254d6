/*
 * Lists the tables of the database named in MysqlAdapter.database and lets the user create, query,
 * rename, empty or drop tables, or drop the whole database. The static tables array is the state
 * everything shares: loadDynamicData fills it from MysqlAdapter, drawDynamic turns it into one
 * tile per table, and the click, context-menu and dialog handlers index it by list position. After
 * a change succeeds, a handler calls redraw so the list is loaded again. The screen reports back
 * through result codes: RESULT_FIRST_USER when there is no database or it was dropped, and
 * RESULT_CANCELED on back or a tap on the host breadcrumb.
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

public class ActivityTables extends TelraroActivity
{	
	/**
	 * One row per table: [0] is the table name and [1] is the row count as text, or null when the
	 * count is unknown. It is null until a load succeeds, and because it is static it outlives any
	 * single instance of this screen.
	 */
	private static String[][] tables = null;
	/**
	 * Holds the list position picked in the context menu while its dialog is open; -1 means none.
	 * Each confirm handler resets it after acting, whether or not the action worked.
	 */
	protected int context_menu_table = -1;
	/**
	 * These ids are given to the options menu items and compared in onOptionsItemSelected.
	 */
	private final int OPTIONS_REFRESH = 0;
	private final int OPTIONS_CREATE = 1;
	private final int OPTIONS_DROP = 2;	
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle); // must be first
		
		// An empty database name leaves nothing to list, so this screen closes with
		// RESULT_FIRST_USER.
		if( MysqlAdapter.database.length()==0 )
		{
			// no database selected, go back
			setResult( RESULT_FIRST_USER );
			finish();
		}		
	}
	
	// setup static elements when we start up the activity
	@Override
	public void drawStatic()		
	{
		setContentView(R.layout.activity_tables);		
		
		GridView table_buttons = findViewById(R.id.grid_tables_top);		
		GridAdapter table_buttons_adapter = new GridAdapter(this);
		// The click handler acts on tile position, so 0 is create, 1 is query and 2 is refresh;
		// changing the order of these adds changes what each tile does.
		table_buttons_adapter.tyles.add( new Tyle(R.color.green, Language.get("create"),  R.drawable.table_plus).Hover(false) );
		table_buttons_adapter.tyles.add( new Tyle(R.color.blue, Language.get("query"),  R.drawable.query).Hover(false) );
		table_buttons_adapter.tyles.add( new Tyle(R.color.orange, Language.get("refresh"),  R.drawable.refresh).Hover(false) );
		table_buttons.setAdapter(table_buttons_adapter);
		// Inside the anonymous listeners, this refers to the listener, so the activity is kept
		// here for the dialog builders.
		final ActivityTables activity = this;		
		table_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)			
			{
				   if( position==0 ) // create table
				   {
					   AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					    alert.setTitle(Language.get("create table"));
					    alert.setMessage(Language.get("enter table name"));
	
					    // Set an EditText view to get user input 
					    final EditText txt_table_name = new EditText(activity);
					    txt_table_name.setSingleLine(true);
					    alert.setView(txt_table_name);
	
					    alert.setPositiveButton( Language.get("ok"), new DialogInterface.OnClickListener() 
					    {
					    public void onClick(DialogInterface dialog, int whichButton) 
					    {
					    	// An empty name is ignored and the dialog just closes.
					    	if(txt_table_name.getText()!=null && txt_table_name.getText().length()>0)
					    	{
								// CreateTable returns false on failure; the reason is then read
								// from MysqlAdapter.Error().
								if(!MysqlAdapter.CreateTable( txt_table_name.getText().toString() ))
								{
									ErrorMsg(MysqlAdapter.Error());
								}
								else
								{	// ok
									Toast.makeText(getApplicationContext(), Language.get("table %1 created").replace("%1",txt_table_name.getText().toString()) , Toast.LENGTH_LONG).show();
									redraw();
								}
							}							
					    }});

					    alert.setNegativeButton( Language.get("cancel"), new DialogInterface.OnClickListener() 
					    {
					    public void onClick(DialogInterface dialog, int whichButton) 
					    {
					    	// cancel do nothing
					    }});

					    alert.show();				   
				   }
				   else
				   {
					   if( position==1 ) // query
					   {
						   // The query screen is started for a result, and its result code is
						   // handled in onActivityResult.
						   final Intent intent = new Intent( getApplicationContext(), ActivityQuery.class );
		   				   startActivityForResult(intent, 1);		   
					   }
					   else 
					   {
						   // Refresh passes 1 to redraw, the same code onActivityResult passes for
						   // RESULT_FIRST_USER.
						   if( position==2 ) // refresh
							   redraw(1);
					   }
				   }
				
			}});
		

		TextView txt_tables_bread_host = findViewById(R.id.txt_tables_bread_host);
		txt_tables_bread_host.setText(MysqlAdapter.host);		
		txt_tables_bread_host.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Tapping the host breadcrumb leaves this screen with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();				
			}					
	    });
		
		
		TextView txt_tables_bread_db = findViewById(R.id.txt_tables_bread_db);
		txt_tables_bread_db.setText(MysqlAdapter.database);		
		
		// The table list starts with an empty adapter, so nothing old shows until the data has
		// loaded and been drawn.
		clearDynamic();
	}

	// clear our dynamic drawings so new stuff can be drawn
	@Override
	public void clearDynamic() 
	{	
		ListView grid_tables = findViewById(R.id.grid_tables);
 		// A fresh adapter with no tiles takes the place of whatever the list showed before.
 		GridAdapter grid_tables_adapter = new GridAdapter(this);
 		grid_tables.setAdapter(grid_tables_adapter);
	}
	
	// redraw the dynamic elements
	@Override
	public void drawDynamic()
	{
		// tables is still null before the first load finishes or when a load fails, and then there
		// is nothing to draw.
		if(tables==null)
		{
			return;
		}

		ListView grid_tables = findViewById(R.id.grid_tables);	 		
 		GridAdapter grid_tables_adapter = new GridAdapter(this);
 		grid_tables_adapter.tyles.clear();
 		// An empty array gives one "no tables" placeholder tile, and the click and context-menu
 		// handlers check for that case.
 		if( tables.length>0 )
		{
			for(int i=0;i<tables.length;i++)
			{
				// When the row count is known, the two-line tile layout is used so the count can
				// show under the name.
				if( tables[i][1]!=null ) // row count known
					grid_tables_adapter.tyles.add( new Tyle(R.color.pale_green, R.layout.tyle_liconx2, tables[i][0] , Language.get("rows") + ": " + tables[i][1], R.drawable.table) );
				else
					grid_tables_adapter.tyles.add( new Tyle(R.color.pale_green, R.layout.tyle_licon, tables[i][0], R.drawable.table) );
			}
		}
		else
			grid_tables_adapter.tyles.add( new Tyle(R.color.hover, R.layout.tyle_textsmall, Language.get("no tables")) );		
		grid_tables.setAdapter(grid_tables_adapter);		
		grid_tables.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick( AdapterView<?> parent, View tyle, int position , long id )
			{
				// List positions match table indexes because the tiles were added in array order.
				// The chosen table is set before the structure screen opens. The "no tables" tile
				// opens nothing.
				if (tables.length == 0)
					return;
				MysqlAdapter.table = tables[position][0];
				Intent intent = new Intent( getApplicationContext(), ActivityStructure.class );
   				// Request code 1 is shared with the query screen; onActivityResult acts only on
   				// the result code.
   				startActivityForResult(intent, 1);				
			}
		
		});
		
		  grid_tables.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		  {
		    public void onCreateContextMenu(ContextMenu menu, View tyle, ContextMenu.ContextMenuInfo menuInfo)
		    {
		      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		      // The "no tables" tile gets no menu.
		      if (tables.length == 0)
		    	  return;

		      // set header to table name 
		      menu.setHeaderTitle( tables[info.position][0] );

		      // The item order j (0 rename, 1 empty, 2 drop) is what onContextItemSelected
		      // dispatches on. The item id is only the tile's view id.
		      String[] menuItems = { Language.get("rename table"), Language.get("empty table"), Language.get("drop table") } ;
		      for( int j=0; j<menuItems.length; j++ )
		      {
		    	  menu.add(Menu.NONE, tyle.getId(), j, menuItems[j]);
		      }
		    }
		  });		
		
	}
			
	// used to load dynamic data for view
	// return true to call drawDynamic()
	@Override
	public boolean loadDynamicData(int param)
	{
		boolean loaded = false;
		// The selected table is cleared before loading, so no table stays chosen while the list is
		// on screen.
		MysqlAdapter.table = "";
		// A null result means the query failed.
		tables = MysqlAdapter.ShowTablesWithRowCounts();
		// On interruption the method returns false and nothing is drawn, though tables already
		// holds whatever the call returned.
		if(Thread.currentThread().isInterrupted())
			return loaded;
		if(tables==null)
		{
			if(Thread.currentThread().isInterrupted())
				return loaded;
			// A failed load shows MysqlAdapter.Error() through ErrorMsgAndFinishAsync.
			ErrorMsgAndFinishAsync(MysqlAdapter.Error());
		}	
		else
		{
			if(Thread.currentThread().isInterrupted())
				return loaded;
			// Only a non-null result from a thread that was not interrupted counts as loaded.
			loaded = true; // success
		}
		return loaded;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Each item id comes from the OPTIONS_ constants, and these are the values
		// onOptionsItemSelected compares against.
		menu.add(Menu.NONE, OPTIONS_REFRESH, 0, Language.get("refresh"));		
		menu.add(Menu.NONE, OPTIONS_CREATE, 1, Language.get("create table"));		
		menu.add(Menu.NONE, OPTIONS_DROP, 2, Language.get("drop database"));		 	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// This builds the same create-table dialog as the "create" tile.
		if(item.getItemId()==OPTIONS_CREATE)
		{			
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle(Language.get("create table"));
		    alert.setMessage(Language.get("enter table name"));

		    // Set an EditText view to get user input 
		    final EditText txt_table_name = new EditText(this);
		    txt_table_name.setSingleLine(true);
		    alert.setView(txt_table_name);

		    alert.setPositiveButton( Language.get("ok"), new DialogInterface.OnClickListener() 
		    {
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {
		    	if(txt_table_name.getText()!=null && txt_table_name.getText().length()>0)
		    	{
					if(!MysqlAdapter.CreateTable( txt_table_name.getText().toString() ))
					{
						ErrorMsg(MysqlAdapter.Error());
					}
					else
					{	// ok
						Toast.makeText(getApplicationContext(), Language.get("table %1 created").replace("%1",txt_table_name.getText().toString()) , Toast.LENGTH_LONG).show();
						redraw();
					}
				}
		    }});

		    alert.setNegativeButton( Language.get("cancel"), new DialogInterface.OnClickListener() 
		    {
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {
		    	// cancel do nothing
		    }});

		    alert.show();			
		}
		// Each menu item has its own id, so at most one of these branches runs even though this
		// one starts with a plain if.
		if(item.getItemId()==OPTIONS_DROP)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Because the dialog can't be cancelled, the user has to answer yes or no.
			builder.setMessage( Language.get("are you sure drop database") + " " + MysqlAdapter.database + "?" )
					.setCancelable(false)
					.setPositiveButton( Language.get("yes"),
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{				
									// DropDatabase works on the current MysqlAdapter.database; on
									// failure the screen stays open and shows the error.
									if(!MysqlAdapter.DropDatabase())
									{
										ErrorMsg(MysqlAdapter.Error());
									}
									else {
										// A dropped database leaves nothing to show here, so the
										// screen returns to the caller with RESULT_FIRST_USER.
										setResult(RESULT_FIRST_USER); finish();  // drop db means leave it!
									}
								}
							})
					.setNegativeButton( Language.get("no"),
							new DialogInterface.OnClickListener() 
							{								
								public void onClick(DialogInterface dialog, int id) 
								{
									dialog.cancel();									
								}
							});
			AlertDialog alert = builder.create();
			alert.show();			
		}
		else if(item.getItemId()==OPTIONS_REFRESH)
		{
			redraw();
		}
		// The base class gets the item after it has been handled here.
		return super.onOptionsItemSelected(item);  
	}
	
	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		// info.position is the position of the long-pressed tile, which is also its index in
		// tables.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
	    // The branch is picked by the order given when the menu was built, not by item id.
	    if (item.getOrder()==0) // rename table
	    {
			 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 alert.setTitle(Language.get("rename") + " " + tables[info.position][0]);
			 alert.setMessage(Language.get("enter new table name"));

			 // Set an EditText view to get user input 
			 final EditText input = new EditText(this);
			 input.setSingleLine(true);
			 // The field starts with the current name so the user can edit it.
			 input.setText(tables[info.position][0]);
			 alert.setView(input);

             // The position is stored before the dialog opens, because the OK handler reads the
             // table from the field and not from info.
             context_menu_table = info.position;
			 alert.setPositiveButton( Language.get("ok"), new DialogInterface.OnClickListener() 
			 {
				 public void onClick(DialogInterface dialog, int whichButton) 
				 {
					   if(input.getText()!=null && input.getText().length()>0 )
					   {
						   if( context_menu_table != -1 )
						   {
							   // RenameTable takes the old name first and then the new one.
							   if(!MysqlAdapter.RenameTable( tables[context_menu_table][0], input.getText().toString() ))
							   {
								   ErrorMsg(MysqlAdapter.Error());
							   }
							   else
							   {	// ok
								   Toast.makeText(getApplicationContext(), Language.get("table renamed") , Toast.LENGTH_SHORT).show();
								   redraw();
							   }							   
							   context_menu_table = -1;						   
						   }
					   }
				   }
			 });

			 alert.setNegativeButton( Language.get("cancel"), new DialogInterface.OnClickListener() 
			 {
			 public void onClick(DialogInterface dialog, int whichButton) 
			 {
				 	// cancel do nothing
			 	}
			 });

			 alert.show();	        
	    }
	    else
	    {
	    	if (item.getOrder()==1) // empty table
		    {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		// The position is stored so the confirm handler knows which table to truncate.
	    		context_menu_table = info.position;
  				builder.setMessage( Language.get("are you sure empty table") + " " + tables[info.position][0] + "?" )
  						.setCancelable(false)
  						.setPositiveButton( Language.get("yes"),
  								new DialogInterface.OnClickListener() 
  								{
  									public void onClick(DialogInterface dialog, int id) 
  									{
  										if( context_menu_table != -1 )
  										{
  											if(!MysqlAdapter.TruncateTable( tables[context_menu_table][0] ))
  											{
  												ErrorMsg(MysqlAdapter.Error());
  											}
  											else {
  												// ok
  												Toast.makeText(getApplicationContext(), Language.get("table truncated") , Toast.LENGTH_SHORT).show();
  												redraw();
  											}			
  											context_menu_table = -1;
  										}
  									}
  								})
  						.setNegativeButton( Language.get("no"),
  								new DialogInterface.OnClickListener() 
  								{	  									
  									public void onClick(DialogInterface dialog, int id) 
  									{
  										dialog.cancel();	  										
  									}
  								});
  				AlertDialog alert = builder.create();
  				alert.show();        
		    }
	    	else
	    	{
	    		if (item.getOrder()==2) // drop table
			    {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		// The position is stored so the confirm handler knows which table to drop.
		    		context_menu_table = info.position;
	  				builder.setMessage( Language.get("are you sure drop table") + " " + tables[info.position][0] + "?" )
	  						.setCancelable(false)
	  						.setPositiveButton( Language.get("yes"),
	  								new DialogInterface.OnClickListener() 
	  								{
	  									public void onClick(DialogInterface dialog, int id) 
	  									{
	  										if( context_menu_table != -1 )
	  										{
	  											if(!MysqlAdapter.DropTable( tables[context_menu_table][0] ))
	  											{
	  												ErrorMsg(MysqlAdapter.Error());
	  											}
	  											else {
	  												// ok
	  												Toast.makeText(getApplicationContext(), Language.get("table dropped") , Toast.LENGTH_SHORT).show();
	  												redraw();
	  											}			
	  											context_menu_table = -1;
	  										}
	  									}
	  								})
	  						.setNegativeButton( Language.get("no"),
	  								new DialogInterface.OnClickListener() 
	  								{		  									
	  									public void onClick(DialogInterface dialog, int id) 
	  									{		  										
	  										dialog.cancel();		  										
	  									}
	  								});
	  				AlertDialog alert = builder.create();
	  				alert.show();        
			    }
	    	}
	    }
	    
	    // The base class still gets the item after the dialog has been shown.
	    return super.onContextItemSelected(item);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result codes below 2 cause a redraw and pass the code along. For example, RESULT_OK (-1)
		// gives redraw(-1), RESULT_CANCELED (0) gives redraw(0) and RESULT_FIRST_USER (1) gives
		// redraw(1). A code of exactly 2 closes this screen too, and any higher code is only
		// passed to the base class.
		if(resultCode<2)
			redraw( resultCode ); 
		else if(resultCode==2)
			finish();
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() 
	{ 
		// RESULT_CANCELED is set before leaving, so the caller gets a defined code on back.
		setResult( RESULT_CANCELED );
		// The result has to be set before super.onBackPressed, which finishes the activity.
		super.onBackPressed();
	}
	
}
