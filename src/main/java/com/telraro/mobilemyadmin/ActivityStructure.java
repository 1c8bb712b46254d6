/*
 * Shows the structure of the current MySQL table: a tile grid of actions, host and database
 * breadcrumbs, and one list holding a tile per column, then a separator tile, then a tile per
 * index. loadDynamicData fills the columns and indexes fields, and drawDynamic turns them into
 * list tiles. drawDynamic also stores the separator's list position in idx_sep_id, which the
 * context menu code uses to tell column rows from index rows. The menu-building listener sets
 * context_menu_is_for_index before onContextItemSelected reads it, and context_menu_id carries the
 * chosen row into the confirmation dialogs. The column editor is started with request 1 and the
 * data screen with request 2, and both report back through onActivityResult.
 */
package com.telraro.mobilemyadmin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityStructure extends TelraroActivity {

	/**
	 * Each options constant is used as both the item id and the sort order in onCreateOptionsMenu,
	 * so onOptionsItemSelected can match on getItemId.
	 */
	private final int OPTIONS_NEW_COLUMN  = 0;
	private final int OPTIONS_EMPTY_TABLE = 1;
	private final int OPTIONS_DATA        = 2;
	private final int OPTIONS_REFRESH     = 3;
	/**
	 * Kept so dialog builders inside anonymous listeners can reach the activity without qualifying
	 * this.
	 */
	private final Context context = this;
	/**
	 * context_menu_id is the column or index number a pending delete dialog acts on, and -1 means
	 * none is pending. idx_sep_id is the list position of the separator tile, which equals the
	 * number of columns.
	 */
	private int context_menu_id = -1, idx_sep_id = -1;
	/**
	 * Set when the context menu is built and read when an item is chosen, because the selection
	 * callback does not otherwise know which kind of row was pressed.
	 */
	private boolean context_menu_is_for_index = false;
	/**
	 * Both arrays are refilled on each load and read by position from the list and menu callbacks,
	 * so they must stay in step with the list that is shown.
	 */
	TableColumn[] columns = null;
	TableIndex[]  indexes = null;
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	}

	/**
	 * Builds the parts that do not depend on the table's contents: the action grid and the
	 * breadcrumbs. It then installs an empty list.
	 */
	public void drawStatic()
	{
		setContentView(R.layout.activity_structure);
		
		GridView grid_struct_top = findViewById(R.id.grid_struct_top);
        GridAdapter grid_struct_top_adapter = new GridAdapter(this);
        // The click handler below matches on tile position, so the order of these three adds fixes
        // the meaning of positions 0, 1 and 2.
        grid_struct_top_adapter.tyles.add(new Tyle(R.color.green,Language.get("new column"),R.drawable.plus));
        grid_struct_top_adapter.tyles.add(new Tyle(R.color.blue,Language.get("data"),R.drawable.data));
        grid_struct_top_adapter.tyles.add(new Tyle(R.color.orange,Language.get("refresh"),R.drawable.refresh));
        grid_struct_top.setAdapter(grid_struct_top_adapter);
        grid_struct_top.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				if (position==0)
				{
					Intent intent = new Intent(getApplicationContext(),ActivityEditStructure.class);
			    	// An id of -1 asks the editor for a new column. edit_column passes a real
			    	// column position instead.
			    	intent.putExtra("id",-1);
					startActivityForResult(intent,1); // - On Activity Result will be called after
				}
				else if (position==1)
				{
					Intent intent = new Intent(getApplicationContext(),ActivityData.class);
					startActivityForResult(intent,2); // - On Activity Result will be called after
				}
				else if (position==2)
				{
					redraw(1);
				}
			}
        });
			
		// pic breadcrumb actions
		TextView txt_struct_bread_host = findViewById(R.id.txt_struct_bread_host);
		// The host, database and table names are read from static fields of MysqlAdapter, so they
		// show whatever connection state was set before this screen opened.
		txt_struct_bread_host.setText(MysqlAdapter.host);
		txt_struct_bread_host.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        // Host and database breadcrumbs close this screen with two different codes,
		        // RESULT_FIRST_USER+1 for host and RESULT_FIRST_USER for database, so the caller
		        // can tell how far back to go.
		        setResult(RESULT_FIRST_USER+1);
		        finish();
			}
		});
		
		TextView txt_struct_bread_db = findViewById(R.id.txt_struct_bread_db);
		txt_struct_bread_db.setText(MysqlAdapter.database);
		txt_struct_bread_db.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        setResult(RESULT_FIRST_USER);
		        finish();
			}
		});
		
		TextView txt_struct_bread_table = findViewById(R.id.txt_struct_bread_table);
		txt_struct_bread_table.setText(MysqlAdapter.table);
		
		// prepare dynamic
		clearDynamic();
	}
	
	/**
	 * Installs an adapter with no tiles, so the list shows nothing until drawDynamic replaces it.
	 */
	public void clearDynamic()
	{
		// prepare dynamic
		ListView list_columns = findViewById(R.id.list_columns);
		GridAdapter list_columns_adapter = new GridAdapter(this);
        list_columns.setAdapter(list_columns_adapter);
	}
	
	/**
	 * Requires columns to be non-null, because columns.length is read unguarded. loadDynamicData
	 * returns true only in that case.
	 */
	public void drawDynamic()
	{
		ListView list_columns = findViewById(R.id.list_columns);
		GridAdapter list_columns_adapter = new GridAdapter(this);
        for (int i=0; i<columns.length; i++)
        {
        	String desc = "";
        	int color = R.color.pale_green;
        	// The second icon slot stays 0 (no icon) unless the column is a primary key.
        	int[] icons = {columns[i].getIconIdByType(),0};				
			// Example: type "int", Null "NO", key "PRIMARY", Default null and extra
			// "auto_increment" give the description INT / not NULL / PRIMARY / auto_increment on
			// separate lines, a green tile and the key icon.
			desc += columns[i].type.toUpperCase();
			if (columns[i].Null.compareToIgnoreCase("YES")==0) desc += "\n"+Language.get("can be NULL");
			else                                               desc += "\n"+Language.get("not NULL");
			if (columns[i].key.length()>0)
			{
				desc += "\n"+columns[i].key;
				if (columns[i].key.compareToIgnoreCase("PRIMARY")==0) {color = R.color.green; icons[1] = R.drawable.key;}
			}
			// A null Default is skipped, but an empty-string Default still adds a "Default:" line.
			if (columns[i].Default!=null) desc += "\n"+Language.get("Default")+": "+columns[i].Default;
			if (columns[i].extra.length()>0) desc += "\n"+columns[i].extra;
        	
        	list_columns_adapter.tyles.add(
        		new Tyle(color,R.layout.tyle_liconx22,
        		         columns[i].field,
        		         desc,
        		         icons		
        		));        	
        }
        
        // add indexes here also
        idx_sep_id = columns.length;
        // With 3 columns, the separator or "no indexes" tile lands at position 3, so the first
        // index is at position 4.
        if (indexes!=null && indexes.length>0)
        {
        	list_columns_adapter.tyles.add(
            	new Tyle(R.color.blue,R.layout.tyle_textsimple,Language.get("indexes"))        		
        	);
        	for (int i=0; i<indexes.length; i++)
	        {
	        	String desc = "";
	   			desc += Language.get("column")+": "+indexes[i].column;
	   			if (indexes[i].unique) desc += "\n"+Language.get("unique")+": "+Language.get("yes");
				else                   desc += "\n"+Language.get("unique")+": "+Language.get("no");
	        	list_columns_adapter.tyles.add(
	        		new Tyle(R.color.blue,R.layout.tyle_textsmall,
	        				 indexes[i].name,
	        				 desc,
	        				 0
	        		));        	
	        }        	
        }
        else
        {
        	// When there are no indexes, this tile takes the separator position, so it gets no
        	// context menu and no index positions follow it.
        	list_columns_adapter.tyles.add(
            	new Tyle(R.color.red,R.layout.tyle_textsmall,Language.get("table no indexes"))        		
        	);
        }
                
        list_columns.setOnCreateContextMenuListener(createContextMenu);
        list_columns.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// A plain tap opens the same context menu as a long press.
            	parent.showContextMenuForChild(view);
            }
        });
                
        list_columns.setAdapter(list_columns_adapter);
	}
	
	/**
	 * Fetches both arrays and returns true only if the column list exists and the thread was not
	 * interrupted. A missing table shows an error and finishes the screen instead. The interrupt
	 * checks stop an interrupted load from reporting anything.
	 */
	public boolean loadDynamicData(int param)
	{
		boolean success = false;
		
		columns = MysqlAdapter.ShowColumns();
		indexes = MysqlAdapter.ShowIndexes();
		
		if (!Thread.currentThread().isInterrupted())
		{
			if (columns==null)
			{
				if (!Thread.currentThread().isInterrupted()) ErrorMsgAndFinishAsync(Language.get("table does not exist"));
			}
			else
			{
				if (!Thread.currentThread().isInterrupted()) success = true;
			}
		}
		
		return success;
	}
	
	/**
	 * Here id is the column's list position, which matches its index in columns because column
	 * tiles come first.
	 */
	protected void edit_column(int id)
	{
		Intent intent = new Intent(getApplicationContext(),ActivityEditStructure.class);
    	intent.putExtra("id",id);
		startActivityForResult(intent,1); // - On Activity Result will be called after
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	    
	    // Index menus hold only a delete item, so any choice in this branch leads to the drop-key
	    // confirmation.
	    if (this.context_menu_is_for_index)
	    {
	    	// Converts a list position to an index number by skipping the columns and the
	    	// separator. With idx_sep_id 3, position 4 gives index 0.
	    	final int id = info.position-idx_sep_id-1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			this.context_menu_id = id;
			builder.setMessage(Language.get("are you sure delete key")+" "+indexes[this.context_menu_id].name+"?")
					.setCancelable(false)
				 	.setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() 
				 	{
				 		public void onClick(DialogInterface dialog, int id) 
				 	    {
				 	    	// The dialog callback reads the field rather than a captured value,
				 	    	// and resets it to -1 once the drop has been tried, whether it
				 	    	// succeeded or not.
				 	    	if (ActivityStructure.this.context_menu_id!=-1)
				 			{
				 	    		if (!MysqlAdapter.DropKey(indexes[ActivityStructure.this.context_menu_id].name))
				 				    ActivityStructure.this.ErrorMsg(MysqlAdapter.Error());
				 				else
				 				{
				 					Toast.makeText(getApplicationContext(),Language.get("key dropped"),Toast.LENGTH_SHORT).show();
				 	                redraw();
				 	    		}
				 				ActivityStructure.this.context_menu_id=-1;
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
			
	        return super.onContextItemSelected(item);
	    }
	    else
	    {
	    	// The menu items were added with their position in the menu as their order, so order 0
	    	// to 4 means edit, delete, primary, unique, index.
	    	if (item.getOrder()==0)
	    	{
	    		edit_column(info.position);
	    	}
	    	else if (item.getOrder()==1)
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			this.context_menu_id = info.position;
    			// Stores the column position for the dialog callback, which runs later, after the
    			// menu has closed.
    			builder.setMessage(Language.get("are you sure delete column")+" "+columns[this.context_menu_id].field+"?")
    					.setCancelable(false)
    				 	.setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() 
    				 	{
    				 		public void onClick(DialogInterface dialog, int id) 
    				 	    {
    				 	    	if (ActivityStructure.this.context_menu_id!=-1)
    				 			{
    				 	    		if (!MysqlAdapter.DropColumn(columns[ActivityStructure.this.context_menu_id].field))
    				 				    ActivityStructure.this.ErrorMsg(MysqlAdapter.Error());
    				 				else
    				 				{
    				 					Toast.makeText(getApplicationContext(),Language.get("column deleted"),Toast.LENGTH_SHORT).show();
    				 	                redraw();
    				 	    		}
    				 				ActivityStructure.this.context_menu_id=-1;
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
	    	else if (item.getOrder()==2)
	    	{
	    		// Repeats the check that disabled this item when the menu was built, so nothing is
	    		// added if the table already has a primary key.
	    		if (MysqlAdapter.table_primary.length()==0)
	    		{
		    		if (!MysqlAdapter.addIndex(columns[info.position].field,"PRIMARY"))
					    this.ErrorMsg(MysqlAdapter.Error());
					else
					{
						Toast.makeText(getApplicationContext(),Language.get("primary key created"),Toast.LENGTH_SHORT).show();
		                redraw();
		    		}
	    		}
	    	}
	    	else if (item.getOrder()==3)
	    	{
	    		if (!MysqlAdapter.addIndex(columns[info.position].field,"UNIQUE"))
				    this.ErrorMsg(MysqlAdapter.Error());
				else
				{
					Toast.makeText(getApplicationContext(),Language.get("unique index added"),Toast.LENGTH_SHORT).show();
	                redraw();
	    		}
	    	}
	    	else if (item.getOrder()==4)
	    	{
	    		// An empty kind string is passed for a plain, non-unique index.
	    		if (!MysqlAdapter.addIndex(columns[info.position].field,""))
				    this.ErrorMsg(MysqlAdapter.Error());
				else
				{
					Toast.makeText(getApplicationContext(),Language.get("index added"),Toast.LENGTH_SHORT).show();
	                redraw();
	    		}
	    	}
	    	
	        return super.onContextItemSelected(item);
	    }
    }
	
	/**
	 * Decides by list position: rows before idx_sep_id are columns, rows after it are indexes, and
	 * the separator row gets no menu.
	 */
	private final View.OnCreateContextMenuListener createContextMenu = new View.OnCreateContextMenuListener() 
	{
        public void onCreateContextMenu(ContextMenu menu, View tyle, 
                                        ContextMenu.ContextMenuInfo menuInfo) 
        {
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        	if (ActivityStructure.this.idx_sep_id!=info.position)
	        {
	        	if (info.position<ActivityStructure.this.idx_sep_id)
	        	{
	        		ActivityStructure.this.createContextMenuForColumn(menu,tyle, info);
	        	}
	        	else
	        	{
	        		ActivityStructure.this.createContextMenuForIndex(menu,tyle, info);
	        	}
	        }
        }
    };
    
	private void createContextMenuForColumn(ContextMenu menu, View tyle, AdapterView.AdapterContextMenuInfo info)
	{
		this.context_menu_is_for_index = false;
		
		String[] menuItems = {Language.get("edit"),Language.get("delete"),Language.get("primary"),Language.get("unique"),Language.get("index")};
	    menu.setHeaderTitle(columns[info.position].field);	    
	    
	    // Each item gets the tile's view id, and its order is its array position, which
	    // onContextItemSelected depends on.
	    for (int j = 0; j< menuItems.length; j++) 
        {
            MenuItem menuitem = menu.add(Menu.NONE, tyle.getId(), j, menuItems[j]);
            // TODO: check enabled, visible, ets...
            if (this.columns.length<2 && j==1) menuitem.setEnabled(false); // if it one column - then cant delete it
            if (MysqlAdapter.table_primary.length()>0 && j==2) menuitem.setEnabled(false); // if it already has primary - then cant create another one
        }
	}
	
	private void createContextMenuForIndex(ContextMenu menu, View tyle, AdapterView.AdapterContextMenuInfo info)
	{
		this.context_menu_is_for_index = true;
		
		String[] menuItems = {Language.get("delete")};
		// Uses the same position-to-index arithmetic as onContextItemSelected.
		final int idx_id = info.position-this.idx_sep_id-1;
	    menu.setHeaderTitle(indexes[idx_id].name);	    
	    
	    for (int j = 0; j< menuItems.length; j++) menu.add(Menu.NONE, tyle.getId(), j, menuItems[j]);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
        menu.add(Menu.NONE, OPTIONS_NEW_COLUMN , OPTIONS_NEW_COLUMN , Language.get("new column"));
        menu.add(Menu.NONE, OPTIONS_EMPTY_TABLE, OPTIONS_EMPTY_TABLE, Language.get("empty table"));
        menu.add(Menu.NONE, OPTIONS_DATA       , OPTIONS_DATA       , Language.get("data"));
        menu.add(Menu.NONE, OPTIONS_REFRESH    , OPTIONS_REFRESH    , Language.get("refresh"));
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId()==OPTIONS_NEW_COLUMN)
		{
			Intent intent = new Intent(getApplicationContext(),ActivityEditStructure.class);
	    	intent.putExtra("id",-1);
			startActivityForResult(intent,1); // - On Activity Result will be called after
		}
		else if (item.getItemId()==OPTIONS_EMPTY_TABLE)
		{	
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Language.get("are you sure empty table")+" "+MysqlAdapter.table+"?")
					.setCancelable(false)
				 	.setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() 
				 	{
				 		public void onClick(DialogInterface dialog, int id) 
				 	    {
				        	if (!MysqlAdapter.TruncateTable())
							    ErrorMsg(MysqlAdapter.Error());
							else
							{
								Toast.makeText(getApplicationContext(),Language.get("table truncated"),Toast.LENGTH_SHORT).show();
				                redraw();
				    		}
				    	}})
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
		else if (item.getItemId()==OPTIONS_DATA)
		{
			Intent intent = new Intent(getApplicationContext(),ActivityData.class);
			startActivityForResult(intent,2); // - On Activity Result will be called after			
		}
		else if (item.getItemId()==OPTIONS_REFRESH)
		{
			redraw();
		}
		
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Request 1 returns from the column editor. Request 2 returns from the data screen, and there
	 * a breadcrumb code such as RESULT_FIRST_USER+1 (host) is passed up unchanged so the screens
	 * close in a chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
    	
	    // A breadcrumb's code from the data screen (request 2) closes this screen with the same
	    // code; other results, such as a save in the column form, reload it.
	    if (requestCode == 2 && resultCode >= RESULT_FIRST_USER) {
	    	setResult(resultCode);
	    	finish();
	    } else
	    	redraw(resultCode);
	}
	
	// Button call-backs
	public void onBackPressed() 
	{
        // RESULT_CANCELED is 0, below RESULT_FIRST_USER, so Back is never confused with a
        // breadcrumb code.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
