/*
 * Helpers shared by the Robolectric tests: they run the main looper while polling for a condition,
 * pick up the screen an activity started, rewrite or fail the app's HTTP replies for one route,
 * and read back the texts a view tree shows. waitFor is the base of the rest. next polls until an
 * activity has asked to start another, then builds that one from the recorded intent, and login
 * chains typing, a click and next. answer changes the single client the application object holds,
 * so its interceptors act on every request until the returned handle is closed.
 */
package com.pririren.haimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pririren.haimi.ui.LoginActivity;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app's jobs from its start under Robolectric, against the backend stand-in (stubs/server). */
public class Jobs {

	/** Seed users of stubs/server/seed.txt */
	public static final String PHONE = "13800000001", PASSWORD = "123456";

	/** Lets the main looper run (HTTP replies, images) until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, and the sleep below gives work on other threads time
		// to post results to the looper; a condition that is never met fails after about 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs before the first check, so a condition that already holds returns
			// without sleeping; waitFor(() -> true) therefore just drains the looper once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The next activity that {@code from} started, once it has asked for one, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from) throws Exception {
		// The poll peeks rather than gets, so the intent stays queued for the get on the next
		// line.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, so T is checked only where the caller
		// assigns the result; a wrong expected type fails there with a ClassCastException.
		Class<T> type = (Class<T>) Class.forName(started.getComponent().getClassName());
		// setup() takes the activity through create, start and resume with the received intent, so
		// it is already shown when returned.
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Until closed, the app's requests to a route get {@code body} as the reply; with a null body the network is lost on the way. */
	public static AutoCloseable answer(final String route, final String body) {
		// The cast requires the app's client to wrap an Apache DefaultHttpClient, which provides
		// the add and remove interceptor calls used here.
		final DefaultHttpClient http = (DefaultHttpClient) ZApplication.getHttpClient().getHttpClient();
		// With a null body this throws before anything is sent, so the app sees the same failure
		// as an unreachable host; with a body the request goes through.
		HttpRequestInterceptor lost = (request, context) -> {
			if (body == null && request.getRequestLine().getUri().contains(route)) {
				throw new UnknownHostException("offline");
			}
		};
		HttpResponseInterceptor reply = (response, context) -> {
			// A matching request still reaches the server, and its status and headers are kept;
			// only the entity is replaced. The match is a substring test, so any URI containing
			// route is caught.
			if (((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getRequestLine().getUri().contains(route)) {
				// The old entity is drained first so the connection is released before the
				// replacement is set.
				EntityUtils.consume(response.getEntity());
				response.setEntity(new StringEntity(body, "UTF-8"));
			}
		};
		http.addRequestInterceptor(lost);
		http.addResponseInterceptor(reply);
		return () -> {
			http.removeRequestInterceptorByClass(lost.getClass());
			http.removeResponseInterceptorByClass(reply.getClass());
		};
	}

	/**
	 * Sets the text directly, with no key events or focus change; the id must name an EditText in
	 * that activity.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Logs in through LoginActivity and returns the screen it opens. */
	public static <T extends Activity> T login(String phone, String password) throws Exception {
		// A fresh LoginActivity is built on each call, and the screen returned is whatever it
		// started, typed by the caller.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.em_activity_login_submit).performClick();
		return next(login);
	}

	/** The texts a screen shows, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/**
	 * A hidden view is skipped together with its whole subtree, because isShown needs the view and
	 * every ancestor to be visible.
	 */
	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field reports its hint instead, so an unfilled input still appears as its
			// prompt; a view with neither adds nothing.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		// The walk is depth-first in child order, so a parent's text comes before its children's,
		// and siblings keep their layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
