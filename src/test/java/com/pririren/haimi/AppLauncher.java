package com.pririren.haimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the manifest's launcher screen under Robolectric (the Android host here) and prints
 * what it shows. With -Dphone=… -Dpassword=… it then logs in and prints the screen that follows.
 * mvn -q test -Dtest=AppLauncher [-Dphone=13800000001 -Dpassword=123456]
 * (mvn starts the backend stand-in, stubs/server, before it.)
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, launch).setup().get();
		show(screen);
		String phone = System.getProperty("phone");
		if (phone == null) {
			return;
		}
		Jobs.type(screen, R.id.username, phone);
		Jobs.type(screen, R.id.password, System.getProperty("password", ""));
		screen.findViewById(R.id.em_activity_login_submit).performClick();
		Jobs.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		} else {
			Activity next = Jobs.next(screen);
			long settled = System.currentTimeMillis() + 3000; // its own requests answer
			Jobs.waitFor(() -> System.currentTimeMillis() > settled);
			show(next);
		}
	}

	private static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Jobs.texts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
