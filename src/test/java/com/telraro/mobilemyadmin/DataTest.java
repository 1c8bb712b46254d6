/*
 * Drives the table data screen through its UI under Robolectric and checks what it shows against
 * SQL run directly on the server. Each test gets a fresh mma_data schema from createDatabase,
 * removed again by dropDatabase, so no rows carry over between tests. The items table holds n1 to
 * n40 with ids 1 to 40, and tags has no key and holds two red rows, a real NULL, the text 'NULL'
 * and a backslash value. The helpers read the info label and the row texts, tap a row and pick
 * from its menu, and press the form's Save button.
 */
package com.telraro.mobilemyadmin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 29 to 32 and 34: a table's rows, the row form and sorting. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Before
	public void createDatabase() throws Exception {
		// In Java the literal 'c:\\\\d' becomes 'c:\\d' in the SQL, which the server stores as
		// c:\d; the expectations written as "c:\\d" in Java are that same c:\d.
		Ui.sql("CREATE DATABASE mma_data",
				"CREATE TABLE mma_data.items (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))",
				"INSERT INTO mma_data.items (name) SELECT CONCAT('n', seq) FROM mma_data.seq_1_to_40",
				"CREATE TABLE mma_data.tags (label VARCHAR(10), weight INT)",
				"INSERT INTO mma_data.tags VALUES ('red', 1), ('red', 2), (NULL, 1), ('NULL', 1), ('c:\\\\d', 1)");
	}

	@After
	public void dropDatabase() throws Exception {
		// IF EXISTS keeps the teardown from failing when setup stopped before the schema was made.
		Ui.sql("DROP DATABASE IF EXISTS mma_data");
	}

	private static String info(ActivityData data) {
		// The label reads like "Rows 16 - 30 (Total: 40)": the range shown on this page, then the
		// row count of the whole table.
		return ((TextView) data.findViewById(R.id.lbl_info)).getText().toString();
	}

	/** The texts of a row of the table on screen; row 0 is the header. */
	private static List<String> row(ActivityData data, int row) {
		// Index 0 is the header row, which starts with id and then the column names. The first
		// cell of a data row is its position on the page, so the column values start at index 1.
		return Ui.texts(((TableLayout) data.findViewById(R.id.myTableLayout)).getChildAt(row));
	}

	/** Taps a row of data (1 is the first) and picks an item of its menu. */
	private static void tapRow(ActivityData data, int row, String item) {
		((TableLayout) data.findViewById(R.id.myTableLayout)).getChildAt(row).performClick();
		// The row index counts the header as 0, so row 1 is the first data row on the page.
		Ui.choose(data, item);
	}

	static void save(Activity form) {
		// Every button labelled Save in the form's window is pressed. DatabasesTest also calls
		// this method, so it stays static and not private.
		for (Button button : Ui.views(form.getWindow().getDecorView(), Button.class))
			if (button.getText().toString().equals("Save"))
				button.performClick();
		// Settling after the click lets the save finish before the caller reads the message.
		Ui.settle(form);
	}

	@Test
	public void browsesRowsAPageAtATime() {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		// The first page holds 15 rows, so 40 rows split into 1 - 15, 16 - 30 and 31 - 40.
		assertEquals("Rows 1 - 15 (Total: 40)", info(data));
		assertEquals(asList("id", "id", "name"), row(data, 0));
		assertEquals(asList("1", "1", "n1"), row(data, 1));
		// 16 children: the header plus 15 data rows.
		assertEquals(16, ((TableLayout) data.findViewById(R.id.myTableLayout)).getChildCount());

		data.findViewById(R.id.txt_dataview_page_next).performClick();
		Ui.settle(data);
		assertEquals("Rows 16 - 30 (Total: 40)", info(data));
		// On page 2 the first cell starts again at 1 while the id column shows 16, so the first
		// cell is a position on the page and not the key.
		assertEquals(asList("1", "16", "n16"), row(data, 1));

		data.findViewById(R.id.txt_dataview_page_prev).performClick();
		Ui.settle(data);
		assertEquals("Rows 1 - 15 (Total: 40)", info(data));
	}

	@Test
	public void menuPagesReloadsAndChangesRowsPerPage() throws Exception {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		Ui.menu(data, "Next");
		assertEquals("Rows 16 - 30 (Total: 40)", info(data));
		Ui.menu(data, "Last");
		// Last goes to the final, partial page of 10 rows.
		assertEquals("Rows 31 - 40 (Total: 40)", info(data));
		Ui.menu(data, "Previous");
		assertEquals("Rows 16 - 30 (Total: 40)", info(data));
		Ui.menu(data, "Go to page");
		Ui.answer(data, "1");
		assertEquals("Rows 1 - 15 (Total: 40)", info(data));
		Ui.menu(data, "Per page");
		// With 10 rows per page, the first page becomes 1 - 10.
		Ui.answer(data, "10");
		assertEquals("Rows 1 - 10 (Total: 40)", info(data));

		// The row is added behind the screen's back. Only Reload brings the total to 41, and the
		// page keeps its 10 rows.
		Ui.sql("INSERT INTO mma_data.items (name) VALUES ('n41')");
		Ui.menu(data, "Reload");
		assertEquals("Rows 1 - 10 (Total: 41)", info(data));
	}

	@Test
	public void pageAndPerPageRejectZeroAndSameValue() {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		Ui.menu(data, "Go to page");
		Ui.answer(data, "0");
		assertEquals("Invalid page number", Ui.toast());
		Ui.menu(data, "Per page");
		Ui.answer(data, "0");
		assertEquals("Invalid number", Ui.toast());
		Ui.menu(data, "Per page");
		Ui.answer(data, "15");
		assertEquals("No change", Ui.toast());
		// None of the rejected inputs moved the page or changed its size.
		assertEquals("Rows 1 - 15 (Total: 40)", info(data));
	}

	@Test
	public void insertsRow() throws Exception {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		Ui.menu(data, "Insert");
		ActivityEditData form = Ui.next(data, ActivityEditData.class);
		List<EditText> inputs = Ui.views(form.getWindow().getDecorView(), EditText.class);
		// One input per column: id at index 0, left empty for AUTO_INCREMENT to fill, and name at
		// index 1.
		assertEquals(2, inputs.size());
		inputs.get(1).setText("fresh");
		save(form);
		assertEquals("Row inserted", Ui.message());
		// The result dialog is closed with its neutral button before going back. The data screen
		// then shows the new total of 41.
		Ui.press(form, AlertDialog.BUTTON_NEUTRAL);
		Ui.back(form);

		assertEquals(asList("1"), Ui.rows("SELECT COUNT(*) FROM mma_data.items WHERE name = 'fresh'"));
		assertEquals("Rows 1 - 15 (Total: 41)", info(data));
	}

	@Test
	public void editsRow() throws Exception {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		// On the unsorted first page, row 2 is the row with id 2 and name n2, the row the SELECT
		// below checks.
		tapRow(data, 2, "Edit");
		ActivityEditData form = Ui.next(data, ActivityEditData.class);
		List<EditText> inputs = Ui.views(form.getWindow().getDecorView(), EditText.class);
		assertEquals("n2", inputs.get(1).getText().toString());
		inputs.get(1).setText("second");
		save(form);
		assertEquals("1 Rows updated", Ui.message());

		assertEquals(asList("second"), Ui.rows("SELECT name FROM mma_data.items WHERE id = 2"));
	}

	@Test
	public void deletesRow() throws Exception {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		tapRow(data, 1, "Delete");

		assertEquals(asList(), Ui.rows("SELECT name FROM mma_data.items WHERE id = 1"));
		assertEquals("Rows 1 - 15 (Total: 39)", info(data));
		// With id 1 gone, the first position now holds id 2.
		assertEquals(asList("1", "2", "n2"), row(data, 1));
	}

	@Test
	public void editsAndDeletesRowsOfTableWithoutIndexesAfterKeyedTable() throws Exception {
		Ui.structureScreen("mma_data", "items");
		ActivityData data = Ui.dataScreen("mma_data", "tags");
		String tags = "SELECT CONCAT(IFNULL(label, '-'), ':', weight) FROM mma_data.tags";
		// Rows show in insert order: red:1, red:2, NULL, 'NULL', c:\d. Deleting row 2 removes
		// red:2 and leaves red:1, although both rows have the same label. After that, row 2 is the
		// row with the real NULL.
		tapRow(data, 2, "Delete");
		// A NULL cell matches NULL, not the text NULL.
		tapRow(data, 2, "Delete");
		// IFNULL would show a real NULL as '-'. No '-' in the list means the NULL row is gone,
		// while the text 'NULL' is still there.
		assertEquals(asList("red:1", "NULL:1", "c:\\d:1"), Ui.rows(tags));

		// A backslash is matched and written back as itself.
		tapRow(data, 3, "Edit");
		ActivityEditData form = Ui.next(data, ActivityEditData.class);
		List<EditText> inputs = Ui.views(form.getWindow().getDecorView(), EditText.class);
		// Input 0 is label and input 1 is weight.
		assertEquals("c:\\d", inputs.get(0).getText().toString());
		inputs.get(1).setText("5");
		save(form);
		assertEquals("1 Rows updated", Ui.message());
		assertEquals(asList("red:1", "NULL:1", "c:\\d:5"), Ui.rows(tags));
	}

	@Test
	public void headerTapSortsAscendingThenDescendingThenUnsorted() {
		ActivityData data = Ui.dataScreen("mma_data", "items");
		// The first two names after each tap on the "name" header, the row's third cell.
		String[][] firstTwo = { { "n1", "n10" }, { "n9", "n8" }, { "n1", "n2" } };
		// Names sort as text. Ascending puts n10 right after n1, descending starts with n9 and n8,
		// and a third tap goes back to id order, n1 then n2.
		for (String[] expected : firstTwo) {
			((TableRow) ((TableLayout) data.findViewById(R.id.myTableLayout)).getChildAt(0)).getChildAt(2).performClick();
			Ui.settle(data);
			assertEquals("Rows 1 - 15 (Total: 40)", info(data));
			assertEquals(asList(expected), asList(row(data, 1).get(2), row(data, 2).get(2)));
		}
	}
}
