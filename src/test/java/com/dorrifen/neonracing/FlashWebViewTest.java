/*
 * Drives FlashWebView through Robolectric's activity lifecycle and checks, from outside, how the
 * game behaves. It covers the page the game loads, the six-button pad and the keys it sends, how
 * touches are shared between the pad and the WebView, and the back and options menus. It also
 * covers the lifecycle calls that reach the WebView, the ads and the loading picture. Helpers
 * build multi-finger MotionEvents for buttonsView, find a button's centre from its bitmap, and
 * wrap the WebView's touch listener or key dispatch to record what the game produced. Dialog
 * button clicks arrive through the main looper, so tests idle it before checking.
 */
package com.dorrifen.neonracing;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashWebViewTest {

	// FlashWebView itself, with the key events that its pad sends to the game written down
	public static class KeyRecordingGame extends FlashWebView {
		final List<String> keys = new ArrayList<>();

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// The key is recorded before it is passed on, so the order in keys is the order the
			// pad dispatched, and the game still handles every key.
			keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
			return super.dispatchKeyEvent(event);
		}
	}

	private static <T extends FlashWebView> T start(Class<T> game) {
		// Takes the activity through create, start, resume and visible, so everything the game
		// does on starting, dialogs and ads included, has happened before a test looks.
		return Robolectric.buildActivity(game).create().start().resume().visible().get();
	}

	// one event with a finger at each (x, y); the pointer index goes into the action
	private static MotionEvent touch(int action, int index, float[]... fingers) {
		int n = fingers.length;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][0];
			coords[i].y = fingers[i][1];
		}
		// Pointer IDs equal their place in the array, and the pointer index is shifted into the
		// action bits. For example, ACTION_POINTER_DOWN with index 2 becomes 5 | (2 << 8) = 517.
		// The remaining arguments give meta state 0, button state 0, precision 1 on both axes, and
		// device, edge flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n,
				properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pad(FlashWebView game, int action, int index, float[]... fingers) {
		// Sends the event straight to buttonsView, without going through the activity's dispatch.
		game.buttonsView.dispatchTouchEvent(touch(action, index, fingers));
	}

	// the middle of a pad button, as x and y
	private static float[] on(FlashWebView game, int button) {
		// Uses the size of the bitmap that the button's getHalfSized index selects, so the point
		// lands inside the button whichever bitmap it uses.
		Bitmap size = game.bitmap[game.button[button].getHalfSized()];
		return new float[] { game.button[button].getX() + size.getWidth() / 2f,
				game.button[button].getY() + size.getHeight() / 2f };
	}

	private static void idle() {
		// AlertDialog delivers button clicks through a handler message. Running the main looper's
		// pending tasks lets that callback, and anything it starts, finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the touch actions that reach the WebView, the game's own listener still running
	private static List<Integer> recordWebViewTouches(final WebView webview) {
		final List<Integer> actions = new ArrayList<>();
		// The game's own listener is wrapped rather than replaced. Every event that reaches the
		// listener is recorded and then handed on, including events the game itself feeds to the
		// WebView.
		final View.OnTouchListener game = shadowOf(webview).getOnTouchListener();
		webview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				actions.add(event.getActionMasked());
				return game.onTouch(v, event);
			}
		});
		return actions;
	}

	@Test
	public void startLoadsTheGamePageAndLaysOutThePad() {
		FlashWebView game = start(FlashWebView.class);

		assertEquals("file:///android_asset/htmlstuff.html", shadowOf(game.webview).getLastLoadedUrl());
		assertEquals(6, game.numberOfButtons);
		String labels = "";
		for (int i = 0; i < 6; i++) {
			labels += game.button[i].buttonText;
			// screenHeight / 6 * 5 uses integer division; for example, 800 gives 133 * 5 = 665.
			// Every button must start in the bottom sixth, with 1 px of slack.
			assertTrue(game.button[i].getY() >= game.screenHeight / 6 * 5 - 1);
		}
		assertEquals("^v<>EM", labels);
		// Child 3 is the last child of the content frame, so the pad is drawn over the banner row,
		// the loading picture and the WebView, which other tests find at children 0 to 2.
		assertSame(game.buttonsView, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(3));
	}

	@Test
	public void flashPluginDialogOpensTheDownloadPageWhenNoInstallerShips() {
		FlashWebView game = start(FlashWebView.class);
		// The latest dialog after a start is the plugin prompt. Its positive button must lead to a
		// VIEW of the download page under the default server.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://api.flashmirror.example/downloadFlash", opened.getDataString());
	}

	@Test
	public void padButtonsSendTheirKeysAndASlidingFingerMovesThePress() {
		KeyRecordingGame game = start(KeyRecordingGame.class);
		for (int i = 0; i < 6; i++) {
			pad(game, ACTION_DOWN, 0, on(game, i));
			pad(game, ACTION_UP, 0, on(game, i));
		}
		// In button order, the expected codes are Android's KEYCODE_DPAD_UP (19), DPAD_DOWN (20),
		// DPAD_LEFT (21), DPAD_RIGHT (22), ESCAPE (111) and ENTER (66).
		assertEquals(Arrays.asList("down 19", "up 19", "down 20", "up 20", "down 21", "up 21",
				"down 22", "up 22", "down 111", "up 111", "down 66", "up 66"), game.keys);

		game.keys.clear();
		pad(game, ACTION_DOWN, 0, on(game, 0));
		pad(game, ACTION_MOVE, 0, on(game, 1));
		// A finger sliding from button 0 onto button 1 releases the first key and presses the
		// second in a single move, and button 1 then holds pointer index 0.
		assertEquals(Arrays.asList("down 19", "up 19", "down 20"), game.keys);
		assertEquals(0, game.button[1].getPointer());
	}

	@Test
	public void fingersComingAndGoingKeepTheirButtons() {
		KeyRecordingGame game = start(KeyRecordingGame.class);
		// Three fingers, given IDs 0 to 2 in the order they land, hold the up, down and enter
		// buttons.
		float[] up = on(game, 0), down = on(game, 1), enter = on(game, 5);
		pad(game, ACTION_DOWN, 0, up);
		pad(game, ACTION_POINTER_DOWN, 1, up, down);
		pad(game, ACTION_POINTER_DOWN, 2, up, down, enter);
		assertEquals(Arrays.asList("down 19", "down 20", "down 66"), game.keys);

		// the middle finger lifts: the one below keeps its index, the one above moves down
		pad(game, ACTION_POINTER_UP, 1, up, down, enter);
		assertEquals(0, game.button[0].getPointer());
		assertEquals(1, game.button[5].getPointer());

		// a new finger at index 0 moves both up
		pad(game, ACTION_POINTER_DOWN, 0, down, up, enter);
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(game.button[1].getPointer(),
				game.button[0].getPointer(), game.button[5].getPointer()));

		pad(game, ACTION_POINTER_UP, 1, down, up, enter);
		pad(game, ACTION_POINTER_UP, 0, down, enter);
		pad(game, ACTION_UP, 0, enter);
		// The first lift gives "up 20" and the new finger at index 0 gives "down 20". The last
		// three lifts then release up (19), down (20) and enter (66), in that order.
		assertEquals(Arrays.asList("down 19", "down 20", "down 66", "up 20", "down 20", "up 19", "up 20", "up 66"),
				game.keys);
	}

	@Test
	public void pressedButtonsAreDrawnWithThePressedBitmaps() {
		FlashWebView game = start(FlashWebView.class);
		pad(game, ACTION_DOWN, 0, on(game, 0));
		pad(game, ACTION_POINTER_DOWN, 1, on(game, 0), on(game, 2));

		final List<Bitmap> drawn = new ArrayList<>();
		// This Canvas records bitmaps instead of drawing them. Only the four-argument drawBitmap
		// is caught, so the list fills only if the view draws with that overload.
		game.buttonsView.onDraw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		});
		Bitmap[] b = game.bitmap;
		// Buttons draw in index order. Buttons 0 and 1 use b[0], or b[2] when pressed; buttons 2
		// to 5 use b[1], or b[3] when pressed. So only the pressed buttons 0 and 2 take the later
		// bitmaps.
		assertEquals(Arrays.asList(b[2], b[0], b[3], b[1], b[1], b[1]), drawn);
	}

	@Test
	public void touchingTheGameFakesAWobbleBeforeEachTouchDown() {
		FlashWebView game = start(FlashWebView.class);
		List<Integer> actions = recordWebViewTouches(game.webview);
		float[] area = { 100, 100 };
		for (int i = 0; i < 2; i++) {
			game.webview.dispatchTouchEvent(touch(ACTION_DOWN, 0, area));
			game.webview.dispatchTouchEvent(touch(ACTION_UP, 0, area));
		}
		// For each real tap the WebView sees five actions: three extra ones (down, move, up) ahead
		// of the real down, then the real up. The two taps therefore give ten.
		List<Integer> tap = Arrays.asList(ACTION_DOWN, ACTION_MOVE, ACTION_UP,
				ACTION_DOWN, ACTION_UP);
		List<Integer> twice = new ArrayList<>(tap);
		twice.addAll(tap);
		assertEquals(twice, actions);
	}

	@Test
	public void aSecondFingerOnTheGameGoesToTheWebViewAndIsReleasedWithIt() {
		FlashWebView game = start(FlashWebView.class);
		List<Integer> actions = recordWebViewTouches(game.webview);
		float[] button = on(game, 0), area = { 200, 100 };
		// The scenario runs twice. The first time the game's finger lifts before the button's
		// finger; the second time the order is reversed. Both runs must end the same way.
		for (int last = 0; last < 2; last++) {
			actions.clear();
			pad(game, ACTION_DOWN, 0, button);
			pad(game, ACTION_POINTER_DOWN, 1, button, area);
			pad(game, ACTION_MOVE, 0, button, area);
			if (last == 0) { // the game's finger lifts first
				pad(game, ACTION_POINTER_UP, 1, button, area);
				pad(game, ACTION_UP, 0, button);
			} else { // the button's finger lifts first
				pad(game, ACTION_POINTER_UP, 0, button, area);
				pad(game, ACTION_UP, 0, area);
			}
			// After the three extra actions, the second finger reaches the WebView as a
			// single-pointer stream. Its POINTER_DOWN arrives as DOWN, the shared move as MOVE and
			// its lift as UP, whichever finger leaves first.
			assertEquals(Arrays.asList(ACTION_DOWN, ACTION_MOVE, ACTION_UP,
					ACTION_DOWN, ACTION_MOVE, ACTION_UP), actions);
			// After the lift, webviewPointer is back at -1 and button 0 is released.
			assertEquals(-1, game.webviewPointer);
			assertFalse(game.button[0].getPressed());
		}
	}

	@Test
	public void backAsksBeforeQuitting() {
		FlashWebView game = start(FlashWebView.class);
		WebView webview = game.webview;
		// The WebView's OnKeyListener is read by reflection from View's private mListenerInfo,
		// since View offers no getter for it.
		Object listeners = ReflectionHelpers.getField(webview, "mListenerInfo");
		View.OnKeyListener back = ReflectionHelpers.getField(listeners, "mOnKeyListener");

		// a press and release, what the game leaves going on to the activity as Activity.dispatchKeyEvent does
		KeyEvent.DispatcherState state = game.getWindow().getDecorView().getKeyDispatcherState();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			// Only keys the listener doesn't consume go on to the activity. key.dispatch calls the
			// activity's onKeyDown or onKeyUp with the decor view's dispatcher state, which tracks
			// the press so the release counts as a completed back.
			if (!back.onKey(webview, KeyEvent.KEYCODE_BACK, key))
				key.dispatch(game, state, game);
		}
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit Game", shadowOf(quit).getTitle().toString());
		assertFalse(game.isFinishing());
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		// The negative button closes the dialog and leaves the activity running.
		assertFalse(game.isFinishing());

		back.onKey(webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button of the latest dialog must finish the activity and destroy the
		// WebView.
		assertTrue(game.isFinishing());
		assertTrue(shadowOf(webview).wasDestroyCalled());
	}

	@Test
	public void optionsMenuTogglesKeyboardAndHapticAndQuits() {
		KeyRecordingGame game = start(KeyRecordingGame.class);
		game.openOptionsMenu();
		// The three items are clicked below by index: 0 shows the soft keyboard, 1 turns on
		// vibration and 2 quits.
		assertEquals(3, shadowOf(game).getOptionsMenu().size());

		InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(game).clickMenuItem(0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		pad(game, ACTION_DOWN, 0, on(game, 0));
		// Vibration starts off. After item 1, a press on the pad vibrates for 25 ms.
		assertEquals(0, shadowOf(game.vibrator).getMilliseconds());
		pad(game, ACTION_UP, 0, on(game, 0));
		shadowOf(game).clickMenuItem(1);
		pad(game, ACTION_DOWN, 0, on(game, 0));
		assertEquals(25, shadowOf(game.vibrator).getMilliseconds());

		WebView webview = game.webview;
		SecurityManager previous = System.getSecurityManager();
		// This SecurityManager allows everything except System.exit, which it turns into an
		// exception. That lets the test observe the quit item's exit(0) without the process
		// ending. The previous manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(game).clickMenuItem(2);
			fail("Quit Game did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// Before exiting, the quit item has finished the activity and destroyed the WebView.
		assertTrue(game.isFinishing());
		assertTrue(shadowOf(webview).wasDestroyCalled());
	}

	@Test
	public void pauseAndResumeReachTheWebView() {
		// setup runs create, start, postCreate, resume and visible. At that point the WebView has
		// been resumed but not yet paused.
		ActivityController<FlashWebView> controller = Robolectric.buildActivity(FlashWebView.class).setup();
		WebView webview = controller.get().webview;
		assertTrue(shadowOf(webview).wasOnResumeCalled());
		assertFalse(shadowOf(webview).wasOnPauseCalled());
		controller.pause();
		assertTrue(shadowOf(webview).wasOnPauseCalled());
	}

	private static String adCalls() {
		// Joins every message logged under the three ad tags, one per line, so a test can search
		// for the calls the game made.
		String calls = "";
		for (String tag : new String[] { "AppLovin", "Airpush", "Chartboost" })
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				calls += item.msg + "\n";
		return calls;
	}

	@Test
	public void adsComeThroughTheirServices() {
		FlashWebView game = start(FlashWebView.class);
		String calls = adCalls();
		assertTrue(calls.contains("Airpush.startPushNotification"));
		assertTrue(calls.contains("ChartBoost.install id= signature="));
		// one interstitial, AppLovin's or Airpush's smart wall
		assertTrue(calls.contains("AppLovinInterstitialAd.show") != calls.contains("Airpush.startSmartWallAd"));

		// the banner sits between the button groups, below the game
		View banner = ((LinearLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(banner instanceof AppLovinAdView);
		// The paddings fit the banner into the gap. The left padding ends at button 1's right edge
		// (its x plus bitmap[0]'s width), the right padding starts at button 2's x, and the top
		// padding lies in the bottom sixth.
		assertEquals(game.button[1].getX() + game.bitmap[0].getWidth(), banner.getPaddingLeft());
		assertEquals(game.button[2].getX(), game.screenWidth - banner.getPaddingRight());
		assertTrue(banner.getPaddingTop() > game.screenHeight / 6 * 5);

		ShadowLog.clear();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM country set to "kr", the smart wall is never chosen, and each of the five
		// starts shows the AppLovin interstitial.
		shadowOf(phone).setSimCountryIso("kr");
		for (int i = 0; i < 5; i++)
			start(FlashWebView.class);
		calls = adCalls();
		assertFalse(calls.contains("Airpush.startSmartWallAd"));
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts every occurrence; two matches give three pieces.
		assertEquals(5, calls.split("AppLovinInterstitialAd.show", -1).length - 1);
	}

	@Test
	public void loadingImageIsCentredBehindTheGamePage() {
		FlashWebView game = start(FlashWebView.class);
		ViewGroup content = game.findViewById(android.R.id.content);
		FlashWebView.LoadingFlashGame loading = (FlashWebView.LoadingFlashGame) content.getChildAt(1);
		// The loading picture is child 1 and the WebView child 2, so the picture lies behind the
		// page.
		assertSame(game.webview, content.getChildAt(2));

		final float[] at = new float[2];
		// The recording Canvas keeps the centre of the last bitmap drawn, which must fall within 1
		// px of the screen's centre.
		loading.onDraw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				at[0] = left + bitmap.getWidth() / 2f;
				at[1] = top + bitmap.getHeight() / 2f;
			}
		});
		assertEquals(game.screenWidth / 2, at[0], 1);
		assertEquals(game.screenHeight / 2, at[1], 1);
	}
}
