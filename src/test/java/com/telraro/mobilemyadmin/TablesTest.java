/*
 * Drives the tables screen against a live MySQL server. Each test gets a database mma_tables with
 * one table t of two rows. Ui.tablesScreen reaches the screen the way a user would: it saves a
 * connection naming the database, connects, and passes through the databases screen. Tests act by
 * tile taps, context menus, options menus and dialogs, then check the server's table list and the
 * tiles shown. The breadcrumb tests follow which screens finish: Ui.back asserts a screen finished
 * and passes its result to the screen that opened it.
 */
package com.telraro.mobilemyadmin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15 to 21: the tables screen, and the breadcrumbs back to it. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	@Before
	public void createDatabase() throws Exception {
		Ui.sql("CREATE DATABASE mma_tables",
				"CREATE TABLE mma_tables.t (a INT) ENGINE = MyISAM",
				"INSERT INTO mma_tables.t VALUES (1), (2)");
	}

	@After
	public void dropDatabase() throws Exception {
		// mma_empty is created by only one test, and IF EXISTS lets teardown pass for the others.
		Ui.sql("DROP DATABASE IF EXISTS mma_tables", "DROP DATABASE IF EXISTS mma_empty");
	}

	private static String rowCount(String table) throws Exception {
		// COUNT(*) comes back as the first column of the one row, as a string.
		return Ui.rows("SELECT COUNT(*) FROM mma_tables." + table).get(0);
	}

	@Test
	public void listsTablesWithRowCountsOrSaysThereAreNone() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		assertEquals(asList("t"), Ui.tiles(tables, R.id.grid_tables));
		assertEquals("Rows: 2", Ui.tyle(tables, R.id.grid_tables, "t").subtext);

		Ui.sql("CREATE DATABASE mma_empty");
		tables = Ui.tablesScreen("mma_empty");
		// An empty database shows a single placeholder tile instead of an empty grid.
		assertEquals(asList("There are no tables in this database"), Ui.tiles(tables, R.id.grid_tables));
		Ui.tap(tables, R.id.grid_tables, 0);
		// Tapping the placeholder starts no screen, and a long press on it opens no context menu.
		assertNull(shadowOf(tables).getNextStartedActivity());
		assertFalse(((ListView) tables.findViewById(R.id.grid_tables)).showContextMenuForChild(Ui.child(tables, R.id.grid_tables, 0)));
	}

	@Test
	public void createsTablesWithIdKeyFromTileAndMenu() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		// Top tile 0 and the Create table menu item both ask for the name in an input dialog,
		// which Ui.answer fills and confirms.
		Ui.tap(tables, R.id.grid_tables_top, 0);
		Ui.answer(tables, "orders");
		assertEquals("Table orders created", Ui.toast());
		Ui.menu(tables, "Create table");
		Ui.answer(tables, "items");

		assertEquals(asList("items", "orders", "t"), Ui.tables("mma_tables"));
		assertTrue(Ui.tiles(tables, R.id.grid_tables).containsAll(asList("items", "orders")));
		// A new table gets an auto_increment primary key named after it, here orders_id.
		assertEquals(asList("orders_id"), Ui.rows("SELECT column_name FROM information_schema.columns"
				+ " WHERE table_schema = ? AND table_name = ? AND column_key = 'PRI' AND extra = 'auto_increment'", "mma_tables", "orders"));
	}

	@Test
	public void renamesTable() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		Ui.longPress(tables, R.id.grid_tables, 0);
		Ui.choose(tables, "Rename table");
		Ui.answer(tables, "u");

		assertEquals(asList("u"), Ui.tables("mma_tables"));
		assertEquals(asList("u"), Ui.tiles(tables, R.id.grid_tables));
	}

	@Test
	public void emptiesTable() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		Ui.longPress(tables, R.id.grid_tables, 0);
		Ui.choose(tables, "Empty table");
		Ui.press(tables, AlertDialog.BUTTON_POSITIVE);

		assertEquals("0", rowCount("t"));
		assertEquals("Rows: 0", Ui.tyle(tables, R.id.grid_tables, "t").subtext);

		// A connection opened again, as after a dropped one, still has the database selected.
		Ui.sql("INSERT INTO mma_tables.t VALUES (3)");
		// Closing the app's connection forces the next Empty table to open a new one.
		MysqlAdapter.Close();
		Ui.longPress(tables, R.id.grid_tables, 0);
		Ui.choose(tables, "Empty table");
		Ui.press(tables, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", rowCount("t"));
	}

	@Test
	public void dropsTable() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		Ui.longPress(tables, R.id.grid_tables, 0);
		Ui.choose(tables, "Drop table");
		// This confirmation text capitalises "Drop".
		assertEquals("Are you sure you wish to Drop table t?", Ui.message());
		Ui.press(tables, AlertDialog.BUTTON_POSITIVE);

		assertEquals(asList(), Ui.tables("mma_tables"));
		assertEquals(asList("There are no tables in this database"), Ui.tiles(tables, R.id.grid_tables));
	}

	@Test
	public void menuDropsDatabaseAndGoesBackToDatabases() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		Ui.menu(tables, "Drop database");
		Ui.press(tables, AlertDialog.BUTTON_POSITIVE);
		// Ui.back asserts the tables screen finished, then hands its result back to the databases
		// screen.
		Ui.back(tables);

		assertFalse(Ui.databases().contains("mma_tables"));
	}

	@Test
	public void tapOpensStructureAndHostBreadcrumbGoesBack() {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		Ui.tap(tables, R.id.grid_tables, 0);
		ActivityStructure structure = Ui.next(tables, ActivityStructure.class);
		assertEquals("t", ((TextView) structure.findViewById(R.id.txt_struct_bread_table)).getText().toString());

		// The host breadcrumb finishes the structure screen, and its result makes the tables
		// screen finish as well.
		structure.findViewById(R.id.txt_struct_bread_host).performClick();
		Ui.back(structure);
		assertTrue(tables.isFinishing());
	}

	@Test
	public void dataScreenBreadcrumbsLeadToDatabasesAndTables() {
		ActivityTables tables = Ui.tablesScreen("mma_tables");
		ActivityStructure structure = Ui.structureScreen(tables, "t");
		ActivityData data = Ui.dataScreen(structure);
		// The database breadcrumb on the data screen returns as far as the tables screen, which
		// stays open and still lists t.
		data.findViewById(R.id.txt_dataview_bread_db).performClick();
		Ui.back(data);
		Ui.back(structure);
		assertFalse(tables.isFinishing());
		assertEquals(asList("t"), Ui.tiles(tables, R.id.grid_tables));

		structure = Ui.structureScreen(tables, "t");
		Ui.menu(structure, "Data");
		data = Ui.next(structure, ActivityData.class);
		// The host breadcrumb on the data screen closes every screen up to and including the
		// tables screen.
		data.findViewById(R.id.txt_dataview_bread_host).performClick();
		Ui.back(data);
		Ui.back(structure);
		assertTrue(tables.isFinishing());
	}
}
