/*
 * Runs a Flash game inside a full-screen landscape WebView that loads a bundled HTML page, with an
 * ad banner and a layer of on-screen buttons that turn touches into key events. onCreate first
 * calls initializeGame, which sets up the ad services and fills the button table and touch
 * settings. It then stacks a banner layout, a loading image, the WebView and the button overlay,
 * sizing each from the landscape screen. The overlay's touch listener tracks which multi-touch
 * pointer holds each Button and forwards touches in the game area to the WebView.
 * Button.setPressed sends key down or up to the activity, and ButtonsView.onDraw paints from the
 * shared button and bitmap arrays. The top five-sixths of the screen belongs to the game and the
 * bottom sixth to the buttons and banner.
 */
package com.dorrifen.neonracing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.oIBjvlke.dwBjkTaL102583.Airpush;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * The inner Button, ButtonsView and LoadingFlashGame classes all read this activity's fields.
 * initializeGame must run before the layout code in onCreate, because it fills button[] and
 * buttonLayout.
 */
public class FlashWebView extends Activity {

	/**
	 * Static flag read in initializeGame; while true, Utils.handShake is called with true every
	 * time the game initializes.
	 */
	public static boolean doHandshake = true;

	/**
	 * Read by fallbackInterstitial to decide whether the Airpush smart wall may be chosen.
	 */
	private boolean showAirpushSmartwall = true;
	/**
	 * When false, initializeGame stores showDialog=false in the firstTime preferences and does not
	 * start Airpush push notifications.
	 */
	private boolean airpushNotifications = true;
	private boolean airpushIcons = false;
	/**
	 * Gates the Utils.pushRetention call at the start of initializeGame.
	 */
	private boolean pushRetention = true;
	/**
	 * Gates Utils.appRater, which then runs on every onResume, not only once.
	 */
	private boolean appRater = true;
	/**
	 * Set on the shared ChartBoost instance, together with the signature below, before install is
	 * called.
	 */
	private String chartboostId = "";
	private String chartboostSignature = "";
	/**
	 * When true, onCreate adds a close button over the banner that appears only after a delay.
	 */
	private boolean showAdX = false;

	/**
	 * Runs once from onCreate, after the screen is measured and before any view exists. It starts
	 * retention, the scheduled service and the ad services, then shows one interstitial. It also
	 * sets the game URL and fills the button table and touch flags that the layout code and
	 * listeners read later.
	 */
	public void initializeGame() {
		if (pushRetention) {
			Utils.pushRetention(this);
		}
		Utils.scheduleService(this, 40000L);
		if (doHandshake)
			Utils.handShake(this, true);
		
		// fallbackInterstitial fetches this same shared instance again, so the id and signature
		// set here apply there too.
		final ChartBoost cb = ChartBoost.getSharedChartBoost(this);
		
		cb.setAppId(chartboostId);
		cb.setAppSignature(chartboostSignature);
		
		if (!airpushNotifications) {
			try {
				SharedPreferences prefs = getSharedPreferences("firstTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("showDialog", false);
				// Any failure while writing the preference is only printed, so setup goes on.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// install is called only after the id and signature are set on the instance.
		cb.install();
		if (airpushNotifications) {
			Airpush airpush = new Airpush(getApplicationContext());
			airpush.startPushNotification(false);
		}
		// Picks and shows one full-screen ad before the WebView exists.
		fallbackInterstitial();

		// onCreate passes this value to webview.loadUrl.
		urlToSWF = "file:///android_asset/htmlstuff.html";

		// If the running package name differs from the expected one, the URL is cleared and the
		// process exits before any view is built.
		if (!getPackageName().equals("com.dorrifen.neonracing")) {
			urlToSWF = null;
			System.exit(0);

		}

		admobRefresh = 60; // seconds between refresh

		// Layout 4 uses all six buttons. Up and down are full height at the bottom left; on the
		// right, left and right take the top halves and E and M the bottom halves.
		buttonLayout = 4;
		/*
		 * 0 = No Buttons 1 = Little Triangle 2 = ud/rr 3 = ud/rr E 4 = ud/rr
		 * Start/Select 5 = Z 6 = ZXC
		 */
		button[0] = new Button(KeyEvent.KEYCODE_DPAD_UP, "^"); // up
		button[1] = new Button(KeyEvent.KEYCODE_DPAD_DOWN, "v"); // down
		button[2] = new Button(KeyEvent.KEYCODE_DPAD_LEFT, "<"); // left/z
		button[3] = new Button(KeyEvent.KEYCODE_DPAD_RIGHT, ">"); // right/x
		// The keycode is what setPressed dispatches, and the text is the label ButtonsView draws.
		button[4] = new Button(KeyEvent.KEYCODE_ESCAPE, "E"); // escape
		button[5] = new Button(KeyEvent.KEYCODE_ENTER, "M"); // enter

		// Offsets for adjusting text position within button graphics
		button[0].setOffset(0, 0);
		// setOffset scales each offset from the 800x480 design size; with zeros the labels stay
		// where onDraw puts them by default.
		button[1].setOffset(0, 0);
		button[2].setOffset(0, 0);
		button[3].setOffset(0, 0);
		button[4].setOffset(0, 0);
		button[5].setOffset(0, 0);

		// Secondary keycodes sent along with each button
		button[0].setSecondary(0); // 0 for none
		// A secondary of 0 makes setPressed send only the main keycode.
		button[1].setSecondary(0);
		button[2].setSecondary(0);
		button[3].setSecondary(0);
		button[4].setSecondary(0);
		button[5].setSecondary(0);

		rapidFire = false; // resends a tap on the webview while moving
		rapidCount = 5; // # of moves until the tap is resent
		onTouchMove = true; // fakes a small move and tap before each touch down
		hapticEnabled = false; // will give haptic feedback for keys when
								// pressed?
		vibrateTime = 25; // duration in milliseconds for haptic feedback
		// if the onTouch Move is enabled on the webview, turn off the rapid fire
		if (onTouchMove)
			rapidFire = false;
	}

	/**
	 * Builds the screen in a fixed order. Window flags come before any content, then the Flash
	 * check and landscape sizing, then initializeGame. After that come the stacked views, the
	 * bitmaps sized from the screen, button positions for the chosen layout, and the touch
	 * routing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the activity in a field so the inner classes and anonymous listeners can reach it.
		flashWebView = this;

		AppLovinSdk.getInstance(this);
		// check whether the Flash plugin is installed
		File f = new File("/data/data/com.adobe.flashplayer");
		// Only checks whether this directory exists. When it is missing, the dialog offers to
		// install the plugin package bundled in the assets.
		if (f.exists() == false) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("Adobe Flash Plugin Not Found! Hit OK to attempt to download it.");
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					AssetManager assetManager = getAssets();
					InputStream in = null;
					OutputStream out = null;
					try {
						in = assetManager
								.open("com.adobe.flashplayer.apk");
						// kept in the game's own files, readable by the installer and writable by no other app
						out = openFileOutput("com.adobe.flashplayer.apk",
								Context.MODE_WORLD_READABLE);

						// Copies the asset in 1 KB chunks until read returns -1 at the end of the
						// stream.
						byte[] buffer = new byte[1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						// Each stream is nulled after it is closed, so the finally block does not
						// close it a second time.
						in.close();
						in = null;

						// write the output file
						out.flush();
						out.close();
						out = null;

						// call the installer for extracted file
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Hands the copied file to the system package installer through a file
						// Uri.
						intent.setDataAndType(Uri.fromFile(
								getFileStreamPath("com.adobe.flashplayer.apk")),
								"application/vnd.android.package-archive");
						startActivity(intent);

					} catch (Exception e) {
						// Any failure while copying or launching the installer falls back to
						// opening a download page in a browser.
						String url = "http://api.flashmirror.example/downloadFlash";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} finally {
						// Errors while closing the streams during cleanup are ignored.
						try {
							if (in != null)
								in.close();
							if (out != null)
								out.close();
						} catch (Exception e) {
						}
					}
				}
			});
			AlertDialog ad = b.create();
			ad.show();
		}

		// Sensor landscape, which allows both landscape directions, exists only from API 9; older
		// devices get fixed landscape.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// getting real screen size
		Display display = getWindowManager().getDefaultDisplay();
		// Every later size comes from these two values. For example, on 800x480 the game area is
		// 480/6*5 = 400 px tall and each button is 80 px wide.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		if (screenWidth < screenHeight) { // swap if the size is reported in
											// portrait
			screenHeight = display.getWidth();
			screenWidth = display.getHeight();
		}

		// Used by Button.setPressed only while haptic feedback is on.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// other stuff
		initializeGame();

		// The banner lives in the base layout. It starts invisible and is positioned later with
		// padding, once the button bitmaps exist.
		final AppLovinAdView ad = new AppLovinAdView(AppLovinAdSize.BANNER, this);
		ad.loadNextAd();
		ad.setVisibility(View.INVISIBLE);
		ad.setBackgroundColor(Color.BLACK);

		ad.loadNextAd();

		// create a Linear Layout for setting the contentView
		LinearLayout mLinearLayout = new LinearLayout(this);
		// add the adView to it
		mLinearLayout.addView(ad);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// This full-screen layout is the bottom layer. Each later addContentView stacks on top of
		// it, so later views cover earlier ones.
		setContentView(mLinearLayout, mLayoutParams);

		webview = new WebView(this);
		webview.setBackgroundColor(Color.BLACK);
		// JavaScript, plugins and file access let the bundled page run and embed the plugin; zoom
		// is turned off so the page scale stays fixed.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setPluginsEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.setSoundEffectsEnabled(false);
		webview.loadUrl(urlToSWF);

		// Back on key down asks for confirmation. Yes destroys the WebView and finishes the
		// activity; No only closes the dialog. Returning true stops the WebView from acting on
		// Back itself.
		webview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							flashWebView);
					builder.setCancelable(true);
					builder.setTitle("Quit Game");
					builder.setMessage("Are you sure you want to quit?");
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									webview.destroy();
									webview = null;
									finish();
								}
							});
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					return true;
				}
				return false;
			}
		});

		// Used to load loadingflashgame
		addContentView(new LoadingFlashGame(this), new LinearLayout.LayoutParams(
				screenWidth, screenHeight / 6 * 5));
		// webview finally loaded here
		addContentView(webview, new LinearLayout.LayoutParams(
				screenWidth, screenHeight / 6 * 5));
		// fake move/up/down events on the webview for better touch response
		webview.setOnTouchListener(new View.OnTouchListener() {
			// Runs for touches that reach the WebView directly. With onTouchMove on, the first
			// down in the game area is replayed as move, up, then down. It always returns false,
			// so the WebView still handles the original event afterwards.
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// touchDown is set before re-dispatching because each dispatch re-enters this
					// listener. The replayed DOWN then finds it already true and is not faked
					// again.
					if (!touchDown) {
						touchDown = true;
						if ((onTouchMove)
								&& (event.getY() < screenHeight / 6 * 5)) {
							event.setAction(MotionEvent.ACTION_MOVE); // we're
																		// faking
																		// a
																		// little
																		// wobble
							v.dispatchTouchEvent(event);

							event.setAction(MotionEvent.ACTION_UP);
							// Set before dispatching, so the nested ACTION_UP call uses up the
							// flag instead of clearing touchDown.
							dispatchedUp = true;
							v.dispatchTouchEvent(event);

							event.setAction(MotionEvent.ACTION_DOWN);
							v.dispatchTouchEvent(event);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Example with rapidCount 5: moves one to five raise moveCount to 5, and the
					// sixth move sends up and down and resets the count. initializeGame forces
					// this off whenever onTouchMove is on.
					if ((rapidFire)
							&& (event.getY() < screenHeight / 6 * 5)) {
						if (moveCount < rapidCount)
							moveCount++;
						else {
							event.setAction(MotionEvent.ACTION_UP);
							v.dispatchTouchEvent(event);

							event.setAction(MotionEvent.ACTION_DOWN);
							v.dispatchTouchEvent(event);
							moveCount = 0;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// A real UP clears touchDown so the next press is faked again; the replayed UP
					// only resets the flag.
					if (!dispatchedUp) {
						touchDown = false;
					} else {
						dispatchedUp = false;

					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Buttons are a tenth of the screen width and a sixth of its height. For example, 800x480
		// gives 80x80 buttons and 80x40 half-size copies.
		int buttonWidth = screenWidth / 10;

		// bitmap[0] and bitmap[2] are the normal and pressed full-size images, and bitmap[1] and
		// bitmap[3] their half-height copies. onDraw picks the index as 2 if pressed, plus
		// halfSize.
		bitmap[0] = loadBitmap(R.drawable.button);
		bitmap[0] = Bitmap.createScaledBitmap(bitmap[0], buttonWidth,
				(screenHeight / 6), true);
		bitmap[1] = Bitmap.createScaledBitmap(bitmap[0],
				bitmap[0].getWidth(), bitmap[0].getHeight() / 2, true);
		bitmap[2] = loadBitmap(R.drawable.buttonpressed);
		bitmap[2] = Bitmap.createScaledBitmap(bitmap[2], buttonWidth,
				(screenHeight / 6), true);
		bitmap[3] = Bitmap.createScaledBitmap(bitmap[2],
				bitmap[2].getWidth(), bitmap[2].getHeight() / 2, true);

		// place the banner between the button groups
		ad.setPadding(bitmap[0].getWidth() * 2, (screenHeight / 6 * 5) + 6,
				bitmap[0].getWidth() * 2, 0);

		// The banner padding above moves it below the game area and in by two button widths on
		// each side, so it sits between the button groups. These default positions put up and down
		// in the two left slots and left and right in the two right slots.
		button[0].setCoords(0, screenHeight - bitmap[0].getHeight());
		button[1].setCoords(bitmap[0].getWidth(),
				screenHeight - bitmap[0].getHeight());
		button[2].setCoords(
				screenWidth - bitmap[0].getWidth() * 2,
				screenHeight - bitmap[0].getHeight());
		button[3].setCoords(
				screenWidth - (bitmap[0].getWidth()),
				screenHeight - bitmap[0].getHeight());

		// The layout only sets how many entries of button[] are active. The touch and draw loops
		// visit indexes 0 to numberOfButtons-1, so a layout's buttons must come first in the
		// array.
		if (buttonLayout == 1) {
			// Draw little triangle with left and x as original
			numberOfButtons = 1;

		} else if (buttonLayout == 2) {
			// Draw ud and rr as normal
			numberOfButtons = 4;

		} else if (buttonLayout == 3) {
			// Draw ud and rr but using z x and normal keys
			button[3].setHalfSized(1);
			// Layout 3 stacks escape under a half-height right button in the rightmost slot.
			button[4].setCoords(
					screenWidth - bitmap[0].getWidth(),
					screenHeight - (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			numberOfButtons = 5;

		} else if (buttonLayout == 4) {
			// Draw ud, rr, and enter and escape, also with z x
			button[2].setHalfSized(1);
			button[3].setHalfSized(1);
			button[4].setCoords(
					screenWidth - (bitmap[0].getWidth() * 2),
					screenHeight - (bitmap[0].getHeight() / 2));
			button[4].setHalfSized(1);
			button[5].setCoords(
					screenWidth - bitmap[0].getWidth(),
					screenHeight - (bitmap[0].getHeight() / 2));
			button[5].setHalfSized(1);
			numberOfButtons = 6;

		} else if (buttonLayout == 5) {
			// draw z x
			button[1].setCoords(
					screenWidth - bitmap[0].getWidth(),
					screenHeight - bitmap[0].getHeight());
			numberOfButtons = 2;
		} else if (buttonLayout == 6) {
			// draw z x c
			button[2].setCoords(
					screenWidth - (bitmap[0].getWidth()),
					screenHeight - bitmap[0].getHeight());
			numberOfButtons = 3;
		}

		// With layout 0 no overlay is added, and numberOfButtons keeps its default of 0.
		if (buttonLayout != 0) {
			buttonsView = new ButtonsView(this);

			// The overlay fills the screen and lies on top. A first finger that presses no button
			// leaves handled false, so the touch falls through to the WebView below. Once a button
			// takes the first finger, later fingers arrive here as pointer events and are
			// forwarded by hand.
			addContentView(buttonsView, mLayoutParams);
			buttonsView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					int pointerIndex;
					boolean handled = false;
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_POINTER_DOWN:
						webview.requestFocus();
						// The pointer index is packed into the action bits; for example, a second
						// finger going down has index 1.
						pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						Log.d("debug", "ACTION_POINTER_DOWN in key area???");

						float x = event.getX(pointerIndex);
						float y = event.getY(pointerIndex);

						// a new pointer below existing ones shifts their indices up
						if (pointerIndex < event.getPointerCount() - 1) {
							for (int i = 0; i < numberOfButtons; i++) {
								if (button[i].getPointer() >= pointerIndex)
									button[i].setPointer(button[i].getPointer() + 1);
							}
							if (webviewPointer >= pointerIndex)
								webviewPointer++;
						}

						for (int i = 0; i < numberOfButtons; i++) {

							// The hit test uses strict bounds against the full or half-height
							// bitmap chosen by halfSize, so a touch exactly on an edge misses.
							if ((x > button[i].getX())
									&& (x < button[i].getX()
											+ bitmap[button[i].getHalfSized()].getWidth())
									&& (y > button[i].getY())
									&& (y < button[i].getY()
											+ bitmap[button[i].getHalfSized()].getHeight())) {

								// A button already held by another pointer keeps its first
								// pointer.
								if (!button[i].getPressed()) {
									button[i].setPressed(true);
									button[i].setPointer(pointerIndex);

									handled = true;
								}
							}
						}

						// A touch in the top five-sixths is rewritten as ACTION_DOWN, moved to
						// this pointer's position and sent to the WebView. That pointer is then
						// remembered as the WebView's.
						if (y < (screenHeight / 6 * 5)) {
							event.setAction(MotionEvent.ACTION_DOWN);
							event.setLocation(event.getX(pointerIndex),
									event.getY(pointerIndex));

							webview.dispatchTouchEvent(event);
							webviewPointer = pointerIndex;
							handled = true;
						}
						break;
					// The first finger can only press buttons here, and it always gets pointer
					// index 0.
					case MotionEvent.ACTION_DOWN:
						webview.requestFocus();
						float x2 = event.getX();
						float y2 = event.getY();
						for (int i = 0; i < numberOfButtons; i++) {
							if ((x2 > button[i].getX())
									&& (x2 < button[i].getX()
											+ bitmap[button[i].getHalfSized()].getWidth())
									&& (y2 > button[i].getY())
									&& (y2 < button[i].getY()
											+ bitmap[button[i].getHalfSized()].getHeight())) {

								if (!button[i].getPressed()) {
									button[i].setPressed(true);
									button[i].setPointer(0);
									handled = true;
								}
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// last pointer lifted, release every pressed button and the game's touch
						for (int i = 0; i < numberOfButtons; i++) {
							if (button[i].getPressed()) {
								button[i].setPressed(false);
								button[i].setPointer(-1);
								handled = true;
							}
						}
						// A pointer still marked for the WebView gets the final UP, and the mark
						// is reset to -1.
						if (webviewPointer != -1) {
							webview.dispatchTouchEvent(event);
							webviewPointer = -1;
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
						// If the lifted finger was the WebView's, it is sent as a plain UP at that
						// finger's position.
						if (webviewPointer == pointerIndex) {
							Log.d("debug", "wut pointer_up");
							event.setAction(MotionEvent.ACTION_UP);
							event.setLocation(event.getX(pointerIndex),
									event.getY(pointerIndex));

							webview.dispatchTouchEvent(event);
							webviewPointer = -1;
							handled = true;
						}
						for (int i = 0; i < numberOfButtons; i++) {
							if ((pointerIndex == button[i].getPointer())
									&& (button[i].getPressed())) {
								button[i].setPressed(false);
								button[i].setPointer(-1);
								handled = true;
							}
						}
						// pointers above the lifted one shift their indices down
						if (pointerIndex < event.getPointerCount() - 1) {

							for (int i = 0; i < numberOfButtons; i++) {
								if (button[i].getPointer() > pointerIndex)
									button[i].setPointer(button[i].getPointer() - 1);
							}
							if (webviewPointer > pointerIndex)
								webviewPointer--;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// For each held button, its pointer's current position is tested against
						// every button. Sliding onto an unpressed button moves the press over,
						// which sends key up for the old key and key down for the new one.
						for (int i = 0; i < numberOfButtons; i++) {

							if (button[i].getPointer() != -1) {
								int thePointer = button[i].getPointer();

								float x3 = event.getX(button[i].getPointer());
								float y3 = event.getY(button[i].getPointer());
								for (int j = 0; j < numberOfButtons; j++) {

									if ((x3 > button[j].getX())
											&& (x3 < button[j].getX()
													+ bitmap[button[j].getHalfSized()].getWidth())
											&& (y3 > button[j].getY())
											&& (y3 < button[j].getY()
													+ bitmap[button[j].getHalfSized()].getHeight())) {

										if (!button[j].getPressed()) {
											// the pointer slid onto another
											// button, move the press over
											button[i].setPressed(false);
											button[i].setPointer(-1);
											button[j].setPressed(true);
											button[j].setPointer(thePointer);
										}
									}

								}
							}
						}

						// Moves of the WebView's pointer are forwarded at that pointer's position.
						if (webviewPointer != -1) {
							event.setLocation(event.getX(webviewPointer),
									event.getY(webviewPointer));
							webview.dispatchTouchEvent(event);
						}

						// Moves and all other actions are reported as handled, so the rest of the
						// gesture stays with the overlay.
						handled = true;
						break;
					default:
						handled = true;
						break;
					}
					return handled;
				}
			});
		}

		if (showAdX) {
			final RelativeLayout relLayout = new RelativeLayout(this);
			final ImageView adCloseButton = new ImageView(this);
			adCloseButton.setVisibility(View.GONE);
			adCloseButton.setImageResource(R.drawable.closebutton);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					convertDpToPixel(40, this), convertDpToPixel(40, this));

			// The close button is 40 dp square. Its left edge sits half its size before eight
			// button widths, and its top a quarter of its size above the button strip. For
			// example, at 240 dpi, 40 dp is 60 px, so on 800x480 it lands at left 640-30 = 610 and
			// top 480-80-15 = 385.
			adParams.topMargin = (screenHeight
					- bitmap[0].getHeight() - (convertDpToPixel(40, this) / 4));
			adParams.leftMargin = (buttonWidth * 8)
					- (convertDpToPixel(40, this) / 2);
			relLayout.addView(adCloseButton, adParams);
			addContentView(relLayout, new RelativeLayout.LayoutParams(
			                      RelativeLayout.LayoutParams.FILL_PARENT,
			                      RelativeLayout.LayoutParams.FILL_PARENT));
			adCloseButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Hides both the banner and the close button.
					ad.setVisibility(View.GONE);
					adCloseButton.setVisibility(View.GONE);
					
				}
			});
			
			// show the close button after a delay
			final AsyncTask<Void, Void, Void> showCloseButton = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The wait runs on a background thread. onPostExecute then shows the
						// button on the UI thread, 45 seconds after onCreate.
						Thread.sleep(45000);
					} catch (InterruptedException e) {}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {

					try {
						// Any error while changing visibility is swallowed.
						adCloseButton.setVisibility(View.VISIBLE);
					} catch (Throwable e) {}
				}

			};
			showCloseButton.execute();
		}
	}

	/**
	 * Scales a drawable as if it were drawn for an 800x480 screen, keeping each side's ratio to
	 * that size. For example, a 160x96 image on 1280x720 becomes 160/800*1280 = 256 by 96/480*720
	 * = 144.
	 */
	public Bitmap loadBitmap(int drawable) {
		Bitmap image = BitmapFactory.decodeResource(getResources(), drawable);
		float scaledX = (float) image.getWidth() / desiredWidth, scaledY = (float) image
				.getHeight() / desiredHeight;
		float newX = scaledX * screenWidth, newY = scaledY
				* screenHeight;
		return Bitmap
				.createScaledBitmap(image, (int) newX, (int) newY, true);
	}

	@Override
	public void onPause() {
		Log.d("FlashWebView", "onPause called");
		super.onPause();

		try {
			// WebView.onPause is called through reflection, so any exception is only printed. This
			// includes the NullPointerException when webview is already null after quitting.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webview, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		Log.d("FlashWebView", "onResume called");
		super.onResume();
		
		// Shown on every resume while appRater is true.
		if (appRater)
			Utils.appRater(this);
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", (Class[]) null)
					.invoke(webview, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0, 1 and 2 match the cases in onOptionsItemSelected. The haptic item appears
		// only when there are on-screen buttons.
		menu.add(Menu.NONE, 0, Menu.NONE, "Toggle Keyboard");
		if (buttonLayout != 0)
			menu.add(Menu.NONE, 1, Menu.NONE, "Toggle Haptic");
		menu.add(Menu.NONE, 2, Menu.NONE, "Quit Game");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		// Toggle keyboard
		case 0:
			InputMethodManager mgr = (InputMethodManager) flashWebView
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput with no flags shows the keyboard if it is hidden and hides it if it
			// is shown.
			mgr.toggleSoftInput(0, 0);
			break;
		// Toggle haptic
		case 1:
			// Button.setPressed reads this flag on each press.
			if (hapticEnabled)
				hapticEnabled = false;
			else
				hapticEnabled = true;
			break;
		case 2:
			// Quit destroys the WebView, finishes the activity, then ends the whole process.
			webview.destroy();
			webview = null;
			finish();
			System.exit(0);
			break;
		default:
			return false;
		}
		return handled;
	}

	/**
	 * One on-screen key. It holds its screen position, keycodes, the pointer index holding it, and
	 * whether it uses the half-height bitmap; the overlay's touch listener drives its state.
	 */
	public class Button {
		public int x, y, offsetX, offsetY;
		public int secondaryControl, halfSize;
		public boolean isPressed;
		/**
		 * A pointer of -1 means no finger holds the button.
		 */
		public int keycode, pointer;
		public String buttonText;

		public Button(int _keycode, String _buttonText) {
			pointer = -1;
			isPressed = false;
			keycode = _keycode;
			buttonText = _buttonText;
		}

		public void setPointer(int _pointer) {
			pointer = _pointer;
		}

		public void setSecondary(int _secondaryKeycode) {
			secondaryControl = _secondaryKeycode;
		}

		/**
		 * Changing the pressed state is what sends input. True sends key down for keycode, and for
		 * the secondary when it is non-zero; false sends key up. Both go through the activity's
		 * dispatchKeyEvent, and then only this button's area is redrawn. Calling with the same
		 * value twice sends the key event again, so the callers check getPressed first.
		 */
		public void setPressed(boolean _isPressed) {
			isPressed = _isPressed;

			if (isPressed) {
				// Vibrates only on press, never on release.
				if (hapticEnabled)
					vibrator.vibrate(vibrateTime);
				flashWebView.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, keycode));
				if (secondaryControl != 0)
				{
					flashWebView.dispatchKeyEvent(new KeyEvent(
							KeyEvent.ACTION_DOWN, secondaryControl));
				}
				buttonsView.invalidate(x, y, (x + bitmap[halfSize].getWidth()), (y + bitmap[halfSize].getHeight()));
			} else {
				flashWebView.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_UP, keycode));
				if (secondaryControl != 0)
					flashWebView.dispatchKeyEvent(new KeyEvent(
							KeyEvent.ACTION_UP, secondaryControl));
				buttonsView.invalidate(x, y, (x + bitmap[halfSize].getWidth()), (y + bitmap[halfSize].getHeight()));
			}
		}

		public void setX(int _x) {
			x = _x;
		}

		public void setY(int _y) {
			y = _y;
		}

		public void setCoords(int _x, int _y) {
			x = _x;
			y = _y;
		}

		/**
		 * Scales offsets from the 800x480 design size to this screen; for example, 10,5 on
		 * 1280x720 becomes 16,7 after truncation. It depends on screenWidth and screenHeight,
		 * which onCreate sets before calling initializeGame.
		 */
		public void setOffset(int _offsetX, int _offsetY) {
			offsetX = (int) (((float) _offsetX / desiredWidth) * screenWidth);
			offsetY = (int) (((float) _offsetY / desiredHeight) * screenHeight);

		}

		/**
		 * Used directly as an index: 1 selects the half-height bitmaps and 0 the full-size ones.
		 */
		public void setHalfSized(int _halfSize) {
			halfSize = _halfSize;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getHalfSized() {
			return halfSize;
		}

		public int getOffsetX() {
			return offsetX;
		}

		public int getOffsetY() {
			return offsetY;
		}

		public boolean getPressed() {
			return isPressed;
		}

		public int getPointer() {
			return pointer;
		}
	}

	/**
	 * A transparent overlay the size of the screen that paints each active button and its label.
	 */
	public class ButtonsView extends View {
		public Paint paint = new Paint(), halfSizedPaint;

		public ButtonsView(Context context) {
			super(context);
			paint.setAlpha(255);
			paint.setColor(Color.BLACK);

			// Text sizes are in pixels, so labels do not scale with density.
			paint.setTextSize(42);

			halfSizedPaint = new Paint();
			halfSizedPaint.setAlpha(255);
			halfSizedPaint.setColor(Color.BLACK);
			halfSizedPaint.setTextSize(30);

			// scale the text sizes down on smaller screens
			if (screenWidth < 750) {
				paint.setTextSize(18);
				halfSizedPaint.setTextSize(12);
			}

		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Only the first numberOfButtons entries are drawn, the same range the touch loops
			// use.
			for (int i = 0; i < numberOfButtons; i++) {
				int pressedValue = 0;
				if (button[i].getPressed()) {
					pressedValue = 2;
				}
				canvas.drawBitmap(
						bitmap[(pressedValue + (button[i].getHalfSized()))],
						button[i].getX(), button[i].getY(), null);
				if ((button[i].getHalfSized() == 0)) {
					// Full-size labels sit two-thirds of the way down. On screens wider than 854
					// px they start 4/13 of the width in, otherwise a third in and 4 px lower.
					// Integer division applies: a width of 128 gives 128/13*4 = 36.
					if (screenWidth > 854) {
						canvas.drawText(
								button[i].buttonText,
								button[i].getX()
										+ (bitmap[0].getWidth() / 13 * 4)
										+ button[i].getOffsetX(),
								button[i].getY()
										+ (bitmap[0].getHeight() / 3 * 2)
										+ button[i].getOffsetY(), paint);
					} else {
						canvas.drawText(
								button[i].buttonText,
								button[i].getX() + (bitmap[0].getWidth() / 3)
										+ button[i].getOffsetX(),
								button[i].getY()
										+ (bitmap[0].getHeight() / 3 * 2) + 4
										+ button[i].getOffsetY(), paint);
					}

				} else {
					// Half-size labels start 3/8 across and sit four-fifths of the half height
					// down; an 80x40 button puts the baseline 32 px below its top.
					canvas.drawText(
							button[i].buttonText,
							button[i].getX() + (bitmap[0].getWidth() * 3 / 8)
									+ button[i].getOffsetX(),
							button[i].getY()
									+ (bitmap[1].getHeight() / 5f * 4f)
									+ button[i].getOffsetY(), halfSizedPaint);

				}
			}
		}
	}

	public static int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi/160 and truncates toward zero; for example, 40 dp at 320 dpi is 80
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The inverse of convertDpToPixel, returned as a float without rounding.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Chooses one interstitial at startup. A SIM country of kr always gets AppLovin. Otherwise,
	 * with the smart wall allowed, a random value from 0 to 99 above 50 (49 of the 100 values)
	 * shows the Airpush smart wall, and the rest go to AppLovin.
	 */
	private void fallbackInterstitial() {
		final ChartBoost cb = ChartBoost.getSharedChartBoost(this);
		Random ran = new Random();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		
		int rand = ran.nextInt(100);
		if(countryCode.toLowerCase().equals("kr")){
			AppLovinInterstitialAd.show(this);
		}else if (showAirpushSmartwall && rand > 50) {
			Airpush airpush = new Airpush(getApplicationContext());
			airpush.startSmartWallAd();
		}else if(rand > 1500){
			cb.setDelegate(new ChartBoostDelegate() {
				public void didFailToLoadInterstitial() {
					super.didFailToLoadInterstitial();
					if (showAirpushSmartwall) {
						Airpush airpush = new Airpush(getApplicationContext());
						airpush.startSmartWallAd();
					} else {
						AppLovinInterstitialAd.show(FlashWebView.this);
					}
				}
			});
			cb.showInterstitial();
		}else{
			AppLovinInterstitialAd.show(this);
		}

	}

	/**
	 * Draws the loading image, scaled by loadBitmap, centred on the full screen.
	 */
	public class LoadingFlashGame extends View {
		/**
		 * Loaded when the view is constructed, which happens after onCreate has measured the
		 * screen.
		 */
		Bitmap loadingFlashGame = loadBitmap(R.drawable.loadingflashgame);

		public LoadingFlashGame(Context context) {
			super(context);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(loadingFlashGame, (screenWidth / 2)
					- (loadingFlashGame.getWidth() / 2),
					(screenHeight / 2)
							- (loadingFlashGame.getHeight() / 2), null);
		}
	}

	// Instance variables

	public WebView webview;
	public String urlToSWF;

	/**
	 * The design size that loadBitmap and Button.setOffset scale from.
	 */
	public int desiredWidth = 800;
	public int desiredHeight = 480;

	/**
	 * Ten slots, but initializeGame creates only the first six, and numberOfButtons is at most 6.
	 */
	public Button button[] = new Button[10];

	public int buttonLayout;
	public Bitmap bitmap[] = new Bitmap[4];

	public int dispatchedTouchCount = 0;

	public ButtonsView buttonsView;
	/**
	 * After onCreate's swap, screenWidth is always the longer side.
	 */
	public int numberOfButtons, screenWidth, screenHeight;

	/**
	 * Together with dispatchedUp, lets the WebView listener tell its own replayed UP from a real
	 * one.
	 */
	public boolean touchDown = false;
	public boolean dispatchedUp = false;

	public int moveCount = 0;

	public boolean onTouchMove;
	public boolean rapidFire;
	public int rapidCount;

	public int leftPointer = -1, rightPointer = -1;

	public int admobRefresh = 0;
	/**
	 * The pointer index the overlay forwards to the WebView, or -1 for none. It is shifted
	 * whenever a lower-indexed pointer goes down or up.
	 */
	public int webviewPointer = -1;

	/**
	 * Points to this activity; set at the start of onCreate.
	 */
	public FlashWebView flashWebView;

	public boolean hapticEnabled = false;
	public int vibrateTime;
	public Vibrator vibrator;
}
