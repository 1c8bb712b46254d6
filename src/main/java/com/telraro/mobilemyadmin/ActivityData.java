/*
 * Shows either a browsed MySQL table or the result of a custom query as a table on screen, with
 * paging, sorting by column and row edit, delete and insert. The data source and context live in
 * MysqlAdapter's static fields: a non-empty view means custom-query mode, and table, database and
 * host feed the breadcrumbs. loadDynamicData fetches columns and one page of rows using the paging
 * and sort fields, and drawDynamic turns them into header and data rows. Taps, menus and dialogs
 * change page, perpage or the sort and then call redraw(RESULT_FIRST_USER). Edits and inserts open
 * ActivityEditData with a WHERE clause built by unique_row_clause, and the result code that comes
 * back goes to redraw.
 */
package com.telraro.mobilemyadmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ActivityData extends TelraroActivity
{
	/**
	 * Zero-based page index; the label and the goto dialog show it as page + 1.
	 */
	protected int        page       = 0;
	protected int        perpage    = 15;
	/**
	 * Set from MysqlAdapter.NumOfRows() in table mode; total_pages is the ceiling of total_rows /
	 * perpage.
	 */
	protected int        total_rows = 0;
	protected int        total_pages= 0;
	/**
	 * Index into columns of the sort column, or -1 when no ORDER BY is added.
	 */
	protected int        sort_row_id= -1;
	protected final int  SORT_NONE  = 0;
	protected final int  SORT_ASC   = 1;
	protected final int  SORT_DESC  = 2;
	protected int        sort_dir   = SORT_NONE;
	protected TableColumn[] columns  = null;
	protected TableDataRow[] rows    = null;
	/**
	 * True only between onCreate receiving rows from the previous activity and the first
	 * loadDynamicData, which then skips re-running the query.
	 */
	protected boolean rows_from_previous_act = false;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		Intent intent = this.getIntent();
		// A custom_query_data extra of 1 takes the columns and rows that the previous activity
		// left in MysqlAdapter, and clears data_rows so that a later start does not pick them up
		// again. Any other value resets view to empty, which selects table mode.
		if (intent.getIntExtra("custom_query_data", 0) == 1) {
			columns = MysqlAdapter.columns;
			rows = MysqlAdapter.data_rows;
			MysqlAdapter.data_rows = null;
			rows_from_previous_act = true;
		} else {
			MysqlAdapter.view = "";
			rows_from_previous_act = false;
		}

		// The data source is chosen before super.onCreate, so any of this class's overrides that
		// it triggers already see it.
		super.onCreate(icicle);
	}
	
	/**
	 * Cycles a column through ascending, descending and unsorted. Tapping a different column
	 * starts it at ascending. For example, three taps on column 2 give ASC, then DESC, then
	 * sort_row_id -1.
	 */
	private void setSort(int column_id) {
		if (sort_row_id == column_id) {
			if (sort_dir == SORT_ASC) {
				sort_dir = SORT_DESC;
			} else {
				sort_row_id = -1;
				sort_dir = SORT_NONE;
			}
		} else {
			sort_row_id = column_id;
			sort_dir = SORT_ASC;
		}
	}
	
	@Override
	public void drawStatic()
	{
		setContentView(R.layout.dataview);
		TextView txt_dataview_bread_host = findViewById(R.id.txt_dataview_bread_host);
		txt_dataview_bread_host.setText(MysqlAdapter.host);
		txt_dataview_bread_host.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   // The host breadcrumb returns RESULT_FIRST_USER + 1 and the database one
				   // returns RESULT_FIRST_USER, so the caller can tell how far back the user went.
				   setResult(RESULT_FIRST_USER + 1);
			       finish();
			   }
			});
		
		TextView txt_dataview_bread_db = findViewById(R.id.txt_dataview_bread_db);
		// The database breadcrumb appears only in table mode.
		if (MysqlAdapter.view.length() == 0) {
			txt_dataview_bread_db.setText(MysqlAdapter.database);
			txt_dataview_bread_db.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   setResult(RESULT_FIRST_USER);
				       finish();
				   }
				});
		} else
			txt_dataview_bread_db.setVisibility(View.GONE);
		
		TextView txt_dataview_bread_table = findViewById(R.id.txt_dataview_bread_table);
		if (MysqlAdapter.table.length() > 0)
			txt_dataview_bread_table.setText(MysqlAdapter.table);
		else
			txt_dataview_bread_table.setVisibility(View.GONE);

		// Every static draw starts with an empty table and a hidden paging bar.
		clearDynamic();
	}
	
	@Override
	public void clearDynamic() {
		final TableLayout tl = findViewById(R.id.myTableLayout);
		tl.removeAllViews();
		findViewById(R.id.ll_dataview_paging).setVisibility(View.GONE);
	}

	@Override
	public void drawDynamic()
	{
		final TableLayout tl = findViewById(R.id.myTableLayout);
		
		if (MysqlAdapter.view.length() > 0) {
			findViewById(R.id.ll_dataview_paging).setVisibility(View.GONE);
		}
		else {
			TextView lbl_info = findViewById(R.id.lbl_info);
			String lbl_info_text = Language.get("rows") + " ";
			// Builds the label as first and last row numbers. For example, page 1 at 15 per page
			// with 20 rows gives 16 and min(30, 20) = 20, so it reads "rows 16 - 20 (total: 20)".
			lbl_info_text += String.valueOf(page * perpage + 1) + " - ";
			int lbl_info_max_row = page * perpage + perpage;
			if(lbl_info_max_row > total_rows)
				lbl_info_max_row = total_rows;
			lbl_info_text += String.valueOf(lbl_info_max_row) + " (";
			lbl_info_text += Language.get("total") + ": ";
			lbl_info_text += String.valueOf(total_rows) + ")";
			lbl_info.setText(lbl_info_text);
			findViewById(R.id.ll_dataview_paging).setVisibility(View.VISIBLE);
		}
		// With an action bar the menu is prepared only when invalidated, so the page's items update.
		invalidateOptionsMenu();

		TextView txt_dataview_page_prev = findViewById(R.id.txt_dataview_page_prev);
		Language.translateTextView(txt_dataview_page_prev);
		// On the first page the previous link gets no listeners and is greyed. The click handler
		// repeats the check on page when the click happens.
		if(page != 0) {
			txt_dataview_page_prev.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   if(page != 0) {
						   page--;
						   redraw(RESULT_FIRST_USER);
						   v.setBackgroundResource(R.color.hover);
					   }
				   }
			});
			// Only gives the hover background as press feedback. Returning false lets the click
			// listener still receive the tap.
			txt_dataview_page_prev.setOnTouchListener(new View.OnTouchListener() {
				   public boolean onTouch(View v, MotionEvent me) {
					   if(page != 0) {
						   v.setBackgroundResource(R.color.hover);
					   }
				       return false;
				   }
			});
		} else {
			txt_dataview_page_prev.setBackgroundResource(R.color.hover);
			txt_dataview_page_prev.setTextColor(this.getResources().getColor(R.color.inactive_text));
		}
			
		TextView txt_dataview_page_next = findViewById(R.id.txt_dataview_page_next);
		Language.translateTextView(txt_dataview_page_next);
		// Next is live while a later page exists. For example, with total_pages 3 that means pages
		// 0 and 1.
		if(page < total_pages - 1) {
			txt_dataview_page_next.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   if(page < total_pages - 1) {
						   v.setBackgroundResource(R.color.hover);
						   page++;
						   redraw(RESULT_FIRST_USER);
					   }
				   }
			});
			txt_dataview_page_next.setOnTouchListener(new View.OnTouchListener() {
				   public boolean onTouch(View v, MotionEvent me) {
					   if(page < total_pages - 1) {
						   v.setBackgroundResource(R.color.hover);
					   }
				       return false;
				   }
			});
		} else {
			txt_dataview_page_next.setBackgroundResource(R.color.hover);
			txt_dataview_page_next.setTextColor(this.getResources().getColor(R.color.inactive_text));
		}

		// With nothing loaded, drawing stops after the paging bar, so no header or rows are shown.
		if (rows == null || columns == null) return;
		
		String[] cols = new String[columns.length];
		for (int i=0; i<columns.length; i++) {
			cols[i] = columns[i].field;
		}
		TableRow header = TableTools.tableHeaderRow(tl, cols, this);
		// Sorting is offered only in table mode, because loadDynamicData adds ORDER BY only to the
		// table SELECT.
		if (MysqlAdapter.view.length() == 0) {
			// The header's first cell is the "id" cell, so column i is cell i + 1.
			for (int i=0; i<columns.length; i++) {
				final int column_id = i;
				header.getChildAt(i + 1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setSort(column_id);
						redraw(RESULT_FIRST_USER);
					}
				});
			}
		}
		
		for (int i=0; i<rows.length; i++) {
			// NULL cells show as the text NULL in a copy, so unique_row_clause still sees null.
			String[] values = rows[i].values.clone();
			for (int v=0; v<values.length;v++) {
				if (values[v] == null) values[v] = "NULL";
			}
			// The row's view id is its index in rows. The context menu and onContextItemSelected
			// use this id to find the row again.
			TableRow row = TableTools.tableDataRow(tl, values, this);
			row.setId(i);
			
			// Edit and delete need a known table, so results that have no table get no row
			// actions.
			if (MysqlAdapter.table.length() > 0) {
				row.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View view,
							ContextMenu.ContextMenuInfo menuInfo) {
						String[] menuItems = { Language.get("edit"), Language.get("delete") };
						menu.setHeaderTitle(Language.get("row actions"));
						for (int i = 0; i<menuItems.length; i++) {
							// Each item carries the row index as its id and its position as order:
							// 0 is edit and 1 is delete, which onContextItemSelected relies on.
							menu.add(Menu.NONE, view.getId(), i, menuItems[i]);
						}
					}
				});
				
				// A plain tap opens the same context menu as a long press.
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.showContextMenu();
					}
				});
			}
			
			tl.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT, 1f));
		}
		
	}
	
	@Override
	public boolean loadDynamicData(int param)
	{

		// In view mode the custom query runs again on every load, except the first one after rows
		// were handed over. On an error the message is shown and the activity finishes.
		if (MysqlAdapter.view.length() > 0) {
			if (!rows_from_previous_act) {
				rows = MysqlAdapter.userQuery(MysqlAdapter.view);
				if(MysqlAdapter.Error().length() > 0) {
					ErrorMsgAndFinishAsync(MysqlAdapter.Error());
					return false;
				}
			}
			// Cleared so that refresh and later redraws run the query again.
			rows_from_previous_act = false;
		} else {
			// Columns are reloaded on every load in table mode. An error is reported, and a null
			// result without an error simply finishes the activity.
			columns = MysqlAdapter.ShowColumns();
			if (MysqlAdapter.Error().length() > 0)
				ErrorMsgAndFinishAsync(MysqlAdapter.Error());
			else if(columns == null) {
				finish();
				return false;
			}
			else {
				// MySQL LIMIT offset, count. For example, page 2 at 15 per page gives "30, 15".
				String limit = String.valueOf(page * perpage) + ", " + String.valueOf(perpage);
				String orderby = "";
				if (sort_row_id != -1) {
					// Backticks inside the column name are doubled so that the name stays one
					// quoted identifier.
					orderby = "`" + columns[sort_row_id].field.replace("`", "``") + "` ";
					if (sort_dir == SORT_DESC) orderby += "DESC";
					else orderby += "ASC";
				}
				// Selects without a WHERE clause or arguments, with the current order and limit.
				rows = MysqlAdapter.SelectRows("", new String[0], orderby, limit);
				if(MysqlAdapter.Error().length() > 0) // error
					ErrorMsgAndFinishAsync(MysqlAdapter.Error());
				
				// A null result means the offset is past the last row, for example after deletes
				// or a changed perpage. The query is then repeated from the first page with only a
				// row count.
				if (rows == null) { // end of data, go back to first page
					rows = MysqlAdapter.SelectRows("", new String[0], orderby, String.valueOf(perpage));
					if(MysqlAdapter.Error().length() > 0) // error
						ErrorMsgAndFinishAsync(MysqlAdapter.Error());
					if (rows != null) {
						ErrorMsg(Language.get("end of data, returned to first page"));
						page = 0;
					}
					else //empty table
					{
						// Still no rows means the table is empty. Yes opens the editor for a new
						// row, and No closes this activity.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(Language.get("table is empty. insert row") + "?")
						       .setCancelable(false)
						       .setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                ActivityData.this.edit_row(-1, true);
						           }
						       })
						       .setNegativeButton(Language.get("no"), new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	    dialog.dismiss();
						                ActivityData.this.finish();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
			// Ceiling division. For example, 31 rows at 15 per page give 2, plus 1 for the
			// remainder, so 3 pages; 0 rows give 0 pages.
			total_rows = MysqlAdapter.NumOfRows();
			total_pages = total_rows / perpage;
			if(total_rows % perpage != 0)
				total_pages++;
		}
		return true;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
	    // TableTools.orientation is updated before the redraw, so the table is rebuilt for the new
	    // orientation.
	    TableTools.orientation = newConfig.orientation;
	    redraw(RESULT_FIRST_USER);
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The item id is the row index set by row.setId in drawDynamic.
    	if (rows[item.getItemId()] != null) {
    		if (item.getOrder() == 0) { // edit
    			edit_row(item.getItemId());
    		} else if (item.getOrder() == 1) { // delete
    			List<String> values = new ArrayList<String>();
    			// Builds the row's WHERE clause with its values as bound parameters. A failed
    			// delete shows the adapter error, and a successful one reloads the page.
    			String where = unique_row_clause(rows[item.getItemId()], values);
    			if (!MysqlAdapter.DeleteRow(where, values.toArray(new String[0])))
    				ErrorMsg(MysqlAdapter.Error());
    			else
    				redraw(RESULT_FIRST_USER);
    		}
    	}
    	return super.onContextItemSelected(item);
    }
    
    /**
     * Matches on the index column when it is among the loaded columns, and otherwise ANDs a
     * match for every column. Each value is a ? placeholder whose value is added to values, and
     * the NULL-safe <=> also matches a NULL cell. Returns null on an adapter error or when the
     * index column is not in columns.
     */
    private String unique_row_clause(TableDataRow row, List<String> values) { // builds a WHERE clause for identifying a unique row for EDIT or DELETE row
    	TableIndex index = MysqlAdapter.getTableIndex();
		if (MysqlAdapter.Error().length() > 0) {
			ErrorMsg(MysqlAdapter.Error());
			return null;
		}
		String where = "";
		if (index != null) {
	    	// The index column is found case-insensitively among the loaded columns to learn which
	    	// position of row.values holds its value.
	    	int index_i = -1;
	    	for (int i=0; i<columns.length; i++) {
	    		if (index.column.equalsIgnoreCase(columns[i].field)) {
	    			index_i = i;
	    			break;
	    		}
	    	}
	    	if (index_i == -1)
	    		return null;
	    	where = "`" + index.column.replace("`", "``") + "` <=> ? ";
	    	values.add(row.values[index_i]);
		} else {
			// Without an index every column must match. For example, columns a and b give "`a` <=>
			// ?  AND `b` <=> ? " with two values.
			for (int i=0; i<columns.length; i++) {
				where += "`" + columns[i].field.replace("`", "``") + "` <=> ? ";
				values.add(row.values[i]);
				if (i < columns.length - 1) where += " AND ";
			}
		}
		return where;
    }
    
    protected void edit_row(int id) { // opens the row edit for existing row
    	edit_row(id, false);
    }
    /**
     * as_new tells the editor whether to insert or update. A negative id sends no where extras,
     * which is how inserts are opened.
     */
    protected void edit_row(int id, boolean as_new) { // opens the row edit for an existing or new row
		Intent intent = new Intent(getApplicationContext(), ActivityEditData.class);
		intent.putExtra("as_new", as_new);
		if (id >= 0) { // edit existing row
			List<String> values = new ArrayList<String>();
			intent.putExtra("where", unique_row_clause(rows[id], values));
			intent.putExtra("where_values", values.toArray(new String[0]));
		}
		// The editor's result comes back through onActivityResult, which redraws this view.
		this.startActivityForResult(intent, 1);
    }
    
    /**
     * Each constant serves as both the menu item id and its order.
     */
    protected final int OPTIONS_PREVIOUS = 0;
    protected final int OPTIONS_NEXT = 1;
    protected final int OPTIONS_LAST = 2;
    protected final int OPTIONS_PAGE = 3;
    protected final int OPTIONS_PERPAGE = 4;
    protected final int OPTIONS_REFRESH = 5;
    protected final int OPTIONS_INSERT = 6;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// Paging items go in the system category and refresh and insert in the secondary one, so
		// their displayed order differs from their ids.
		menu.add(Menu.CATEGORY_SYSTEM,OPTIONS_PAGE,OPTIONS_PAGE,Language.get("goto"));

		menu.add(Menu.CATEGORY_SYSTEM,OPTIONS_PREVIOUS,OPTIONS_PREVIOUS,Language.get("previous"));
		menu.add(Menu.CATEGORY_SYSTEM,OPTIONS_NEXT,OPTIONS_NEXT,Language.get("next"));
		menu.add(Menu.CATEGORY_SYSTEM,OPTIONS_LAST,OPTIONS_LAST,Language.get("last"));
		
		menu.add(Menu.CATEGORY_SYSTEM,OPTIONS_PERPAGE,OPTIONS_PERPAGE,Language.get("perpage"));
		
        menu.add(Menu.CATEGORY_SECONDARY,OPTIONS_REFRESH,OPTIONS_REFRESH,Language.get("refresh"));

        menu.add(Menu.CATEGORY_SECONDARY,OPTIONS_INSERT,OPTIONS_INSERT,Language.get("insert"));
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// Items are found by id: the menu orders them by category, so positions differ from ids.
		menu.findItem(OPTIONS_PREVIOUS).setEnabled(page != 0);
		menu.findItem(OPTIONS_NEXT).setEnabled(page != total_pages - 1);
		menu.findItem(OPTIONS_LAST).setEnabled(page != total_pages - 1);
		
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if(item.getItemId() == OPTIONS_REFRESH) {
			redraw(RESULT_FIRST_USER);
		} else if(item.getItemId() == OPTIONS_PAGE) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(Language.get("goto page"));
	        alert.setMessage(Language.get("total pages") + ": " + String.valueOf(total_pages));
	
	        // The input accepts 1 to total_pages and at most 5 digits, and shows the 1-based page.
	        // Entering 3 sets page to 2.
	        final EditTextNumeric input = new EditTextNumeric(this);
	        input.setMaxLength(5);
	        input.setMaxValue(total_pages);
	        input.setMinValue(1);
	        input.setSingleLine(true);
	        input.setText(String.valueOf(page+1));
	        input.selectAll();
	        alert.setView(input);
	
	        alert.setPositiveButton(Language.get("ok"), new DialogInterface.OnClickListener() {
	        	  public void onClick(DialogInterface dialog, int whichButton) {
		              if (input.getText() != null && input.getText().length() > 0) {
		                 // A value of 0 is refused with a toast, and page is left unchanged.
		                 if(input.getValue() == 0) {
		            		Toast.makeText(getApplicationContext(), Language.get("invalid page number"), Toast.LENGTH_LONG).show();
		                 } else {
			            	page = input.getValue() - 1;
			                redraw(RESULT_FIRST_USER);
		                 }
		            }
	        	  }
	        });

	        alert.setNegativeButton(Language.get("cancel"), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {}
	        });
	
	        alert.show();
		} else if(item.getItemId() == OPTIONS_PREVIOUS) {
			if(page != 0) {
				page--;
				redraw(RESULT_FIRST_USER);
			}
		} else if(item.getItemId() == OPTIONS_NEXT) {
			if(page < total_pages - 1){
				page++;
				redraw(RESULT_FIRST_USER);
			}
		} else if(item.getItemId() == OPTIONS_LAST) {
			if(page < total_pages){
				// Jumps to the zero-based last page.
				page = total_pages - 1;
				redraw(RESULT_FIRST_USER);
			}
        } else if(item.getItemId() == OPTIONS_PERPAGE) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(Language.get("rows per page"));
            alert.setMessage(Language.get("enter new limit") + ": " + String.valueOf(perpage));

            final EditTextNumeric input = new EditTextNumeric(this);
            // Only a lower bound of 1 is set, so any positive count is accepted.
            input.setMinValue(1);
            input.setSingleLine(true);
            input.setText(String.valueOf(perpage));
            input.selectAll();
            alert.setView(input);

            alert.setPositiveButton(Language.get("ok"), new DialogInterface.OnClickListener() {
            	  public void onClick(DialogInterface dialog, int whichButton) {
                  if (input.getText() != null && input.getText().length() > 0) {
                     if(input.getValue() <= 0) {
                    		Toast.makeText(getApplicationContext(), Language.get("invalid number"), Toast.LENGTH_LONG).show();
                     } else {
	                     // Entering the current value only shows a toast and skips the reload.
	                     if(input.getValue() == perpage) {
	                    	 Toast.makeText(getApplicationContext(), Language.get("no change"), Toast.LENGTH_LONG).show();
	                     } else {
		                     int pp = input.getValue();	                    	 
		                     // Keeps the first visible row on screen after the change: page 2 at
		                     // 15 per page starts at offset 30, and 30 / 10 = 3 shows rows 31 to
		                     // 40 at 10 per page.
		                     page = page * perpage / pp;
		                     perpage = pp;
		                     redraw(RESULT_FIRST_USER);
	                     }
                     }
                }
            	  }
            });

            alert.setNegativeButton(Language.get("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            alert.show();
        } else if(item.getItemId() == OPTIONS_INSERT) {
        	// Same insert path as the empty-table dialog.
        	edit_row(-1, true);
        }		
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);

          // The child's result code is passed on unchanged, so it decides how redraw proceeds.
          redraw(resultCode);
    }
}
