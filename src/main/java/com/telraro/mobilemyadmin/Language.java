/*
 * Keeps a fixed, in-memory table of UI strings per language and translates keys against whichever
 * table is active. The load methods pick a table by index or by language code, fall back to the
 * first table, and pass the chosen index to Settings.saveInt under "Language". get then searches
 * the active table, and the translate helpers feed a widget's current text or hint through get and
 * write the result back. The active table and its id are static, so one selection applies to every
 * caller until the next load.
 */
package com.telraro.mobilemyadmin;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

public class Language
{
	/**
	 * One row per language, in the same order as CodeToLang, so row i belongs to code
	 * CodeToLang[i]. Each row starts with the "lang" entry, whose translation is the language's
	 * display name; getLanguages depends on that position. Keys are matched case-insensitively and
	 * the first match wins, so later duplicates such as the second "connection title" or "create",
	 * and "default" after "Default", are never returned. Many entries in the second row hold
	 * English text, so those keys show English even when lt is active.
	 */
	private static final LanguageString[][] strings =
		{
			{
				new LanguageString("lang", "English", "en"),
				new LanguageString("new_connection", "New Connection", "en"),
				new LanguageString("settings", "Settings", "en"),
				new LanguageString("exit", "Exit", "en"),
				new LanguageString("language", "Language", "en"),
				new LanguageString("are you sure delete", "Are you sure you want to delete this entry?", "en"),
				new LanguageString("edit", "Edit", "en"),
				new LanguageString("delete", "Delete", "en"),
				new LanguageString("connection title", "Connection title", "en"),
				new LanguageString("save connect", "Save & connect", "en"),
				new LanguageString("choose table", "Choose a table", "en"),
				new LanguageString("existing_connections", "Saved connections", "en"),
				new LanguageString("connect", "Connect", "en"),
				new LanguageString("create", "Create", "en"),
				new LanguageString("rows", "Rows", "en"),
				new LanguageString("total", "Total", "en"),
				new LanguageString("row actions", "Row actions", "en"),
				new LanguageString("end of data, returned to first page", "End of data. Returned to first page", "en"),
				new LanguageString("table is empty. insert row", "Table is empty. Insert new row", "en"),
				new LanguageString("yes", "Yes", "en"),
				new LanguageString("no", "No", "en"),
				new LanguageString("goto", "Go to page", "en"),
				new LanguageString("previous", "Previous", "en"),
				new LanguageString("next", "Next", "en"),
				new LanguageString("last", "Last", "en"),
				new LanguageString("perpage", "Per page", "en"),
				new LanguageString("refresh", "Reload", "en"),
				new LanguageString("insert", "Insert", "en"),
				new LanguageString("goto page", "Go to page", "en"),
				new LanguageString("total pages", "Total pages", "en"),
				new LanguageString("ok", "OK", "en"),
				new LanguageString("invalid page number", "Invalid page number", "en"),
				new LanguageString("cancel", "Cancel", "en"),
				new LanguageString("rows per page", "Rows per page", "en"),
				new LanguageString("enter new limit", "Enter new limit", "en"),
				new LanguageString("invalid number", "Invalid number", "en"),
				new LanguageString("no change", "No change", "en"),
				new LanguageString("query", "Query", "en"),
				new LanguageString("create database", "Create database", "en"),
				new LanguageString("enter database name", "Enter database name", "en"),
				new LanguageString("database", "Database", "en"),
				new LanguageString("created", "created", "en"),
				new LanguageString("drop database", "Drop database", "en"),
				new LanguageString("rename database", "Rename database", "en"),
				new LanguageString("rename table", "Rename table", "en"),
				new LanguageString("rename", "Rename", "en"),
				new LanguageString("enter new database name", "Enter new database name", "en"),
				new LanguageString("database renamed", "Database renamed", "en"),
				new LanguageString("are you sure drop database", "Are you sure you want to DROP database", "en"),
				new LanguageString("database dropped", "Database dropped", "en"),
				new LanguageString("enter username", "Enter username", "en"),
				new LanguageString("enter hostname", "Enter hostname", "en"),
				new LanguageString("invalid port", "Invalid port", "en"),
				new LanguageString("row does not exist", "Row does not exist", "en"),
				new LanguageString("save", "Save", "en"),
				new LanguageString("rows updated", "Rows updated", "en"),
				new LanguageString("row inserted", "Row inserted", "en"),
				new LanguageString("unsupported", "unsupported", "en"),
				new LanguageString("discard data", "You will lose any unsaved changes. Do you wish to continue", "en"),
				new LanguageString("(first)", "(first)", "en"),
				new LanguageString("enter field name", "Enter field name", "en"),
				new LanguageString("enter field length", "Enter field length", "en"),
				new LanguageString("invalid field length", "Invalid field length", "en"),
				new LanguageString("loading", "Loading", "en"),
				new LanguageString("new column", "New column", "en"),
				new LanguageString("data", "Data", "en"),
				new LanguageString("can be NULL", "can be NULL", "en"),
				new LanguageString("not NULL", "not NULL", "en"),
				new LanguageString("Default", "Default", "en"),
				new LanguageString("indexes", "Indexes", "en"),
				new LanguageString("column", "Column", "en"),
				new LanguageString("table no indexes", "Table has no indexes", "en"),
				new LanguageString("table does not exist", "Table does not exist", "en"),
				new LanguageString("are you sure delete key", "Are you sure you wish to delete key", "en"),
				new LanguageString("key dropped", "Key deleted", "en"),
				new LanguageString("are you sure delete column", "Are you sure you wish to delete column", "en"),
				new LanguageString("column deleted", "Column deleted", "en"),
				new LanguageString("primary key created", "Primary key created", "en"),
				new LanguageString("unique index added", "Unique index added", "en"),
				new LanguageString("index added", "Index added", "en"),
				new LanguageString("primary", "Primary", "en"),
				new LanguageString("unique", "Unique", "en"),
				new LanguageString("index", "Index", "en"),
				new LanguageString("empty table", "Empty table", "en"),
				new LanguageString("are you sure empty table", "Are you sure you wish to empty table", "en"),
				new LanguageString("table truncated", "Table truncated", "en"),
				new LanguageString("create", "Create", "en"),
				new LanguageString("create table", "Create table", "en"),
				new LanguageString("enter table name", "Enter table name", "en"),
				new LanguageString("table %1 created", "Table %1 created", "en"),
				new LanguageString("no tables", "There are no tables in this database", "en"),
				new LanguageString("drop table", "Drop table", "en"),
				new LanguageString("enter new table name", "Enter new table name", "en"),
				new LanguageString("table renamed", "Table renamed", "en"),
				new LanguageString("are you sure drop table", "Are you sure you wish to Drop table", "en"),
				new LanguageString("table dropped", "Table dropped", "en"),
				new LanguageString("offer to set password", "You have not yet set a password to protect you application and database passwords stored in it. Would you like to do that now?", "en"),
				new LanguageString("dont ask again", "Don't ask again", "en"),
				new LanguageString("enter password", "Enter password", "en"),
				new LanguageString("enter password again", "Enter password again", "en"),
				new LanguageString("setup password", "Setup password", "en"),
				new LanguageString("enter password at least 3 chars", "Enter a password of at least 3 character length", "en"),
				new LanguageString("password dont match", "Password don't match", "en"),
				new LanguageString("password cannot be created", "Password cannot be created", "en"),
				new LanguageString("are you sure delete connection", "Are you sure delete you wish to delete this connection?", "en"),
				new LanguageString("error host not found", "Target host not found. Please verify the hostname is correct and check your internet connectivity", "en"),
				new LanguageString("error connection", "Connection error. Please check your internet connectivity", "en"),
				new LanguageString("error timeout", "Connection timed out. Please verify the connection information is correct and check your internet connectivity", "en"),
				new LanguageString("error connection refused", "Connection refused. The MySQL service is not running on the target machine or you are trying the wrong port number (it is usually 3306). Please verify the connection information is correct", "en"),
				new LanguageString("error authentication", "Authentication error. Please verify your credentials", "en"),
				new LanguageString("< prev", "< prev.", "en"),
				new LanguageString("next &gt;", "next >", "en"),
				new LanguageString("connection title", "Connection title", "en"),
				new LanguageString("hostname", "Hostname", "en"),
				new LanguageString("username", "Username", "en"),
				new LanguageString("password", "Password", "en"),
				new LanguageString("post", "Port", "en"),
				new LanguageString("quick connect", "Quick connect", "en"),
				new LanguageString("set master password", "Set master password", "en"),
				new LanguageString("feature only in paid version", "This feature is only allowed in the paid version of the application. Please upgrade", "en"),
				new LanguageString("column name", "Column name", "en"),
				new LanguageString("column type", "Column type", "en"),
				new LanguageString("column after", "Insert after", "en"),
				new LanguageString("length values", "Length/values", "en"),
				new LanguageString("key", "Key", "en"),
				new LanguageString("default", "Default", "en")
			},
			{
				new LanguageString("lang", "Lietuvi\u0173", "lt"),
				new LanguageString("new_connection", "Naujas Ry\u0161ys", "lt"),
				new LanguageString("settings", "Nustatymai", "lt"),
				new LanguageString("exit", "I\u0161eiti", "lt"),
				new LanguageString("language", "Kalba", "lt"),
				new LanguageString("are you sure delete", "Ar tikrai norite i\u0161trinti \u0161\u012f \u012fra\u0161\u0105?", "lt"),
				new LanguageString("edit", "Keisti", "lt"),
				new LanguageString("delete", "I\u0161trinti", "lt"),
				new LanguageString("connection title", "Ry\u0161io pavadinimas", "lt"),
				new LanguageString("save connect", "I\u0161saugoti ir jungtis", "lt"),
				new LanguageString("choose table", "Pasirinkite lentel\u0119", "lt"),
				new LanguageString("existing_connections", "I\u0161saugoti Ry\u0161iai", "lt"),
				new LanguageString("connect", "Prisijungti", "lt"),
				new LanguageString("create", "Kurti", "lt"),
				new LanguageString("rows", "Rows", "en"),
				new LanguageString("total", "Total", "en"),
				new LanguageString("row actions", "Row actions", "en"),
				new LanguageString("end of data, returned to first page", "End of data. Returned to first page", "en"),
				new LanguageString("table is empty. insert row", "Table is empty. Insert new row", "en"),
				new LanguageString("yes", "Yes", "en"),
				new LanguageString("no", "No", "en"),
				new LanguageString("goto", "Go to page", "en"),
				new LanguageString("previous", "Previous", "en"),
				new LanguageString("next", "Next", "en"),
				new LanguageString("last", "Last", "en"),
				new LanguageString("perpage", "Per page", "en"),
				new LanguageString("refresh", "Reload", "en"),
				new LanguageString("insert", "Insert", "en"),
				new LanguageString("goto page", "Go to page", "en"),
				new LanguageString("total pages", "Total pages", "en"),
				new LanguageString("ok", "OK", "en"),
				new LanguageString("invalid page number", "Invalid page number", "en"),
				new LanguageString("cancel", "Cancel", "en"),
				new LanguageString("rows per page", "Rows per page", "en"),
				new LanguageString("enter new limit", "Enter new limit", "en"),
				new LanguageString("invalid number", "Invalid number", "en"),
				new LanguageString("no change", "No change", "en"),
				new LanguageString("query", "Query", "en"),
				new LanguageString("create database", "Create database", "en"),
				new LanguageString("enter database name", "Enter database name", "en"),
				new LanguageString("database", "Database", "en"),
				new LanguageString("created", "created", "en"),
				new LanguageString("drop database", "Drop database", "en"),
				new LanguageString("rename database", "Rename database", "en"),
				new LanguageString("rename table", "Rename table", "en"),
				new LanguageString("rename", "Rename", "en"),
				new LanguageString("enter new database name", "Enter new database name", "en"),
				new LanguageString("database renamed", "Database renamed", "en"),
				new LanguageString("are you sure drop database", "Are you sure you want to DROP database", "en"),
				new LanguageString("database dropped", "Database dropped", "en"),
				new LanguageString("enter username", "Enter username", "en"),
				new LanguageString("enter hostname", "Enter hostname", "en"),
				new LanguageString("invalid port", "Invalid port", "en"),
				new LanguageString("row does not exist", "Row does not exist", "en"),
				new LanguageString("save", "Save", "en"),
				new LanguageString("rows updated", "Rows updated", "en"),
				new LanguageString("row inserted", "Row inserted", "en"),
				new LanguageString("unsupported", "unsupported", "en"),
				new LanguageString("discard data", "You will lose any unsaved changes. Do you wish to continue", "en"),
				new LanguageString("(first)", "(first)", "en"),
				new LanguageString("enter field name", "Enter field name", "en"),
				new LanguageString("enter field length", "Enter field length", "en"),
				new LanguageString("invalid field length", "Invalid field length", "en"),
				new LanguageString("loading", "Loading", "en"),
				new LanguageString("new column", "New column", "en"),
				new LanguageString("data", "Data", "en"),
				new LanguageString("can be NULL", "can be NULL", "en"),
				new LanguageString("not NULL", "not NULL", "en"),
				new LanguageString("Default", "Default", "en"),
				new LanguageString("indexes", "Indexes", "en"),
				new LanguageString("column", "Column", "en"),
				new LanguageString("table no indexes", "Table has no indexes", "en"),
				new LanguageString("table does not exist", "Table does not exist", "en"),
				new LanguageString("are you sure delete key", "Are you sure you wish to delete key", "en"),
				new LanguageString("key dropped", "Key deleted", "en"),
				new LanguageString("are you sure delete column", "Are you sure you wish to delete column", "en"),
				new LanguageString("column deleted", "Column deleted", "en"),
				new LanguageString("primary key created", "Primary key created", "en"),
				new LanguageString("unique index added", "Unique index added", "en"),
				new LanguageString("index added", "Index added", "en"),
				new LanguageString("primary", "Primary", "en"),
				new LanguageString("unique", "Unique", "en"),
				new LanguageString("index", "Index", "en"),
				new LanguageString("empty table", "Empty table", "en"),
				new LanguageString("are you sure empty table", "Are you sure you wish to empty table", "en"),
				new LanguageString("table truncated", "Table truncated", "en"),
				new LanguageString("create", "Create", "en"),
				new LanguageString("create table", "Create table", "en"),
				new LanguageString("enter table name", "Enter table name", "en"),
				new LanguageString("table %1 created", "Table %1 created", "en"),
				new LanguageString("no tables", "There are no tables in this database", "en"),
				new LanguageString("drop table", "Drop table", "en"),
				new LanguageString("enter new table name", "Enter new table name", "en"),
				new LanguageString("table renamed", "Table renamed", "en"),
				new LanguageString("are you sure drop table", "Are you sure you wish to Drop table", "en"),
				new LanguageString("table dropped", "Table dropped", "en"),
				new LanguageString("offer to set password", "You have not yet set a password to protect you application and database passwords stored in it. Would you like to do that now?", "en"),
				new LanguageString("dont ask again", "Don't ask again", "en"),
				new LanguageString("enter password", "Enter password", "en"),
				new LanguageString("enter password again", "Enter password again", "en"),
				new LanguageString("setup password", "Setup password", "en"),
				new LanguageString("enter password at least 3 chars", "Enter a password of at least 3 character length", "en"),
				new LanguageString("password dont match", "Password don't match", "en"),
				new LanguageString("password cannot be created", "Password cannot be created", "en"),
				new LanguageString("are you sure delete connection", "Are you sure delete you wish to delete this connection?", "en"),
				new LanguageString("error host not found", "Target host not found. Please verify the hostname is correct and check your internet connectivity", "en"),
				new LanguageString("error connection", "Connection error. Please check your internet connectivity", "en"),
				new LanguageString("error timeout", "Connection timed out. Please verify the connection information is correct and check your internet connectivity", "en"),
				new LanguageString("error connection refused", "Connection refused. The MySQL service is not running on the target machine or you are trying the wrong port number (it is usually 3306). Please verify the connection information is correct", "en"),
				new LanguageString("error authentication", "Authentication error. Please verify your credentials", "en"),
				new LanguageString("< prev", "< prev.", "en"),
				new LanguageString("next &gt;", "next >", "en"),
				new LanguageString("connection title", "Connection title", "en"),
				new LanguageString("hostname", "Hostname", "en"),
				new LanguageString("username", "Username", "en"),
				new LanguageString("password", "Password", "en"),
				new LanguageString("post", "Port", "en"),
				new LanguageString("quick connect", "Quick connect", "en")
			}
		};
	
	/**
	 * The index in this array is the language id shared with strings, active_id and load(int);
	 * load(String) maps a code to its index here.
	 */
	private static final String CodeToLang[] = 
		{
			"en",	//0
			"lt",	//1
		};
	
	/**
	 * Null until Language(), a load call or the first get sets it; get falls back to row 0 while
	 * it is still null.
	 */
	private static LanguageString active[] = null;
	/**
	 * Stays 0 until a load picks another row, so GetActiveLanguageId reports the first row before
	 * any selection.
	 */
	private static int active_id = 0;
	
	/**
	 * This is a static method, not a constructor, despite sharing the class name. It runs only
	 * when called and resets the selection to row 0 without saving anything.
	 */
	public static void Language(){
		active = strings[0];
		active_id = 0;
	}
	
	/**
	 * Selects a row by index and saves the resulting id. langid must lie within strings, because
	 * the array lookup runs before the null check. The null branch covers an empty row slot, in
	 * which case row 0 is used and false is returned. Example: load(1) activates the lt row, saves
	 * 1 and returns true.
	 */
	public static boolean load(int langid){
		boolean ret = true;
		if(strings[langid] == null){
			langid = 0;
			ret = false;
		}
		active = strings[langid];
		active_id = langid;
		// Settings receives the id actually activated after any fallback, not the one requested.
		Settings.saveInt("Language", langid);
		return ret;
	}
	
	/**
	 * Selects a row by a language code such as "en" or "lt" and returns whether a usable row
	 * matched. code must be non-null, because compareToIgnoreCase throws on null. An unknown code
	 * is not an error: it activates and saves row 0 and returns false. Example: load("LT") matches
	 * index 1 and returns true; load("de") finds nothing, so langid stays 0 and the result is
	 * false.
	 */
	public static boolean load(String code){
		int langid = 0;
		boolean ret = false;
		
		for(int i = 0; i < CodeToLang.length; i++){
			// Null slots in CodeToLang are skipped so they can never match.
			if(CodeToLang[i] != null){
				// compareToIgnoreCase returns 0 for strings equal apart from case, so "EN" and
				// "en" both pick index 0; the break keeps the first matching code.
				if(CodeToLang[i].compareToIgnoreCase(code) == 0){
					langid = i;
					ret = true;
					break;
				}
			}
		}
		
		// fall back to the first language when the table is missing
		if(strings[langid] == null){
			langid = 0;
			ret = false;
		}
		
		active = strings[langid];
		active_id = langid;
		if(active == null){
			active = strings[langid = 0];
			active_id = 0;
		}
		
		// The saved value is the final langid, so a failed match stores 0 rather than keeping the
		// previous choice.
		Settings.saveInt("Language", langid);
		return ret;
	}
	
	/**
	 * Scans the active row linearly, comparing keys case-insensitively, and returns the first
	 * matching translation. key must be non-null; an empty key returns "" before any row is
	 * touched. A key with no match comes back unchanged, so callers can pass literal text and get
	 * it back when no translation exists. Example: with lt active, get("Settings") matches
	 * "settings" and returns "Nustatymai", while get("Rows") returns "Rows" from the English text
	 * stored in the lt row.
	 */
	public static String get(String key){
		if(key.length() == 0)
			return "";
		// Lets get work before any load call by defaulting to row 0, without saving a setting.
		if(active == null){
			active = strings[0];
			active_id = 0;
		}
			
		// unknown keys are returned untranslated
		for(int i = 0; i < active.length; i++){
			// Null entries in a row are skipped rather than dereferenced.
			if(active[i] != null){
				if(active[i].key.compareToIgnoreCase(key) == 0){
					// Reusing key as the result lets the single return serve both the matched and
					// the unmatched case.
					key = active[i].translation;
					break;
				}
			}			
		}
		return key;
	}
	
	/**
	 * Uses the view's current text as the lookup key and replaces the text with the result. A
	 * second call feeds the translated text back through get. Under en, "settings" becomes
	 * "Settings", which matches the same key again and stays "Settings". Under lt, "Nustatymai"
	 * matches no key and is left as it is.
	 */
	public static void translateTextView(TextView t){
		String translation = get(t.getText().toString());
		t.setText(translation);
	}
	
	public static void translateTextViewById(Activity activity, int ID)
	{
		// findViewById returns null when the id is not in the activity's current layout, and such
		// ids are skipped.
		TextView btn = activity.findViewById(ID);
		if(btn != null)
		{
			String translation = get(btn.getText().toString());
			btn.setText(translation);
		}
	}
	
	public static void translateEditText(EditText e){
		// Translates the hint rather than the text, so typed input is left alone; a view without a
		// hint is not changed.
		CharSequence s = e.getHint();
		
		if(s != null){
			s = get(e.getHint().toString());
			e.setHint(s);
		}
	}
	
	/**
	 * Performs the same lookup as translateTextView, with a guard against null text. It accepts
	 * any TextView, so buttons and plain labels both work.
	 */
	public static void translateButton(TextView btn){
		if(btn.getText() != null){
			String translation = get(btn.getText().toString());
			btn.setText(translation);
		}
	}
	
	/**
	 * Returns each row's first entry in row order. The index of a chosen entry can be passed
	 * straight to load(int), and its translation is the name to display. Example: element 0 has
	 * the translation "English", and element 1 is the lt row's display name.
	 */
	public static LanguageString[] getLanguages(){
		LanguageString[] ret = new LanguageString[strings.length];
		
		// the first entry of each table holds the language's display name
		for(int i = 0; i < strings.length; i++){
			// Each row must hold at least one entry, or this index throws.
			ret[i] = strings[i][0];
		}
		
		return ret;
	}
	
	/**
	 * Reports the row last set by Language(), a load call or get's fallback. It is the same index
	 * that load(int) accepts and getLanguages uses.
	 */
	public static int GetActiveLanguageId(){
		
		return active_id;		
	}
	
}
