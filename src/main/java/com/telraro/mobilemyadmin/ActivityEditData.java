/*
 * Builds a form with one input per table column, fills it from the column defaults or from the
 * first row matched by where, and saves it back as an insert or an update. onCreate reads the
 * intent, loads the row and columns through MysqlAdapter, and calls one draw method per column.
 * Each draw method appends a label and an input to ll and returns the input, which is stored in
 * edits at that column's index. save_row reads edits in the same column order to build a
 * TableDataRow, so the columns, the row values and edits must stay index-aligned. Errors and
 * results are shown in dialogs that cannot be cancelled.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits one table row, or a new one, with one input per column. The result is RESULT_FIRST_USER
 * only after a successful insert or update.
 */
public class ActivityEditData extends Activity {

	/**
	 * SQL condition of the row to edit, with ? placeholders. getStringExtra returns null when the
	 * extra is absent, so null means no row is loaded and save always inserts.
	 */
	protected String where = "";
	/**
	 * The values of the ? placeholders in where, in order.
	 */
	protected String[] where_values = null;
	/**
	 * When true, a loaded row is saved with Insert instead of Update, so the form acts as a copy
	 * of that row.
	 */
	protected boolean as_new = false;
	
	// general specs
	protected TableColumn[] columns = null;
	/**
	 * Rows returned for where; only row[0] is read, and its values are indexed like columns.
	 */
	protected TableDataRow[] row = null;
	/**
	 * One array of input views per column, at the same index as columns; every draw branch stores
	 * a single view at [i][0].
	 */
	protected View[][] edits = null;
	/**
	 * Vertical container inside the scroll view; the draw methods append to it, so labels and
	 * inputs appear in column order.
	 */
	protected LinearLayout ll = null;	

	/**
	 * Loads the row before the columns and stops at the first non-empty MysqlAdapter.Error(),
	 * showing it and finishing once OK is pressed. With where set, a null row or column list also
	 * ends the activity.
	 */
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
		Intent intent = getIntent();
		as_new = intent.getBooleanExtra("as_new", as_new);	
		where = intent.getStringExtra("where");
		where_values = intent.getStringArrayExtra("where_values");
		
		// get data and columns
		if (where != null)
		{
			// Fetched only when where is given; a new row starts from the column defaults instead.
			row = MysqlAdapter.SelectRows(where, where_values, "", "1");
			if (MysqlAdapter.Error().length() > 0)
			{
				this.ErrorMsgAndFinish(MysqlAdapter.Error());
				return;
			}
		}
		// Columns are needed in both modes, so this call and its error check run even when no row
		// was loaded.
		columns = MysqlAdapter.ShowColumns();
		if (MysqlAdapter.Error().length() > 0)
			this.ErrorMsgAndFinish(MysqlAdapter.Error());
		else if (where != null && (row == null || columns == null) )
			this.ErrorMsgAndFinish(Language.get("row does not exist"));
		else
		{
			ScrollView sv = new ScrollView(this);
			
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(16, 0, 16, 0);
			sv.addView(ll);
	
			edits = new View[columns.length][];
			for(int i=0; i < columns.length; ++i)
			{
				// A null default becomes an empty field; a loaded row's value then replaces it, so
				// defaults only show for new rows.
				String value = columns[i].Default;
				if (value == null)
					value = "";
				if (row != null)
					value = row[0].values[i];
				
				// Picks the widget: numeric gets EditTextNumeric, real and text a plain EditText,
				// date a DatePicker, datetime a text field with picker buttons, and any other type
				// a disabled text field.
				String type = columns[i].getTypeArbitary();
				if (type == "numeric")
				{
					edits[i] = new View[1];
					edits[i][0] = drawInt(columns[i].field, value);
				}
				else if (type == "real")
				{
					edits[i] = new View[1];
					edits[i][0] = drawString(columns[i].field, value);
				}
				else if (type == "text")
				{
					edits[i] = new View[1];
					edits[i][0] = drawString(columns[i].field, value);
				}
				else if (type == "date")
				{
					edits[i] = new View[1];
					edits[i][0] = drawDate(columns[i].field, value);
				}
				else if (type == "datetime")
				{
					edits[i] = new View[1];
					edits[i][0] = drawDatetime(columns[i].field, value);
				}
				else
				{
					edits[i] = new View[1];
					edits[i][0] = drawUnsupported(columns[i].field, value);
				}
			}
			
			// save button
			Button bt_save = new Button(this);
			// Added after the loop, so the button sits below every field.
			bt_save.setText(Language.get("save"));
			bt_save.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
					save_row();
				}});
			ll.addView( bt_save );
			
			setContentView(sv);		
		}
	}

	/**
	 * Reads each input back into a new TableDataRow with one value per column, then inserts or
	 * updates. Only on success is RESULT_FIRST_USER set, and the activity closes after the
	 * message.
	 */
	protected void save_row(){
		TableDataRow row = new TableDataRow();
		row.values = new String[columns.length];
		for(int i=0; i < columns.length; ++i)
		{
			String type = columns[i].getTypeArbitary();
			if (type.equalsIgnoreCase("date"))
			{
				DatePicker datepicker = (DatePicker)edits[i][0];
				// DatePicker months run 0 to 11, so month index 2 becomes "3" and is padded to
				// "03"; day 9 becomes "09".
				String month = String.valueOf( datepicker.getMonth() + 1);
				if (month.length() < 2) month = "0" + month;
				String day = String.valueOf( datepicker.getDayOfMonth());
				if (day.length() < 2) day = "0" + day;
				row.values[i] = String.valueOf( datepicker.getYear() ) + "-";
				row.values[i] += month + "-";
				row.values[i] += day;
			}
			// datetime fields drawn as a single text edit are read like text below
			else if (type.equalsIgnoreCase("datetime") && edits[i].length > 2)
			{
				DatePicker datepicker = (DatePicker)edits[i][0];
				TimePicker timepicker = (TimePicker)edits[i][1];
				EditTextNumeric secondspicker = (EditTextNumeric)edits[i][2];
				
				String month = String.valueOf( datepicker.getMonth() + 1);
				if (month.length() < 2) month = "0" + month;
				String day = String.valueOf( datepicker.getDayOfMonth());
				if (day.length() < 2) day = "0" + day;

				row.values[i] = String.valueOf( datepicker.getYear() ) + "-";
				row.values[i] += month + "-";
				row.values[i] += day + " ";
				row.values[i] += timepicker.getCurrentHour() + ":";
				row.values[i] += timepicker.getCurrentMinute() + ":";
				row.values[i] += secondspicker.getText().toString();
			}
			else
			{
				// Disabled fields of unsupported types are read here as well, so their loaded text
				// is still sent on save.
				EditText edit = (EditText)edits[i][0];
				row.values[i] = edit.getText().toString();
			}
		}
		
		// Without where there is nothing to update, so new and copied rows are both inserted.
		if (as_new || where == null)
		{
			if (MysqlAdapter.Insert( row ) == false)
				ErrorMsg(MysqlAdapter.Error());
			else
			{
				// RESULT_FIRST_USER tells the caller the table data changed. The activity closes
				// once the message is dismissed.
				this.setResult(RESULT_FIRST_USER);
				ErrorMsgAndFinish(Language.get("row inserted"));
			}			
		}
		else		
		{
			// Update returns -1 on failure; any other value is the count shown to the user, such
			// as 1 followed by the translated "rows updated".
			int ret = MysqlAdapter.Update( row, where, where_values );
			if (ret == -1 || MysqlAdapter.Error().length() > 0)
				ErrorMsg(MysqlAdapter.Error());
			else
			{
				this.setResult(RESULT_FIRST_USER);
				ErrorMsgAndFinish(ret + " " + Language.get("rows updated") );
			}
		}		
	}
	
	// display fields
	protected void draw_label(String text)
	{
		TextView lbl = new TextView(this);
		lbl.setText(text);
		ll.addView( lbl );
	}
	/**
	 * The value is set as text, so an empty default leaves the numeric field empty.
	 */
	protected View drawInt(String field, String value)
	{
		this.draw_label( field);
		
		EditTextNumeric edit = new EditTextNumeric(this);
		edit.setText(value);
    	ll.addView( edit );
    	return edit;
	}	
	protected View drawString(String field, String value)
	{
		this.draw_label( field);
		
		EditText edit = new EditText(this);
		edit.setText(value);
    	ll.addView( edit );
    	return edit;
	}	
	/**
	 * Expects value as year-month-day separated by '-'. Any failure, such as a null or empty
	 * value, too few parts or non-numeric parts, is swallowed and the picker keeps its own initial
	 * date.
	 */
	protected View drawDate(String field, String value)
	{
		this.draw_label(field);
		
		DatePicker edit = new DatePicker(this);
		
		try
		{
			String[] date = value.split("-");
			// DatePicker months are zero-based
			edit.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));		
		} catch (Exception e) {}
		
		
    	ll.addView( edit );
    	
    	return edit;
	}
	/**
	 * The returned view is the EditText, so save_row reads the datetime as this field's text. The
	 * date button replaces all of the text with yyyy-MM-dd, dropping any time, while the time
	 * button keeps the part before the first space. Picking the date first and the time second
	 * therefore gives both.
	 */
	protected View drawDatetime(String field, String value)
	{
		this.draw_label(field);
		
		EditText edit = new EditText(this);
		edit.setText(value);		
    	ll.addView( edit );

		Button bt_datepicker = new Button(this);
		bt_datepicker.setText(Language.get("set date"));
		bt_datepicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(edit);
			}});
		ll.addView( bt_datepicker );

		Button bt_timepicker = new Button(this);
		bt_timepicker.setText(Language.get("set time"));
		bt_timepicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(edit);
			}});
		ll.addView( bt_timepicker );		
    	
    	return edit;
	}	
	/**
	 * The label gets an "unsupported" suffix and the field is disabled, but it still holds the
	 * value that save_row sends.
	 */
	protected View drawUnsupported(String field, String value)
	{
		field += " (" + Language.get("unsupported") + ")";
		this.draw_label(field );
		
		EditText edit = new EditText(this);
		edit.setText(value);
		// read only
		edit.setEnabled(false);
    	ll.addView( edit );
    	
    	return edit;
	}
    
    /**
     * Opens on today's date; a chosen date replaces the whole field text with yyyy-MM-dd.
     */
    private void showDatePicker(final EditText edit) {

        final Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar months are zero-based like the picker's, so monthOfYear is passed
                // without adding 1.
                newDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                edit.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        fromDatePickerDialog.show();
    }	

    /**
     * Opens on the current time. Choosing a time keeps the text before the first space, the date,
     * and puts the time after it as HH:mm:ss.
     */
    private void showTimePicker(final EditText edit) {

        final Calendar newCalendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar newTime = Calendar.getInstance();
                newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                newTime.set(Calendar.MINUTE, minute);
                // The dialog offers no seconds, so they are set to 0 and always written as 00.
                newTime.set(Calendar.SECOND, 0);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // Choosing 14:05 turns "abc 10:30:00" into "abc 14:05:00"; text without a space is
                // kept whole and the time is appended after a space.
                edit.setText(edit.getText().toString().split(" ")[0] + " " + timeFormatter.format(newTime.getTime()));
            }
        },newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

	// error message and cancel button
	private void ErrorMsg(String msg) {
		// Not cancelable, so the dialog stays until OK; the activity stays open for another
		// attempt.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
		       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}	
	/**
	 * Same dialog as ErrorMsg, but OK also finishes the activity; it is used for load errors and
	 * for the success messages after saving.
	 */
	private void ErrorMsgAndFinish(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
		       .setNeutralButton(Language.get("ok"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   finish();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Back asks before leaving: Yes closes with RESULT_CANCELED, No keeps the form and its edits.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage( Language.get("discard data") + "?").setCancelable(false)
		       .setPositiveButton(Language.get("yes"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   finish();
		        	   setResult(RESULT_CANCELED);
		           }
		       }).setNegativeButton(Language.get("no"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });		
		AlertDialog alert = builder.create();
		alert.show();
	}	
}
