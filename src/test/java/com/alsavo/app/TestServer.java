package com.alsavo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.alsavo.app.user.UserLoginActivity;
import com.alsavo.commons.constants.DDConstants;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * A fresh stand-in server on a port free at the first start, with the app pointed at it, and signing in as a user does.
 */
public class TestServer extends ExternalResource {
	/**
	 * One port for the whole run: IMContext builds its URLs from the API host once.
	 */
	private static int sPort;
	public ApiServer server;

	/**
	 * A test's server: @Rule public final TestServer mServer = new TestServer();
	 */
	@Override
	protected void before() throws IOException {
		// sPort is 0 until the first start, which picks a free port. Every later test reuses that
		// port.
		server = ApiServer.start(sPort);
		sPort = Uri.parse(server.getHost()).getPort();
		// This must run before any activity of the test is built, so the app reaches this server.
		DDConstants.API_HOST = server.getHost();
	}

	@Override
	protected void after() {
		// Each test stops its own server, so no server state carries into the next test.
		server.stop();
	}

	/**
	 * A form POST to the server as another client would send it; its answer's text.
	 */
	public String post(String path, String form) throws IOException {
		// With output enabled, HttpURLConnection sends a POST.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// A status of 400 or more makes getInputStream throw an IOException.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Runs the main looper until the condition holds, as answers come in.
	 */
	public static void await(BooleanSupplier done) {
		// Ten seconds of wall time. Both looper time and real time move on, as answers arrive on
		// other threads.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// This fails the test instead of waiting forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Signs in on the login screen and waits for its answer; the screen is left for the caller.
	 */
	public static UserLoginActivity login(String name, String password) {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		TestViews.type(activity, com.hoge.android.app1657.R.id.et_username, name);
		TestViews.type(activity, com.hoge.android.app1657.R.id.et_password, password);
		// Callers await isFinishing, as the screen closes once sign-in succeeds.
		TestViews.click(activity.getWindow().getDecorView(), "登录");
		return activity;
	}
}
