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
		Ui.sql("CREATE DATABASE mma_query", "CREATE TABLE mma_query.t (name VARCHAR(10))",
				"INSERT INTO mma_query.t VALUES ('a'), ('b')");
	}

	@After
	public void dropDatabase() throws Exception {
		Ui.sql("DROP DATABASE IF EXISTS mma_query");
	}

	private static void run(ActivityQuery query, String sql) {
		((EditText) query.findViewById(R.id.input_query)).setText(sql);
		query.findViewById(R.id.btn_query).performClick();
		Ui.settle(query);
	}

	@Test
	public void runsSelectUpdateAndFaultySql() throws Exception {
		ActivityDatabases databases = Ui.databasesScreen();
		Ui.tap(databases, R.id.grid_dbs_top, 1);
		ActivityQuery query = Ui.next(databases, ActivityQuery.class);

		run(query, "SELECT name FROM mma_query.t ORDER BY name");
		TableLayout rows = (TableLayout) Ui.next(query, ActivityData.class).findViewById(R.id.myTableLayout);
		assertEquals(asList("id", "name"), Ui.texts(rows.getChildAt(0)));
		assertEquals(asList("1", "b"), Ui.texts(rows.getChildAt(2)));

		run(query, "UPDATE mma_query.t SET name = 'c'");
		assertEquals("2 Rows updated", Ui.message());
		Ui.press(query, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(asList("c", "c"), Ui.rows("SELECT name FROM mma_query.t"));

		run(query, "SELEC 1");
		assertTrue(Ui.message(), Ui.message().startsWith("You have an error in your SQL syntax"));
	}
}
