/*
 * Shows a form to add a column to the current table, or to edit the column at index id of
 * MysqlAdapter.columns, and passes the result to MysqlAdapter.AlterTable. For an existing column
 * the form is prefilled by parsing its type string, and the key and position choices are hidden.
 * For a new column the name is prefilled with the table name and an underscore, and the position
 * spinner defaults to after the last column. On save the inputs are validated and turned into SQL
 * pieces such as NOT NULL or AFTER `name`; the activity closes with RESULT_FIRST_USER only when
 * AlterTable returns true.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityEditStructure extends Activity {

	/**
	 * Index into MysqlAdapter.columns, read from the "id" extra, and passed unchanged to
	 * AlterTable.
	 */
	protected int id = -1; // -1 = new
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		

		Intent intent = getIntent();
		id = intent.getIntExtra("id", -1);
		
		setContentView(R.layout.edit_structure);
		
		// translate labels
		Language.translateTextViewById(this, R.id.lbl_field);
		Language.translateTextViewById(this, R.id.lbl_type);
		Language.translateTextViewById(this, R.id.lbl_column_after);
		Language.translateTextViewById(this, R.id.lbl_length);
		Language.translateTextViewById(this, R.id.lbl_key);
		Language.translateTextViewById(this, R.id.lbl_default);
		
		// fill select boxes...
		Spinner sel_type = findViewById(R.id.sel_type);		
		ArrayAdapter<CharSequence> sel_type_adapter = ArrayAdapter.createFromResource(
	            this, R.array.column_types, android.R.layout.simple_spinner_item);
		sel_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sel_type.setAdapter(sel_type_adapter);
		
		Spinner sel_key = findViewById(R.id.sel_key);		
		ArrayAdapter<CharSequence> sel_key_adapter = ArrayAdapter.createFromResource(
	            this, R.array.column_keys, android.R.layout.simple_spinner_item);
		sel_key_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sel_key.setAdapter(sel_key_adapter);		
		
		// Position 0 is the "(first)" choice and position i+1 names column i, so three columns
		// give four entries.
		String[] items = new String[MysqlAdapter.columns.length + 1];
		items[0] = Language.get("(first)");
		for(int i=0; i < MysqlAdapter.columns.length; ++i)
			items[i+1] = MysqlAdapter.columns[i].field;	
		ArrayAdapter<String> sel_column_after_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		
		Spinner sel_column_after = findViewById(R.id.sel_column_after);
		sel_column_after_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sel_column_after.setAdapter(sel_column_after_adapter);
		// Selecting the last entry places a new column after the current last column unless the
		// user picks another.
		sel_column_after.setSelection( items.length - 1 );	
		
		// editing an existing column
		if (id > -1)
		{
			// A null entry ends the activity without any message.
			TableColumn column = MysqlAdapter.columns[id];
			if (column == null)
			{
				this.finish();
				return;
			}
			EditText edit = findViewById(R.id.txt_field);
			edit.setText( column.field );
			// select correct type
			for(int i=0; i < sel_type.getCount(); ++i)
			{
				// Case-insensitive prefix match, so "varchar(255)" selects VARCHAR. The first
				// array item that is a prefix of the type wins, so when one item is a prefix of
				// another, the order of column_types decides.
				if (column.type.toLowerCase().startsWith( sel_type.getItemAtPosition(i).toString().toLowerCase() ))
				{
					sel_type.setSelection(i);
					break;
				}
			}
			
			// get length
			edit = findViewById(R.id.txt_length);
			// Takes the text after the first '(' with every ')' removed: "varchar(255)" gives 255
			// and "decimal(10,2)" gives 10,2. A type without '(' leaves the length empty.
			int parenthesis = column.type.indexOf("(");
			if (parenthesis > -1)
			{
				String len = column.type.substring(parenthesis + 1).replace(")", "");
				if (len.length() > 0)
					edit.setText(len);
			}
			
			CheckBox chk_unsigned = findViewById(R.id.chk_unsigned);
			chk_unsigned.setChecked(column.sign.equalsIgnoreCase("unsigned"));
			
			CheckBox chk_null = findViewById(R.id.chk_null);
			chk_null.setChecked(column.Null.equalsIgnoreCase("YES"));
			
			// ignore key, only allow straight edit of other properties
			TextView lbl_key = findViewById(R.id.lbl_key);
			lbl_key.setVisibility(View.GONE);
			sel_key.setVisibility(View.GONE);
			
			edit = findViewById(R.id.txt_default);
			edit.setText(column.Default);

			CheckBox chk_auto_increment = findViewById(R.id.chk_auto_increment);
			chk_auto_increment.setChecked(column.extra.toLowerCase().contains("auto_increment"));					
			
			TextView lbl_column_after = findViewById(R.id.lbl_column_after);
			lbl_column_after.setVisibility(View.GONE);
			sel_column_after.setVisibility(View.GONE);
		}
		else
		{
			EditText edit = findViewById(R.id.txt_field);
			// Selected after being set, so typing replaces the prefilled table name and
			// underscore.
			edit.setText(MysqlAdapter.table + "_");
			edit.selectAll();
		}
		
		// save button clicked
		Button btn_save = findViewById(R.id.btn_save);
		Language.translateButton(btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txt_field = findViewById(R.id.txt_field);
				Spinner sel_type = findViewById(R.id.sel_type);
				EditText txt_length = findViewById(R.id.txt_length);				
				CheckBox chk_null = findViewById(R.id.chk_null);
				// The key spinner is read even when it is hidden for an existing column, so its
				// current selection is still passed on.
				Spinner sel_key = findViewById(R.id.sel_key);
				Spinner sel_column_after = findViewById(R.id.sel_column_after);
				EditText txt_default = findViewById(R.id.txt_default);
				CheckBox chk_auto_increment = findViewById(R.id.chk_auto_increment);
				
				// validation
				if (txt_field.getText().toString().length() == 0)
				{
                    // An empty name shows a toast, focuses the field and saves nothing.
                    Toast.makeText(getApplicationContext(), Language.get("enter field name"), Toast.LENGTH_LONG).show();
                    txt_field.requestFocus();
				}
				else
				{
					String auto_increment = "";
					if (chk_auto_increment.isChecked())
						auto_increment = "auto_increment";

					String Null = "NOT NULL";
					if (chk_null.isChecked())
						Null = "NULL";
					
					String type = sel_type.getSelectedItem().toString();
					
					String sign = "";
					CheckBox chk_unsigned = findViewById(R.id.chk_unsigned);
					// Unsigned applies to the integer types, TINYINT to BIGINT. For other types the
					// checkbox is ignored.
					if (type.toUpperCase().endsWith("INT") && chk_unsigned.isChecked())
						sign = "unsigned";
					
					// INT and VARCHAR need a length, which must parse as an int. Other types keep a
					// length or precision when one is given, such as CHAR(5) or DECIMAL(10,2).
					if (type.equalsIgnoreCase("INT") || type.equalsIgnoreCase("VARCHAR"))
					{
						// length needed
						if (txt_length.getText().length() == 0)
						{
							Toast.makeText(getApplicationContext(), Language.get("enter field length"), Toast.LENGTH_LONG).show();
	                        txt_length.requestFocus();
	                        return;
						}
						else
						{
							try {
								// Only checks that the text parses; the raw text, not the parsed
								// number, goes into the type, so INT with length 11 becomes
								// INT(11).
								Integer.parseInt( txt_length.getText().toString() );
							}
							catch (Exception e)
							{
								Toast.makeText(getApplicationContext(), Language.get("invalid field length"), Toast.LENGTH_LONG).show();
		                        txt_length.requestFocus();
		                        return;
							}
							type += "(" + txt_length.getText().toString() + ")";
						}
					}
					else if (txt_length.getText().length() > 0)
						type += "(" + txt_length.getText().toString() + ")";
					
					String after = "";
					// Only new columns get a position clause; for existing ones after stays empty.
					// Picking the entry for a column named id gives AFTER `id`.
					if (id == -1)
					{
						if ( sel_column_after.getSelectedItemPosition() == 0)
							after = "FIRST";
						else
							after = "AFTER `" + sel_column_after.getSelectedItem().toString() + "`";
					}
					
					// The same call is made for new and existing columns, with id passed along; on
					// failure only the message from Error() is shown.
					boolean ret = MysqlAdapter.AlterTable(id, txt_field.getText().toString(),
							type, Null, sel_key.getSelectedItem().toString(),
							txt_default.getText().toString(), auto_increment, sign, after );						

					if (!ret) // something went wrong
					{
						Toast.makeText(getApplicationContext(), MysqlAdapter.Error(), Toast.LENGTH_LONG).show();
					}
					else
					{
						// RESULT_FIRST_USER and finish only after AlterTable succeeds. On failure the
						// form stays open with the error.
						setResult(RESULT_FIRST_USER);
						finish();
					}
				}
			}});
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_CANCELED tells the caller nothing changed.
		setResult(RESULT_CANCELED);
		super.onBackPressed();		
	}	
}
