/*
 * Drives the structure screen and its column form against a live MySQL server through the Ui
 * helpers. Each test gets a fresh mma_struct database from createDatabase, and dropDatabase drops
 * it afterwards: people has an auto-increment primary key, a named index and two rows, and plain
 * has no index at all. A test acts through taps, long presses, menus and dialog buttons, then
 * checks two things: what the server reports in information_schema (through columns and indexes)
 * and which tiles the screen shows. The column form is reached with newColumn or an Edit long
 * press, filled with type, saved with save, and handed back with Ui.back so the structure screen
 * reloads.
 */
package com.telraro.mobilemyadmin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 22 to 28: a table's structure and the column form. */
@RunWith(RobolectricTestRunner.class)
public class StructureTest {
	@Before
	public void createDatabase() throws Exception {
		// Ui.sql runs the statements in order on one connection, so the database must come before
		// its tables. The default 'x' is checked after a rename, and the DATE column is checked
		// for its date icon.
		Ui.sql("CREATE DATABASE mma_struct",
				"CREATE TABLE mma_struct.people (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,"
						+ " name VARCHAR(40) NULL DEFAULT 'x', born DATE NULL, KEY idx_name (name))",
				"INSERT INTO mma_struct.people (name) VALUES ('ann'), ('ben')",
				"CREATE TABLE mma_struct.plain (a INT NOT NULL, b INT NULL, c INT NULL)");
	}

	@After
	public void dropDatabase() throws Exception {
		// IF EXISTS keeps teardown from throwing when setup failed before the database was
		// created, which would hide the real error.
		Ui.sql("DROP DATABASE IF EXISTS mma_struct");
	}

	/** Each column of the table as name and type, and each index as name, column and non-unique. */
	private static List<String> columns(String table) throws Exception {
		// Rows look like "id int(11)", in the server's own lowercase column_type, ordered by
		// ordinal_position so that a column added at the end comes last.
		return Ui.rows("SELECT CONCAT(column_name, ' ', column_type) FROM information_schema.columns"
				+ " WHERE table_schema = 'mma_struct' AND table_name = ? ORDER BY ordinal_position", table);
	}

	private static List<String> indexes(String table) throws Exception {
		// Sorting is by column_name, not by index name, so a,b,c give "PRIMARY a 0", "b b 0", "c c
		// 1". non_unique is 0 for primary and unique keys and 1 for a plain index.
		return Ui.rows("SELECT CONCAT(index_name, ' ', column_name, ' ', non_unique) FROM information_schema.statistics"
				+ " WHERE table_schema = 'mma_struct' AND table_name = ? ORDER BY column_name", table);
	}

	private static void longPress(ActivityStructure structure, String tile, String item) {
		// The position is looked up by tile text because the column and index tiles shift whenever
		// columns or keys change.
		Ui.longPress(structure, R.id.list_columns, Ui.position(structure, R.id.list_columns, tile));
		Ui.choose(structure, item);
	}

	private static ActivityEditStructure newColumn(ActivityStructure structure) {
		// Tile 0 of the top grid is the new-column tile, and Ui.next asserts that it really
		// started ActivityEditStructure.
		Ui.tap(structure, R.id.grid_struct_top, 0);
		return Ui.next(structure, ActivityEditStructure.class);
	}

	private static void save(ActivityEditStructure form) {
		// Ui.settle waits for the save's worker and drains the main looper, so any toast or finish
		// is already visible when the test asserts.
		form.findViewById(R.id.btn_save).performClick();
		Ui.settle(form);
	}

	private static void type(ActivityEditStructure form, String type, String length) {
		Spinner types = form.findViewById(R.id.sel_type);
		// The type is picked by matching item text. An unknown type leaves the spinner's selection
		// as it was.
		for (int i = 0; i < types.getCount(); i++)
			if (types.getItemAtPosition(i).toString().equals(type))
				types.setSelection(i);
		((EditText) form.findViewById(R.id.txt_length)).setText(length);
	}

	@Test
	public void showsColumnsWithTheirDetailsAndIndexes() {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");

		// Column tiles come first, then an "Indexes" header tile, then one tile per index.
		assertEquals(asList("id", "name", "born", "Indexes", "PRIMARY", "idx_name"), Ui.tiles(structure, R.id.list_columns));
		Tyle id = Ui.tyle(structure, R.id.list_columns, "id");
		// The subtext lines are the type, the nullability, the key kind and the extra. A key
		// column also gets the key subicon.
		assertEquals("INT(11)\nnot NULL\nPRIMARY\nauto_increment", id.subtext);
		assertEquals(R.drawable.type_num, id.icon);
		assertEquals(R.drawable.key, id.subicon);
		assertEquals("VARCHAR(40)\ncan be NULL\nINDEX\nDefault: x", Ui.tyle(structure, R.id.list_columns, "name").subtext);
		assertEquals(R.drawable.type_date, Ui.tyle(structure, R.id.list_columns, "born").icon);
		assertEquals("Column: name\nUnique: No", Ui.tyle(structure, R.id.list_columns, "idx_name").subtext);
	}

	@Test
	public void addsColumnAtTheEnd() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		ActivityEditStructure form = newColumn(structure);
		((EditText) form.findViewById(R.id.txt_field)).setText("age");
		type(form, "INT", "3");
		((CheckBox) form.findViewById(R.id.chk_unsigned)).setChecked(true);
		save(form);
		Ui.back(form);

		// The new column must come last and keep both its length of 3 and the unsigned flag.
		assertEquals(asList("id int(11)", "name varchar(40)", "born date", "age int(3) unsigned"), columns("people"));
		assertTrue(Ui.tiles(structure, R.id.list_columns).contains("age"));
	}

	@Test
	public void columnFormAsksForNameAndAValidLength() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		ActivityEditStructure form = newColumn(structure);

		((EditText) form.findViewById(R.id.txt_field)).setText("");
		// A failed save leaves the form open, so the same form is reused for each next case.
		save(form);
		assertEquals("Enter field name", Ui.toast());

		((EditText) form.findViewById(R.id.txt_field)).setText("age");
		type(form, "VARCHAR", "");
		save(form);
		assertEquals("Enter field length", Ui.toast());

		// The length "ten" is not a number and must be refused rather than sent to the server.
		type(form, "INT", "ten");
		save(form);
		assertEquals("Invalid field length", Ui.toast());
		// Three columns still means none of the three refused saves altered the table.
		assertEquals(3, columns("people").size());
	}

	@Test
	public void editsColumn() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		longPress(structure, "name", "Edit");
		ActivityEditStructure form = Ui.next(structure, ActivityEditStructure.class);
		// The edit form is filled from the existing column, so the length shows 40.
		assertEquals("40", ((EditText) form.findViewById(R.id.txt_length)).getText().toString());
		((EditText) form.findViewById(R.id.txt_field)).setText("full_name");
		save(form);
		Ui.back(form);

		assertEquals(asList("id int(11)", "full_name varchar(40)", "born date"), columns("people"));
		// The rename must carry the column default along.
		assertEquals(asList("'x'"), Ui.rows("SELECT column_default FROM information_schema.columns"
				+ " WHERE table_schema = 'mma_struct' AND column_name = 'full_name'"));
	}

	@Test
	public void keepsLengthAndUnsignedOfOtherTypesAndGivesNumbersNoEmptyDefault() throws Exception {
		// This table exists only in this test and goes away with the database in dropDatabase.
		Ui.sql("CREATE TABLE mma_struct.prices (code CHAR(5) NOT NULL, price DECIMAL(10,2) NULL, big BIGINT UNSIGNED NULL)");
		ActivityStructure structure = Ui.structureScreen("mma_struct", "prices");
		// Each column is opened and saved without change, so the check below proves that the round
		// trip keeps the CHAR length, the DECIMAL precision and scale, and BIGINT UNSIGNED.
		for (String column : asList("code", "price", "big")) {
			longPress(structure, column, "Edit");
			ActivityEditStructure form = Ui.next(structure, ActivityEditStructure.class);
			save(form);
			Ui.back(form);
		}
		ActivityEditStructure form = newColumn(structure);
		((EditText) form.findViewById(R.id.txt_field)).setText("total");
		// One length field carries both precision and scale, as "8,2".
		type(form, "DECIMAL", "8,2");
		save(form);
		Ui.back(form);

		assertEquals(asList("code char(5)", "price decimal(10,2)", "big bigint(20) unsigned", "total decimal(8,2)"), columns("prices"));
	}

	@Test
	public void deletesColumn() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		longPress(structure, "born", "Delete");
		// The confirmation names the column before anything is dropped.
		assertEquals("Are you sure you wish to delete column born?", Ui.message());
		Ui.press(structure, AlertDialog.BUTTON_POSITIVE);

		assertEquals(asList("id int(11)", "name varchar(40)"), columns("people"));
		// The tile list reloads after the drop, and idx_name stays because it is on name, not
		// born.
		assertEquals(asList("id", "name", "Indexes", "PRIMARY", "idx_name"), Ui.tiles(structure, R.id.list_columns));
	}

	@Test
	public void addsPrimaryKeyUniqueIndexAndIndex() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "plain");
		// With no keys, the index part of the list shows this placeholder tile.
		assertTrue(Ui.tiles(structure, R.id.list_columns).contains("Table has no indexes"));
		longPress(structure, "a", "Primary");
		assertEquals("Primary key created", Ui.toast());
		longPress(structure, "b", "Unique");
		assertEquals("Unique index added", Ui.toast());
		longPress(structure, "c", "Index");
		assertEquals("Index added", Ui.toast());

		// The unique and plain indexes take their column's name.
		assertEquals(asList("PRIMARY a 0", "b b 0", "c c 1"), indexes("plain"));
	}

	@Test
	public void deletesIndex() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		longPress(structure, "idx_name", "Delete");
		assertEquals("Are you sure you wish to delete key idx_name?", Ui.message());
		Ui.press(structure, AlertDialog.BUTTON_POSITIVE);

		assertEquals(asList("PRIMARY id 0"), indexes("people"));
		// The Indexes header stays even when only PRIMARY is left.
		assertEquals(asList("id", "name", "born", "Indexes", "PRIMARY"), Ui.tiles(structure, R.id.list_columns));
	}

	@Test
	public void menuEmptiesTableDataOpensRowsRefreshReloads() throws Exception {
		ActivityStructure structure = Ui.structureScreen("mma_struct", "people");
		Ui.menu(structure, "Empty table");
		// Empty table asks first, and only the positive button truncates.
		Ui.press(structure, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Table truncated", Ui.toast());
		assertEquals(asList("0"), Ui.rows("SELECT COUNT(*) FROM mma_struct.people"));

		// The Data menu item and top tile 1 both lead to ActivityData, and Ui.next asserts each
		// start.
		Ui.menu(structure, "Data");
		Ui.next(structure, ActivityData.class);
		Ui.tap(structure, R.id.grid_struct_top, 1);
		Ui.next(structure, ActivityData.class);

		// The column is added outside the app, so only the refresh tile (top tile 2) can make it
		// appear.
		Ui.sql("ALTER TABLE mma_struct.people ADD note TEXT");
		Ui.tap(structure, R.id.grid_struct_top, 2);
		assertTrue(Ui.tiles(structure, R.id.list_columns).contains("note"));
	}
}
