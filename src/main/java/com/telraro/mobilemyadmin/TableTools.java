/*
 * Builds TableLayout rows of styled TextViews for showing table data. tableHeaderRow adds a header
 * row to the layout and restarts numbering. tableDataRow builds a numbered, striped data row and
 * returns it without adding it, so the caller must add it. row_pos and orientation are static and
 * shared by every caller, so orientation must be set before cells are built, and one table is
 * numbered at a time.
 */
package com.telraro.mobilemyadmin;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TableTools {
	/**
	 * The number of the next data row, shown in its leading cell. Odd values use cell_shape_odd,
	 * even values cell_shape_even. It increases once per tableDataRow call, and tableHeaderRow
	 * starts it again at 1.
	 */
	public static int row_pos = 1;
	/**
	 * Chooses cell padding and height in tableData: landscape cells are 40 high, others 50.
	 */
	public static int orientation = Configuration.ORIENTATION_PORTRAIT; // as Configuration.orientation
	
	
	public static TextView tableHeader(String data, Context context) {
		TextView th = new TextView(context);
		th.setText(data);
		th.setTextSize(16);
        th.setTypeface(Typeface.SERIF,Typeface.BOLD);
        th.setGravity(Gravity.CENTER);
        
        th.setPadding(8, 2, 8, 2);
        th.setBackgroundResource(R.color.pale_green);
        
		return th;
	}
	public static TextView tableData(String data, Context context){
		return tableData(data, context, 20);
	}
	/**
	 * Cuts data to limit characters when limit is positive; the two-argument form uses 20, so a
	 * 25-character value shows its first 20.
	 */
	public static TextView tableData(String data, Context context, int limit) {
		TextView td = new TextView(context);
		
		if(limit > 0 && data.length() > limit)
			data = data.substring(0, limit);
		
		
		td.setText(data);
		td.setTextSize(15);
        td.setGravity(Gravity.CENTER);
        
        if(orientation==Configuration.ORIENTATION_LANDSCAPE){
        	td.setPadding(1, 5, 1, 4);
        	td.setHeight(40);
        }
        else{
        	td.setPadding(5, 0, 4, 0);
        	td.setHeight(50);
        }

        // Reads the current row_pos, so every cell in a row, including the number cell, gets the
        // same stripe.
        if (row_pos % 2 != 0) {
        	td.setBackgroundResource(R.drawable.cell_shape_odd);
        } else {
        	td.setBackgroundResource(R.drawable.cell_shape_even);
        }					
		
		return td;
	}	

	public static TableRow tableHeaderRow(TableLayout tl, String[] cols, Context context){
		return tableHeaderRow(tl, cols, context, Gravity.CENTER);
	}

	public static TableRow tableHeaderRow(TableLayout tl, String[] cols, Context context, int gravity){
		TableRow tr = new TableRow(context);
		tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT, 1.0f));
		tr.setGravity(gravity);
		// Restarts numbering so the first data row after a header is numbered 1 and gets the odd
		// shape.
		row_pos = 1;
		// Adds a leading header column to match the number cell that begins each data row.
		tr.addView(tableHeader(Language.get("id"), context)); // #
		for(int i=0; i<cols.length; i++){
			TextView lbl = tableHeader(cols[i], context);
			tr.addView(lbl);
		}
		tl.addView(tr,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1.0f));
		return tr;
	}
	
	public static TableRow tableDataRow(TableLayout tl, String[] cols, Context context){
		return tableDataRow(tl, cols, context, Gravity.CENTER);
	}
	public static TableRow tableDataRow(TableLayout tl, String[] cols, Context context, int gravity){
		TableRow row = new TableRow(context);
		row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT, 1.0f));
		row.setGravity(gravity);
		// The leading cell shows the row's number in the table.
		row.addView(tableData(String.valueOf(row_pos), context)); // #
		
		boolean will_be_italic = false;
		
		for(int i=0; i<cols.length; i++){
			// Null values add no cell, so such a row has fewer cells than its header.
			if(null==cols[i]){
			}
			else if(cols[i].equalsIgnoreCase("==**italic**=="))
				will_be_italic = true;
			else{
				if(will_be_italic){
					TextView td = tableData(cols[i], context);
					td.setTypeface(Typeface.SERIF,Typeface.ITALIC);
					will_be_italic = false;
					row.addView(td);
				}
				else
					row.addView(tableData(cols[i], context));
			}
		}
		// Advanced after the row is built, so all its cells share one number and stripe.
		row_pos++;
		return row;
	}

}
