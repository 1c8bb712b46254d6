/*
 * Checks the layers beneath the screens: reading the stored Connections string, looking up texts
 * with their fallbacks, sorting column types into classes with icons, and turning driver errors
 * into user texts. Before each test, Settings is bound to the application, because Settings needs
 * that before any read or save, and then Language.Language() runs.
 */
package com.telraro.mobilemyadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: stored connections, texts, column types and error messages. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void settings() {
		Settings.Settings(RuntimeEnvironment.getApplication());
		Language.Language();
	}

	@Test
	public void connectionsAreSixLineRecordsTitledByUserHostAndOtherPort() {
		// Two full six-line records are followed by a three-line remainder. The remainder is
		// dropped, so the count is 2 and index 2 returns null.
		Settings.saveString("Connections", "x\nh1\na\npw\n\n3306\n" + "y\nh2\nb\n\nshop\n3307\n" + "z\nh3\nc\n");
		ConnectionManager.Load();

		assertEquals(2, ConnectionManager.GetConnectionCount());
		assertEquals("a@h1", ConnectionManager.GetConnection(0).title);
		// 3307 shows in the title, while 3306 in the first record does not.
		assertEquals("b@h2:3307", ConnectionManager.GetConnection(1).title);
		assertEquals("shop", ConnectionManager.GetConnection(1).database);
		assertNull(ConnectionManager.GetConnection(2));

		ConnectionManager.Delete(0);
		// Deleting rewrites the setting so that only the remaining record is left.
		assertEquals("b@h2:3307\nh2\nb\n\nshop\n3307\n", Settings.getString("Connections"));
	}

	@Test
	public void textsFallBackToEnglishThenToTheKey() {
		assertEquals("New Connection", Language.get("NEW_CONNECTION"));
		assertEquals("unknown key", Language.get("unknown key"));
		// Known keys give their English text. Unknown keys, including the empty key, come back
		// unchanged.
		assertEquals("", Language.get(""));

		assertTrue(Language.load("LT"));
		assertEquals(1, Settings.getInt("Language"));
		// Keys match whatever their case: new_connection finds the text for NEW_CONNECTION.
		assertEquals("Naujas Ry\u0161ys", Language.get("new_connection"));
		assertEquals("Enter username", Language.get("enter username"));
		assertEquals("< prev.", Language.get("< prev"));

		// An unknown code fails and stores 0, and texts stay in English.
		assertFalse(Language.load("xx"));
		assertEquals(0, Settings.getInt("Language"));
		assertEquals("< prev.", Language.get("< prev"));
	}

	private static String kind(String type) {
		// Only the type argument matters to the class, so the other fields are left empty.
		return new TableColumn("c", type, "", "", "", "", "").getTypeArbitary();
	}

	@Test
	public void columnTypesFallIntoClassesWithIcons() {
		// bit counts as numeric, datetime as text, decimal as real, and json falls to unknown.
		assertEquals("numeric", kind("bigint(20)"));
		assertEquals("numeric", kind("bit(1)"));
		assertEquals("text", kind("varchar(255)"));
		assertEquals("text", kind("datetime"));
		assertEquals("real", kind("decimal(10,2)"));
		assertEquals("bin", kind("varbinary(8)"));
		assertEquals("enum", kind("enum('a','b')"));
		assertEquals("space", kind("multipolygon"));
		assertEquals("space", kind("point"));
		assertEquals("unknown", kind("json"));

		// timestamp gets the date icon, mediumtext the text icon and json the unknown icon.
		assertEquals(R.drawable.type_date, new TableColumn("c", "timestamp", "", "", "", "", "").getIconIdByType());
		assertEquals(R.drawable.type_text, new TableColumn("c", "mediumtext", "", "", "", "", "").getIconIdByType());
		assertEquals(R.drawable.type_unknown, new TableColumn("c", "json", "", "", "", "", "").getIconIdByType());
	}

	private static String resolve(String message) throws Exception {
		// resolveError is private and static, so it is reached by reflection and invoked with a
		// null receiver. Renaming it, or changing its parameter, breaks this lookup.
		Method m = MysqlAdapter.class.getDeclaredMethod("resolveError", String.class);
		m.setAccessible(true);
		return (String) m.invoke(null, message);
	}

	@Test
	public void driverErrorsBecomeReadableMessages() throws Exception {
		assertEquals(Language.get("error host not found"), resolve("Communications link failure: java.net.UnknownHostException: nohost"));
		assertEquals(Language.get("error connection refused"), resolve("connect failed: ECONNREFUSED (Connection refused)"));
		assertEquals(Language.get("error timeout"), resolve("connect failed: ETIMEDOUT"));
		assertEquals(Language.get("error authentication"), resolve("Access denied for user 'a'@'h'"));
		// For a message with ERROR and MESSAGE:, only the text after MESSAGE: up to the line break
		// is kept. A message that matches no known case comes back as it is.
		assertEquals("Unknown database 'x'", resolve("ERROR 1049 MESSAGE: Unknown database 'x'\nmore"));
		assertEquals("Table 'a.b' doesn't exist", resolve("Table 'a.b' doesn't exist"));
	}
}
