/*
 * Checks that LoginActivity refuses an empty user name locally: after the click and one looper
 * drain, the refusal toast is shown and none of the signs of a real log-in attempt appear.
 */
package com.pririren.haimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.pririren.haimi.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Test
	public void emptyUserNameIsRefusedAndNothingIsSent() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Jobs.type(login, R.id.password, Jobs.PASSWORD);
		login.findViewById(R.id.em_activity_login_submit).performClick();
		// A condition that already holds just drains the main looper once, letting posted work
		// such as the toast run.
		Jobs.waitFor(() -> true);

		assertEquals(login.getString(R.string.User_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		// Login() stores oldPwd and shows its progress dialog before it sends
		assertFalse(login.getSharedPreferences("lnUser", Context.MODE_PRIVATE).contains("oldPwd"));
		// No dialog at all means the progress dialog of the sending path never opened.
		assertNull(ShadowDialog.getLatestDialog());
		// Nothing was started, so the app stays on the log-in screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
