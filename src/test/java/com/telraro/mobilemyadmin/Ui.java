package com.telraro.mobilemyadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' way through the app: screens built as Android builds them, taps, long presses, menu
 * choices and dialog buttons through the app's own listeners, and the test server, whose host,
 * port, user and password come from the settings mysql.host, mysql.port, mysql.user and
 * mysql.password.
 */
final class Ui {
	static final String HOST = System.getProperty("mysql.host", "127.0.0.1");
	static final int PORT = Integer.parseInt(System.getProperty("mysql.port", "3306"));
	static final String USER = System.getProperty("mysql.user", "mma_test");
	static final String PASSWORD = System.getProperty("mysql.password", "mma_test_pw");

	private Ui() {
	}

	// ----------------------------------------------------------------- the server, directly

	static Connection server() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false", USER, PASSWORD);
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = server(); Statement st = c.createStatement()) {
			for (String s : statements)
				st.executeUpdate(s);
		}
	}

	/** The first column of each row that the query gives. */
	static List<String> rows(String query, Object... params) throws Exception {
		List<String> ret = new ArrayList<String>();
		try (Connection c = server(); PreparedStatement st = c.prepareStatement(query)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			try (ResultSet res = st.executeQuery()) {
				while (res.next())
					ret.add(res.getString(1));
			}
		}
		return ret;
	}

	static List<String> databases() throws Exception {
		return rows("SHOW DATABASES");
	}

	static List<String> tables(String db) throws Exception {
		return rows("SELECT table_name FROM information_schema.tables WHERE table_schema = ? ORDER BY table_name", db);
	}

	// ----------------------------------------------------------------- screens

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(activity);
		return activity;
	}

	private static final Map<Activity, Object[]> opened = new WeakHashMap<Activity, Object[]>();

	/** Builds the screen that the activity has just started, from the intent it recorded. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = start(type, intent);
		opened.put(screen, new Object[] { from, intent });
		return screen;
	}

	/** Android's return to the screen that started this one, once this one has finished. */
	static void back(Activity screen) {
		assertTrue("screen not finished", screen.isFinishing());
		Object[] from = opened.get(screen);
		shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle((Activity) from[0]);
	}

	/** The launcher's start of the app, with the given connection saved first. */
	static MobileMyAdmin main(ConnectionEntry saved) {
		if (saved != null) {
			Settings.Settings(org.robolectric.RuntimeEnvironment.getApplication());
			Settings.saveString("Connections", saved.toString() + "\n");
		}
		return start(MobileMyAdmin.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static ConnectionEntry entry(String database) {
		return new ConnectionEntry("", HOST, USER, PASSWORD, database, PORT);
	}

	/** The databases screen of the test server, reached by connecting to a saved connection. */
	static ActivityDatabases databasesScreen() {
		MobileMyAdmin main = main(entry(""));
		tap(main, R.id.grid_connections, 0);
		choose(main, "Connect");
		return next(main, ActivityDatabases.class);
	}

	/** The tables screen of db, reached through a saved connection that names it. */
	static ActivityTables tablesScreen(String db) {
		MobileMyAdmin main = main(entry(db));
		tap(main, R.id.grid_connections, 0);
		choose(main, "Connect");
		return next(next(main, ActivityDatabases.class), ActivityTables.class);
	}

	static ActivityStructure structureScreen(String db, String table) {
		return structureScreen(tablesScreen(db), table);
	}

	/** The structure screen of a table, opened by a tap on the tables screen. */
	static ActivityStructure structureScreen(ActivityTables tables, String table) {
		tap(tables, R.id.grid_tables, position(tables, R.id.grid_tables, table));
		return next(tables, ActivityStructure.class);
	}

	static ActivityData dataScreen(String db, String table) {
		return dataScreen(structureScreen(db, table));
	}

	/** The data screen, opened by the structure screen's Data tile. */
	static ActivityData dataScreen(ActivityStructure structure) {
		tap(structure, R.id.grid_struct_top, 1);
		return next(structure, ActivityData.class);
	}

	/**
	 * Lets the screen's load run to its end: the worker that TelraroActivity (or the query screen)
	 * started, then what it handed to the UI thread.
	 */
	static void settle(Activity activity) {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread worker = worker(activity);
			if (worker == null || !worker.isAlive())
				break;
			try {
				worker.join(20000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Thread worker(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("worker");
				f.setAccessible(true);
				return (Thread) f.get(activity);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	// ----------------------------------------------------------------- what the user sees

	/** The views of the type under root, in the order the screen shows them. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		if (type.isInstance(root))
			ret.add(type.cast(root));
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				ret.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
		return ret;
	}

	static List<String> texts(View view) {
		List<String> ret = new ArrayList<String>();
		collect(view, ret);
		return ret;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/** The main text of each tile in a list or grid. */
	static List<String> tiles(Activity activity, int list) {
		Adapter adapter = ((AdapterView<?>) activity.findViewById(list)).getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			ret.add(((Tyle) adapter.getItem(i)).text);
		return ret;
	}

	static Tyle tyle(Activity activity, int list, String tile) {
		return (Tyle) ((AdapterView<?>) activity.findViewById(list)).getAdapter().getItem(position(activity, list, tile));
	}

	static int position(Activity activity, int list, String tile) {
		int i = tiles(activity, list).indexOf(tile);
		assertTrue(tile + " not in " + tiles(activity, list), i >= 0);
		return i;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on top: a message, a question, a form or a context menu. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
				return (AlertDialog) d;
		}
		return null;
	}

	static String message() {
		AlertDialog d = dialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static void press(Activity activity, int button) {
		dialog().getButton(button).performClick();
		settle(activity);
	}

	/** Types into the dialog's input, then presses OK. */
	static void answer(Activity activity, String text) {
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(text);
		press(activity, AlertDialog.BUTTON_POSITIVE);
	}

	// ----------------------------------------------------------------- taps and menus

	static View child(Activity activity, int list, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(list);
		view.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		assertNotNull("no row " + position, child);
		return child;
	}

	static void tap(Activity activity, int list, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(list);
		view.performItemClick(child(activity, list, position), position, view.getItemIdAtPosition(position));
		settle(activity);
	}

	/** What a long press on a list row does: its context menu. */
	static void longPress(Activity activity, int list, int position) {
		ListView view = activity.findViewById(list);
		assertTrue(view.showContextMenuForChild(child(activity, list, position)));
	}

	/** Picks an item of the context menu that is showing. */
	static void choose(Activity activity, String title) {
		AlertDialog menu = dialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
				settle(activity);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Picks an item of the screen's options menu. */
	static void menu(Activity activity, String title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull("no options menu", menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i).getItemId(), 0);
				settle(activity);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
