/*
 * Drives the start screen and its connection form, checking the tiles, the list of saved
 * connections and the Connections setting behind that list. Ui.main starts the screen with the
 * given connection saved, or with none when given null. Each stored record is six lines: a title,
 * then host, username, password, database and port, each line ending in a newline. The title is
 * user@host, with :port added when the port is not 3306. The tests that connect use the server in
 * Ui.HOST, Ui.USER, Ui.PASSWORD and Ui.PORT.
 */
package com.telraro.mobilemyadmin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 7: the main screen and its connection form. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * All five fields are set on each call, so every call overwrites what the previous call typed.
	 */
	private static void fill(ActivityEditConnection form, String host, String username, String password, String database, String port) {
		((EditText) form.findViewById(R.id.txt_host)).setText(host);
		((EditText) form.findViewById(R.id.txt_username)).setText(username);
		((EditText) form.findViewById(R.id.txt_password)).setText(password);
		((EditText) form.findViewById(R.id.txt_database)).setText(database);
		((EditText) form.findViewById(R.id.txt_port)).setText(port);
	}

	private static void click(ActivityEditConnection form, int button) {
		form.findViewById(button).performClick();
		Ui.settle(form);
	}

	private static ActivityEditConnection newConnection(MobileMyAdmin main) {
		// Tile 0 of the top grid is New Connection.
		Ui.tap(main, R.id.grid_top, 0);
		return Ui.next(main, ActivityEditConnection.class);
	}

	@Test
	public void startShowsTilesAdAndSavedConnections() {
		// Port 3307 is not the default, so the title carries it.
		MobileMyAdmin main = Ui.main(new ConnectionEntry("", "db.example", "root", "pw", "", 3307));

		assertEquals(asList("New Connection", "Settings"), Ui.tiles(main, R.id.grid_top));
		assertEquals(asList("root@db.example:3307"), Ui.tiles(main, R.id.grid_connections));
		assertEquals("Saved connections", ((TextView) main.findViewById(R.id.txt_connections)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adViewG).getVisibility());
	}

	@Test
	public void startSpeaksTheStoredLanguage() {
		// Language 1 is stored before the screen starts. The tiles then come out in the language
		// that RulesTest loads with the code LT.
		Settings.Settings(RuntimeEnvironment.getApplication());
		Settings.saveInt("Language", 1);

		MobileMyAdmin main = Ui.main(null);

		assertEquals(asList("Naujas Ry\u0161ys", "Nustatymai"), Ui.tiles(main, R.id.grid_top));
	}

	@Test
	public void addedConnectionIsListedSavedAndKeptAfterRestart() {
		MobileMyAdmin main = Ui.main(null);
		ActivityEditConnection form = newConnection(main);
		fill(form, "db.example", "bob", "secret", "shop", "3307");
		click(form, R.id.btn_save);
		Ui.back(form);

		assertEquals(asList("bob@db.example:3307"), Ui.tiles(main, R.id.grid_connections));
		assertEquals(View.VISIBLE, main.findViewById(R.id.txt_connections).getVisibility());
		assertEquals("bob@db.example\ndb.example\nbob\nsecret\nshop\n3307\n", Settings.getString("Connections"));
		// A second Ui.main reads the setting again, so the saved connection survives a restart.
		assertEquals(asList("bob@db.example:3307"), Ui.tiles(Ui.main(null), R.id.grid_connections));
	}

	@Test
	public void connectionFormChecksHostUsernameAndPort() {
		ActivityEditConnection form = newConnection(Ui.main(null));

		// The checks run in order: host, then username, then port. Each refusal is closed with the
		// neutral button before the next attempt.
		fill(form, "", "bob", "", "", "");
		click(form, R.id.btn_save);
		assertEquals("Enter hostname", Ui.message());
		Ui.press(form, AlertDialog.BUTTON_NEUTRAL);

		fill(form, "db.example", "", "", "", "");
		click(form, R.id.btn_save);
		assertEquals("Enter username", Ui.message());
		Ui.press(form, AlertDialog.BUTTON_NEUTRAL);

		// 65536 is one past the largest TCP port. It is refused and nothing is saved.
		fill(form, "db.example", "bob", "", "", "65536");
		click(form, R.id.btn_save);
		assertEquals("Invalid port", Ui.message());
		assertEquals("", Settings.getString("Connections"));
		Ui.press(form, AlertDialog.BUTTON_NEUTRAL);

		// A negative port is not refused: the record ends in 3306, so the default port is stored
		// in its place.
		fill(form, "db.example", "bob", "", "", "-5");
		click(form, R.id.btn_save);
		assertTrue(Settings.getString("Connections").endsWith("\n3306\n"));
	}

	@Test
	public void editedConnectionChangesListAndSettings() {
		MobileMyAdmin main = Ui.main(new ConnectionEntry("", "db.example", "bob", "secret", "", 3306));
		Ui.tap(main, R.id.grid_connections, 0);
		Ui.choose(main, "Edit");
		ActivityEditConnection form = Ui.next(main, ActivityEditConnection.class);
		assertEquals("bob", ((EditText) form.findViewById(R.id.txt_username)).getText().toString());
		((EditText) form.findViewById(R.id.txt_username)).setText("alice");
		click(form, R.id.btn_save);
		Ui.back(form);

		// Port 3306 is left out of the title.
		assertEquals(asList("alice@db.example"), Ui.tiles(main, R.id.grid_connections));
		// The empty database stays in the record as an empty line between secret and 3306.
		assertTrue(Settings.getString("Connections").contains("\ndb.example\nalice\nsecret\n\n3306\n"));
	}

	@Test
	public void deletingTheLastConnectionEmptiesListAndSettings() {
		MobileMyAdmin main = Ui.main(new ConnectionEntry("", "db.example", "bob", "secret", "", 3306));
		Ui.tap(main, R.id.grid_connections, 0);
		Ui.choose(main, "Delete");
		assertEquals("Are you sure delete you wish to delete this connection?", Ui.message());
		Ui.press(main, AlertDialog.BUTTON_POSITIVE);

		assertEquals(Collections.emptyList(), Ui.tiles(main, R.id.grid_connections));
		// With the list empty, the Saved connections label is hidden as INVISIBLE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txt_connections).getVisibility());
		assertEquals("", Settings.getString("Connections"));
	}

	@Test
	public void connectOpensDatabasesOrTheSavedDatabasesTables() throws Exception {
		Ui.sql("CREATE DATABASE mma_main");
		// This class has no @After, so finally drops mma_main even when an assertion fails.
		try {
			ActivityDatabases databases = Ui.databasesScreen();
			assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mma_main"));

			MobileMyAdmin main = Ui.main(Ui.entry("mma_main"));
			Ui.tap(main, R.id.grid_connections, 0);
			Ui.choose(main, "Connect");
			// Connecting with a saved database goes through the databases screen and then straight
			// on to that database's tables.
			ActivityTables tables = Ui.next(Ui.next(main, ActivityDatabases.class), ActivityTables.class);
			assertEquals("mma_main", ((TextView) tables.findViewById(R.id.txt_tables_bread_db)).getText().toString());
		} finally {
			Ui.sql("DROP DATABASE mma_main");
		}
	}

	@Test
	public void saveAndConnectSavesAndOpensButNotWithAWrongPassword() {
		ActivityEditConnection form = newConnection(Ui.main(null));
		fill(form, Ui.HOST, Ui.USER, "wrong" + Ui.PASSWORD, "", String.valueOf(Ui.PORT));
		click(form, R.id.btn_save_connect);
		assertEquals("Authentication error. Please verify your credentials", Ui.message());
		// A failed login saves nothing.
		assertEquals("", Settings.getString("Connections"));
		Ui.press(form, AlertDialog.BUTTON_NEUTRAL);

		((EditText) form.findViewById(R.id.txt_password)).setText(Ui.PASSWORD);
		click(form, R.id.btn_save_connect);
		ActivityDatabases databases = Ui.next(form, ActivityDatabases.class);
		assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mysql"));
		// The ^ anchor makes replaceFirst put user@host at the very start of Ui.entry("")'s text,
		// which gives the saved record plus its final newline.
		assertEquals(Ui.entry("").toString().replaceFirst("^", Ui.USER + "@" + Ui.HOST) + "\n", Settings.getString("Connections"));
	}

	@Test
	public void quickConnectOpensDatabasesWithoutSaving() {
		ActivityEditConnection form = newConnection(Ui.main(null));
		fill(form, Ui.HOST, Ui.USER, Ui.PASSWORD, "", String.valueOf(Ui.PORT));
		click(form, R.id.btn_quick);

		ActivityDatabases databases = Ui.next(form, ActivityDatabases.class);
		assertTrue(Ui.tiles(databases, R.id.grid_databases).contains("mysql"));
		// Quick connect opens the server but leaves the setting empty.
		assertEquals("", Settings.getString("Connections"));
	}
}
