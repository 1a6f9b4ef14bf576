/*
 * Starts FlashWebView once and prints what it shows: the screen size, the loaded page, every
 * dialog, each pad button with its key code and the options menu titles. It ends with whether the
 * handshake got an answer. It asserts nothing, so it fails only on an exception.
 */
package com.dorrifen.neonracing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// The start: Robolectric hosts FlashWebView as Android would, and this prints what its screen holds.
// Run with `mvn -q test -Dtest=Play`; the name keeps it out of `mvn test`.
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		// Robolectric's log goes to standard output, so the ad and handshake log lines appear
		// among the printed ones.
		ShadowLog.stream = System.out;
		FlashWebView game = Robolectric.buildActivity(FlashWebView.class)
				.create().start().resume().visible().get();

		System.out.println("Screen: " + game.screenWidth + "x" + game.screenHeight);
		System.out.println("Game page: " + shadowOf(game.webview).getLastLoadedUrl());
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + message.getText());
		}
		for (int i = 0; i < game.numberOfButtons; i++)
			System.out.println("Button " + game.button[i].buttonText + ": key code " + game.button[i].keycode);
		game.openOptionsMenu();
		Menu menu = shadowOf(game).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			System.out.println("Menu: " + menu.getItem(i).getTitle());

		// handshake stays null if no asynchronous handshake ever ran. Otherwise this waits up to
		// 15 s, and if the thread is still running after that, the last line reports "not
		// answered".
		if (Utils.handshake != null)
			Utils.handshake.join(15000);
		System.out.println("Handshake with " + System.getProperty("neonracing.server") + ": "
				+ (FlashWebView.doHandshake ? "not answered" : "done"));
	}
}
