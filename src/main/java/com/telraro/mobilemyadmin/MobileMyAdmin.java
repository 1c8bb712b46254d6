/*
 * Main screen, which lists the saved database connections and opens the other screens. onCreate
 * loads settings, connections and language before it builds the layout, shows or hides the ad, and
 * adds the new-connection and settings tiles. redraw then fills the connection list. Tapping or
 * long-pressing a connection opens a connect, edit or delete menu. The item-click, menu-creation,
 * menu-selection and menu-closed handlers share selected_connection and selected_connection_view,
 * which record the chosen row and let its highlight be reset. Child screens start with
 * startActivityForResult, and each return rebuilds the list.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MobileMyAdmin extends Activity {
	private int selected_connection = 0;
	private View selected_connection_view = null;
	
	public void onBackPressed(){
		ConnectionManager.Save();
		super.onBackPressed();
	}
	
	public void onCreate(Bundle savedInstanceState) {		
		// Runs before the Settings.getInt call below, which reads the stored language choice.
		Settings.Settings(this);
		ConnectionManager.Load();

		Language.Language();
		Language.load(Settings.getInt("Language"));
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		
		// Show/hide ads
		if(!Globals.PAID_VERSION){
			AdView adView = this.findViewById(R.id.adViewG);
			
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {			
			AdView adView = this.findViewById(R.id.adViewG);
			adView.setVisibility(View.GONE);
		}

		GridView grid_top = findViewById(R.id.grid_top);
		GridAdapter grid_top_adapter = new GridAdapter(this);
		grid_top_adapter.tyles.add(new Tyle(R.color.green, Language.get("new_connection"), R.drawable.plus));
		grid_top_adapter.tyles.add(new Tyle(R.color.blue, Language.get("settings"), R.drawable.settings));
		grid_top.setAdapter(grid_top_adapter);
		grid_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		if(position==0){
        			// Add Connection
            		try {
                		Intent newAct = new Intent( getApplicationContext(), ActivityEditConnection.class );
        				// Passes -1 here, where the Edit menu item passes the row's list position.
        				newAct.putExtra("edit_id", -1);
            			// The request code is 1 for every child screen; onActivityResult ignores
            			// codes and results and always redraws.
            			startActivityForResult(newAct, 1);
            		} catch ( Exception e ) {
            			e.getMessage();
            		}
        		} else if(position==1){
        			// Settings
            		Intent newAct = new Intent( getApplicationContext(), ActivitySettings.class );
        			startActivityForResult(newAct, 1);
        		} else if(position==2){
        			// Exit
        			ConnectionManager.Save();
        			finish();
        		}
        	}
		});
		
		// The list is drawn only when authentication succeeds; otherwise the activity closes
		// straight after the tiles are built.
		if(!Authentication.authenticate(this)){
			finish();
		} else {
			redraw();
		}
	}

	// Resets the current active context menu
	public void onContextMenuClosed(Menu menu){
		// Puts the highlighted row back to blue when the menu is dismissed without a choice.
		if(selected_connection_view!=null){
			selected_connection_view.setBackgroundResource(R.color.blue);
			selected_connection_view = null;
		}
		super.onContextMenuClosed(menu);
	}

	/**
	 * Held in a field because the confirm dialog's Yes handler runs after this method has
	 * returned; it is set back to -1 after the delete.
	 */
	protected int context_menu_to_delete = -1; // The connection id in the context menu
	public boolean onContextItemSelected(MenuItem item) {
		  final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		  
			if(selected_connection_view!=null){
				selected_connection_view.setBackgroundResource(R.color.blue);
				selected_connection_view = null;
			}

		  // Item ids 0, 1 and 2 come from the loop index in onCreateContextMenu, in connect, edit,
		  // delete order.
		  if(item.getItemId() == 0){ // Connect
			  // Reads the position recorded by the click or menu-creation handler rather than
			  // info.position, then sets it back to 0.
			  ConnectionEntry ce = ConnectionManager.GetConnection(selected_connection);
			  selected_connection = 0;
			  if(ce!=null){
				  MysqlAdapter.setConnection(ce);
				  Intent intent = new Intent(getApplicationContext(), ActivityDatabases.class);
				  
				  // Connection has any database. Redirect to it.
				  if(MysqlAdapter.database.length() > 0)
					  intent.putExtra("goto_db", ce.database);
					  
				  startActivityForResult(intent, 1);
			  }
		  } else if(item.getItemId() == 1){ // Edit
      		Intent newAct = new Intent( getApplicationContext(), ActivityEditConnection.class );
      		newAct.putExtra("edit_id", info.position);
			startActivityForResult(newAct, 1);			  
		  } else if(item.getItemId() == 2){ // Delete
			  // Show confirm
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  context_menu_to_delete = info.position;
				// Not cancelable, so only Yes or No closes the dialog; Yes deletes and rebuilds
				// the list.
				builder.setMessage(Language.get("are you sure delete connection"))
						   .setCancelable(false)
						   .setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   ConnectionManager.Delete(context_menu_to_delete);
								   context_menu_to_delete = -1;
								   redraw();
							   }
						   })
					   .setNegativeButton(Language.get("no"), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
								   dialog.cancel();
						   }
					   });
					AlertDialog alert = builder.create();
					alert.show();
		  }
		  // Reports every item as handled.
		  return true;
	}	
	
	/**
	 * Saves connections before finishing and then ends the whole process.
	 */
	public void Exit(){
		ConnectionManager.Save();
		finish();
		System.exit(0);
	}
	
	/**
	 * Rebuilds the connection list from ConnectionManager. With no connections it empties the list
	 * and hides the heading.
	 */
	private void redraw(){
		// Both values are read once; the loop reads conns[i] for i below conn_c, so the array must
		// hold at least that many entries.
		final int conn_c = ConnectionManager.GetConnectionCount();
		final ConnectionEntry[] conns = ConnectionManager.GetConnections(); 
		
		if(conn_c>0){
			ListView grid_connections = findViewById(R.id.grid_connections);
			GridAdapter grid_connections_adapter = new GridAdapter(this);
			for(int i=0; i<conn_c; i++)
				grid_connections_adapter.tyles.add(new Tyle(R.color.blue, R.layout.tyle_text, conns[i].title));
			grid_connections.setAdapter(grid_connections_adapter);
			grid_connections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap opens the same menu as a long press, then colors the row with the
					// hover color and records its position and view for the handlers that reset
					// it.
					ConnectionManager.GetConnection(position);
					parent.showContextMenuForChild(view);
					view.setBackgroundResource(R.color.hover);
					selected_connection = position;
					selected_connection_view = view;
				}
			});
			grid_connections.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener(){
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					// A position with no stored connection gets no header and no items.
					ConnectionEntry conn = ConnectionManager.GetConnection(info.position);
					if(conn!=null){
						menu.setHeaderTitle(conn.title);
						String[] menuItems = {Language.get("connect"), Language.get("edit"), Language.get("delete")};
						for (int i = 0; i<menuItems.length; i++) {
							// Uses i as both item id and order, which onContextItemSelected
							// matches against.
							menu.add(Menu.NONE, i, i, menuItems[i]);
						}
						// A long press records the row here as well, so both paths reach the same
						// selection state.
						info.targetView.setBackgroundResource(R.color.blue);
						selected_connection = info.position;
						selected_connection_view = info.targetView;
					}
				}
			});
			Language.translateTextView(findViewById(R.id.txt_connections));							
			findViewById(R.id.txt_connections).setVisibility( View.VISIBLE );
		} else {
			((ListView)findViewById(R.id.grid_connections)).setAdapter(new GridAdapter(this));
			findViewById(R.id.txt_connections).setVisibility( View.INVISIBLE );
		}
		
	}
	
	// ---------------------------------------------------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes any connection opened by the child screen and rebuilds the list, since
		// connections may have been added, edited or deleted.
		MysqlAdapter.Close();
		redraw();
	}

	@SuppressWarnings("unused")
	private void ErrorMsg( String msg ){
		// Shows msg in a dialog that only the OK button closes.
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
	
}
