/*
 * Checks how Utils.appRater's launch count and dontShowAgain flag decide when the rating prompt
 * appears, both through full game starts and through direct calls to appRater. Each game start
 * counts as one launch, and prompts are counted by the titles of all dialogs shown so far.
 */
package com.dorrifen.neonracing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

	private static FlashWebView startGame() {
		return Robolectric.buildActivity(FlashWebView.class).setup().get();
	}

	private static int prompts() {
		int prompts = 0;
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs())
			if (("Rate Neon Racing").equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				prompts++;
		return prompts;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Lets the click's callback, delivered through the main looper, run before the test
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFifthStartAsksAndRateNowOpensTheStoreOnce() {
		for (int i = 1; i < Utils.LAUNCHES_UNTIL_PROMPT; i++)
			startGame();
		assertEquals(0, prompts());

		FlashWebView game = startGame();
		// The fifth start brings the launch count to 5, the first count that prompts.
		assertEquals(1, prompts());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dorrifen.neonracing", store.getDataString());

		for (int i = 0; i < Utils.LAUNCHES_UNTIL_PROMPT * 2; i++)
			startGame();
		// Ten more starts add no prompt, because Rate now set dontShowAgain.
		assertEquals(1, prompts());
	}

	@Test
	public void remindMeLaterCountsAgainAndNoThanksNeverAsks() {
		FlashWebView game = startGame();
		for (int i = 1; i < Utils.LAUNCHES_UNTIL_PROMPT; i++)
			Utils.appRater(game);
		// The start was launch 1, so four direct calls reach 5 and prompt exactly once.
		assertEquals(1, prompts());

		click(DialogInterface.BUTTON_NEUTRAL);
		for (int i = 1; i < Utils.LAUNCHES_UNTIL_PROMPT; i++)
			Utils.appRater(game);
		// After the reset, four calls count 1 to 4 without asking, and the fifth asks again.
		assertEquals(1, prompts());
		Utils.appRater(game);
		assertEquals(2, prompts());

		click(DialogInterface.BUTTON_NEGATIVE);
		for (int i = 0; i < Utils.LAUNCHES_UNTIL_PROMPT * 2; i++)
			Utils.appRater(game);
		assertEquals(2, prompts());
		// No thanks stops the prompts without opening anything, unlike Rate now.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}
}
