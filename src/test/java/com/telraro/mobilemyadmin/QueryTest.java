/*
 * Runs free SQL through the query screen, opened either from the databases screen or from a
 * database's tables screen. Each test gets a fresh mma_query.city with three rows. A SELECT opens
 * a data screen whose header starts with id, the position of each row, followed by the selected
 * columns. An UPDATE shows the count of changed rows, and bad SQL shows the server's message.
 */
package com.telraro.mobilemyadmin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: free SQL on the query screen. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {
	@Before
	public void createDatabase() throws Exception {
		Ui.sql("CREATE DATABASE mma_query", "CREATE TABLE mma_query.city (cid INT PRIMARY KEY, cname VARCHAR(20), pop INT)",
				"INSERT INTO mma_query.city VALUES (1, 'Oslo', 700), (2, 'Bergen', 280), (3, 'Tromso', 77)");
	}

	@After
	public void dropDatabase() throws Exception {
		Ui.sql("DROP DATABASE IF EXISTS mma_query");
	}

	private static void run(ActivityQuery query, String sql) {
		((EditText) query.findViewById(R.id.input_query)).setText(sql);
		// Pressing run either opens a data screen or shows a dialog, so the caller has to know
		// which one to expect.
		query.findViewById(R.id.btn_query).performClick();
		Ui.settle(query);
	}

	private static TableLayout rows(ActivityData data) {
		return data.findViewById(R.id.myTableLayout);
	}

	@Test
	public void runsSelectUpdateAndFaultySql() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.tap(databases, R.id.grid_dbs_top, 1);
		ActivityQuery query = Ui.next(databases, ActivityQuery.class);

		run(query, "SELECT cname FROM mma_query.city ORDER BY cname");
		TableLayout rows = rows(Ui.next(query, ActivityData.class));
		assertEquals(asList("id", "cname"), Ui.texts(rows.getChildAt(0)));
		// Ordered by cname the rows are Bergen, Oslo, Tromso, so Oslo is in position 2.
		assertEquals(asList("2", "Oslo"), Ui.texts(rows.getChildAt(2)));

		run(query, "UPDATE mma_query.city SET pop = 1");
		assertEquals("3 Rows updated", Ui.message());
		// The dialog is closed before checking, so the next run starts with no dialog open.
		Ui.press(query, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("1", "1", "1"), Ui.rows("SELECT pop FROM mma_query.city"));

		run(query, "SELEC 1");
		assertTrue(Ui.message(), Ui.message().startsWith("You have an error in your SQL syntax"));
	}

	@Test
	public void selectsSomeColumnsOrExpressionsOfTheOnlyTableAndAllOfItsColumnsAsTable() throws Exception {
		ActivityTables tables = Ui.tablesScreen("mma_query");
		// The query screen is opened from mma_query's tables screen, so the unqualified name city
		// is found in that database.
		Ui.tap(tables, R.id.grid_tables_top, 1);
		ActivityQuery query = Ui.next(tables, ActivityQuery.class);

		run(query, "SELECT cname, pop FROM city ORDER BY cname");
		TableLayout rows = rows(Ui.next(query, ActivityData.class));
		assertEquals(asList("id", "cname", "pop"), Ui.texts(rows.getChildAt(0)));
		assertEquals(asList("1", "Bergen", "280"), Ui.texts(rows.getChildAt(1)));
		assertEquals(asList("3", "Tromso", "77"), Ui.texts(rows.getChildAt(3)));

		run(query, "SELECT COUNT(*) AS n, SUM(pop) FROM city");
		rows = rows(Ui.next(query, ActivityData.class));
		// An expression with no alias is headed by its own text, SUM(pop). Its value is 700 + 280
		// + 77 = 1057.
		assertEquals(asList("id", "n", "SUM(pop)"), Ui.texts(rows.getChildAt(0)));
		assertEquals(asList("1", "3", "1057"), Ui.texts(rows.getChildAt(1)));

		run(query, "SELECT * FROM city");
		ActivityData data = Ui.next(query, ActivityData.class);
		assertEquals(asList("id", "cid", "cname", "pop"), Ui.texts(rows(data).getChildAt(0)));
		// Row 2 holds cid 2, Bergen. Deleting it leaves Oslo and Tromso, and the table keeps the
		// header plus two rows.
		rows(data).getChildAt(2).performClick();
		Ui.choose(data, "Delete");
		assertEquals(asList("Oslo", "Tromso"), Ui.rows("SELECT cname FROM mma_query.city ORDER BY cid"));
		assertEquals(3, rows(data).getChildCount());
	}
}
