/*
 * Supplies grid cells from the public tyles list. getView builds each cell from the entry at the
 * given position: it inflates that entry's style layout and fills in the background, text,
 * subtext, main icon and sub icon. Callers fill tyles directly, and each call reads it afresh.
 */
package com.telraro.mobilemyadmin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter
{
	private Context context;
	public  List<Tyle> tyles;
	
	public GridAdapter(Context c){
		context = c;
		tyles = new ArrayList<Tyle>();
	}
	
	
	public int getCount() {
		return tyles.size();
	}

	
	public Object getItem(int position) {
		return tyles.get(position);
	}

	
	public long getItemId(int position) {
		return 3;
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		Tyle t = tyles.get(position);
		
		// convertView is never reused, so a whole new cell is inflated every time the grid asks
		// for a view.
		View grid = inflate.inflate(t.style, null);
		
		grid.setBackgroundResource(t.color);
		
		TextView tv = grid.findViewById(R.id.grid_text);
		tv.setText(t.text);
		
		// subtext must be non-null; when it is empty, grid_subtext keeps whatever its layout
		// defines.
		if(t.subtext.length() > 0){
			TextView stv = grid.findViewById(R.id.grid_subtext);
			stv.setText(t.subtext);
		}
		
		if(t.icon != 0){
			ImageView iv = grid.findViewById(R.id.grid_icon);
			iv.setImageResource(t.icon);
			
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(8, 8, 8, 8);
		}else
		{
			 // no icon: hide the view and collapse its size
			 ImageView iv = grid.findViewById(R.id.grid_icon);
			 if(iv != null)
			 {
				 iv.setVisibility(View.INVISIBLE);
				 iv.getLayoutParams().width = 0;
				 iv.getLayoutParams().height = 0;
			 }
		}
		
		if(t.subicon != 0){
			
			ImageView iv = grid.findViewById(R.id.grid_sub_icon);
			if(iv != null){
				 iv.setImageResource(t.subicon);
				 iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}else
		{
			// Zero means there is no sub icon. Unlike the main icon branch, this one also clears
			// padding, and a layout without grid_sub_icon is skipped.
			ImageView iv = grid.findViewById(R.id.grid_sub_icon);
			if(iv != null)
			{
				iv.setVisibility(View.INVISIBLE);
				iv.setPadding(0,0,0,0);
				iv.getLayoutParams().width = 0;
				iv.getLayoutParams().height = 0;
			}
		}
		
		return grid;
	}
	
}
