/*
 * Drives the databases screen under Robolectric: listing, refreshing, creating, renaming and
 * dropping databases, and opening the query and tables screens. Each result is checked with direct
 * SQL. Every test starts with a fresh mma_dbs holding one table t. Tiles in the top grid are
 * tapped by position: 0 creates a database, 1 opens the query screen and 2 refreshes. mma_dbs2 is
 * created by some tests, so teardown drops it along with mma_dbs.
 */
package com.telraro.mobilemyadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 to 14: the databases screen. */
@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
	@Before
	public void createDatabase() throws Exception {
		Ui.sql("CREATE DATABASE mma_dbs", "CREATE TABLE mma_dbs.t (a INT)");
	}

	@After
	public void dropDatabases() throws Exception {
		// An open transaction of the app's would hold the tables and keep the drop waiting.
		MysqlAdapter.Close();
		// IF EXISTS lets both drops run even when a test created neither database.
		Ui.sql("DROP DATABASE IF EXISTS mma_dbs", "DROP DATABASE IF EXISTS mma_dbs2");
	}

	@Test
	public void listsDatabasesWithHostAndRefreshReloads() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		// The tiles must equal the server's list of databases, in the same order.
		assertEquals(Ui.databases(), Ui.tiles(databases, R.id.grid_databases));
		assertEquals(Ui.HOST, ((TextView) databases.findViewById(R.id.txt_dbs_bread)).getText().toString());

		Ui.sql("CREATE DATABASE mma_dbs2");
		// The database was created outside the screen, and only the refresh tile brings it into
		// the grid.
		Ui.tap(databases, R.id.grid_dbs_top, 2);
		assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mma_dbs2"));
	}

	@Test
	public void createsDatabaseAndShowsServerErrorForExistingName() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.tap(databases, R.id.grid_dbs_top, 0);
		Ui.answer(databases, "mma_dbs2");
		assertEquals("Database mma_dbs2 created", Ui.toast());
		assertTrue(Ui.databases().contains("mma_dbs2"));
		assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mma_dbs2"));

		Ui.tap(databases, R.id.grid_dbs_top, 0);
		Ui.answer(databases, "mma_dbs");
		// For a name that already exists, the screen shows the server's own error text.
		assertEquals("Can't create database 'mma_dbs'; database exists", Ui.message());
	}

	@Test
	public void renamesDatabaseWithItsTables() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		// Ui.position finds the tile by its label, so the test does not depend on where mma_dbs
		// sorts in the grid.
		Ui.longPress(databases, R.id.grid_databases, Ui.position(databases, R.id.grid_databases, "mma_dbs"));
		Ui.choose(databases, "Rename database");
		Ui.answer(databases, "mma_dbs2");

		// After the rename, table t is in mma_dbs2 and the old name is gone.
		assertEquals(Arrays.asList("t"), Ui.tables("mma_dbs2"));
		assertFalse(Ui.databases().contains("mma_dbs"));
		assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mma_dbs2"));
	}

	@Test
	public void dropsDatabase() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.longPress(databases, R.id.grid_databases, Ui.position(databases, R.id.grid_databases, "mma_dbs"));
		Ui.choose(databases, "Drop database");
		assertEquals("Are you sure you want to DROP database mma_dbs?", Ui.message());
		// The drop runs only after the confirm dialog's positive button is pressed.
		Ui.press(databases, AlertDialog.BUTTON_POSITIVE);

		assertFalse(Ui.databases().contains("mma_dbs"));
		assertFalse(Ui.tiles(databases, R.id.grid_databases).contains("mma_dbs"));
	}

	@Test
	public void queryTileOpensQueryScreen() {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.tap(databases, R.id.grid_dbs_top, 1);
		Ui.next(databases, ActivityQuery.class);
	}

	@Test
	public void tapOpensTheDatabasesTables() {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.tap(databases, R.id.grid_databases, Ui.position(databases, R.id.grid_databases, "mma_dbs"));
		ActivityTables tables = Ui.next(databases, ActivityTables.class);
		assertEquals("mma_dbs", ((TextView) tables.findViewById(R.id.txt_tables_bread_db)).getText().toString());
		assertEquals(Arrays.asList("t"), Ui.tiles(tables, R.id.grid_tables));
	}

	/**
	 * A rename onto an existing name fails. After that, a row inserted through the data form must
	 * still reach the server and be readable by Ui.rows.
	 */
	@Test
	public void rowsSavedAfterFailedRenameAreCommitted() throws Exception {
		Ui.sql("CREATE DATABASE mma_dbs2");
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.longPress(databases, R.id.grid_databases, Ui.position(databases, R.id.grid_databases, "mma_dbs"));
		Ui.choose(databases, "Rename database");
		Ui.answer(databases, "mma_dbs2");
		assertEquals("Can't create database 'mma_dbs2'; database exists", Ui.message());
		Ui.press(databases, AlertDialog.BUTTON_NEUTRAL);

		Ui.tap(databases, R.id.grid_databases, Ui.position(databases, R.id.grid_databases, "mma_dbs"));
		// The chain goes from the tables screen of mma_dbs to the structure of t and then to its
		// data screen.
		ActivityData data = Ui.dataScreen(Ui.structureScreen(Ui.next(databases, ActivityTables.class), "t"));
		Ui.menu(data, "Insert");
		ActivityEditData form = Ui.next(data, ActivityEditData.class);
		// t has a single column a, so input 0 is a.
		Ui.views(form.getWindow().getDecorView(), EditText.class).get(0).setText("7");
		DataTest.save(form);
		assertEquals("Row inserted", Ui.message());

		assertEquals(Arrays.asList("7"), Ui.rows("SELECT a FROM mma_dbs.t"));
	}
}
