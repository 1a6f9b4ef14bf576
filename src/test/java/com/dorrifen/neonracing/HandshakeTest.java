/*
 * Runs a local HTTP server and points the neonracing.server property at it, so Utils.handShake
 * talks to that server. The handler records each request URI, then waits on the answer latch for
 * up to 5 s before replying with status. That delay lets a test see that a game start doesn't wait
 * for the reply. Each test begins with FlashWebView.doHandshake set, and its value afterwards
 * shows whether the handshake counted as done.
 */
package com.dorrifen.neonracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The list is written on the server's thread and read on the test's thread, hence a
	 * thread-safe list. status is volatile for the same reason.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final CountDownLatch answer = new CountDownLatch(1);
	private volatile int status = 200;
	private HttpServer server;
	private String previousServer;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, and a backlog of 0 means the default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			try {
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the reply with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		previousServer = System.setProperty("neonracing.server", "http://127.0.0.1:" + server.getAddress().getPort());
		FlashWebView.doHandshake = true;
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.setProperty("neonracing.server", previousServer);
	}

	@Test
	public void theGameStartTellsTheServerOnceWithoutWaitingForIt() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1 b2");
		Robolectric.buildActivity(FlashWebView.class).setup();
		// The handler is still waiting on the latch, so the flag still being set shows that the
		// start returned before the reply. join then waits for the background thread to finish.
		assertTrue(FlashWebView.doHandshake); // the start did not wait for the answer
		answer.countDown();
		Utils.handshake.join(10000);

		assertEquals(1, requests.size());
		// The device ID "a1 b2" arrives encoded as "a1+b2". The version comes from the package's
		// versionCode.
		assertEquals("/handshake?package=com.dorrifen.neonracing&version=1&device=a1+b2", requests.get(0));
		assertFalse(FlashWebView.doHandshake);

		Robolectric.buildActivity(FlashWebView.class).setup();
		// With doHandshake false, no new request is sent. join returns at once if no new thread
		// ran, since handshake still holds the finished one.
		Utils.handshake.join(10000);
		assertEquals(1, requests.size());
	}

	@Test
	public void anErrorOrNoServerLeavesItToTheNextStart() {
		answer.countDown();
		status = 500;
		// The synchronous call returns only after the reply, so the request count and the flag can
		// be checked right away. A 500 answer leaves the flag set.
		Utils.handShake(app, false);
		assertEquals(1, requests.size());
		assertTrue(FlashWebView.doHandshake);

		server.stop(0);
		// With the server stopped, the connection fails. The exception is only logged, and the
		// flag stays set.
		Utils.handShake(app, false);
		assertTrue(FlashWebView.doHandshake);
	}
}
