/*
 * Checks the master password dialog on the settings screen. The free version refuses with a
 * message. The paid version stores a 128-character hex digest, the length SHA512.hashText gives,
 * only when both entries match and pass the length check. Globals.PAID_VERSION is a shared static
 * field, so freeVersion sets it back to false after every test.
 */
package com.telraro.mobilemyadmin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the settings screen's master password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@After
	public void freeVersion() {
		Globals.PAID_VERSION = false;
	}

	private static ActivitySettings setMasterPassword() {
		MobileMyAdmin main = Ui.main(null);
		Ui.tap(main, R.id.grid_top, 1);
		ActivitySettings settings = Ui.next(main, ActivitySettings.class);
		settings.findViewById(R.id.btn_set_pass).performClick();
		Ui.settle(settings);
		return settings;
	}

	private static void enter(ActivitySettings settings, String first, String second) {
		// In the dialog's LinearLayout, children 1 and 3 are the two password boxes.
		LinearLayout form = (LinearLayout) shadowOf(Ui.dialog()).getView();
		((EditText) form.getChildAt(1)).setText(first);
		((EditText) form.getChildAt(3)).setText(second);
		Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.settle(settings);
	}

	@Test
	public void freeVersionSaysMasterPasswordIsPaid() {
		setMasterPassword();
		assertEquals("This feature is only allowed in the paid version of the application. Please upgrade", Ui.message());
	}

	@Test
	public void paidVersionStoresHashOfTwoEqualEntriesOfFourOrMore() {
		Globals.PAID_VERSION = true;
		ActivitySettings settings = setMasterPassword();

		// Three characters are refused, while four pass, as the save of abcd below shows.
		enter(settings, "abc", "abc");
		assertEquals("Enter a password of at least 3 character length", Ui.toast());
		enter(settings, "abcd", "abce");
		assertEquals("Password don't match", Ui.toast());
		// Nothing is stored after either refusal.
		assertEquals("", Settings.getString("master_password"));

		enter(settings, "abcd", "abcd");
		assertEquals("d8022f2060ad6efd297ab73dcc5355c9b214054b0d1776a136a669d26a7d3b14"
				+ "f73e8ef97faabbe3dcf5bd6066f4f0792abe022d0353d947ba691c3571714fac", Settings.getString("master_password"));
	}
}
