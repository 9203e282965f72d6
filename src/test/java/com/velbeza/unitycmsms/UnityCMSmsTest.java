package com.velbeza.unitycmsms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityCMSmsTest {

	private Activity game;
	private UnityCMSms sms;

	@Before
	public void setUp() throws Exception {
		// Each test starts as a freshly loaded game: no instance yet, the SDK answering unpaid.
		Field instance = UnityCMSms.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Setting the static singleton to null makes instance() build a fresh object, so init
		// state from another test can't carry over.
		instance.set(null, null);
		GameInterface.billingResult = 2;
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		sms = UnityCMSms.instance();
	}

	private static List<String> logs(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			msgs.add(item.msg);
		// Clearing here means each later call sees only new lines; the logs("GameInterface") call
		// in sdkPagesAndMessagesOnlyAfterInit uses this to drop init's output.
		ShadowLog.clear();
		return msgs;
	}

	@Test
	public void onlyFirstInitCounts() {
		sms.init("GameManager", 0);
		assertSame(game, sms.getActivity());
		assertTrue(logs("GameInterface").contains("initializeApp"));
		// A second init is ignored: the manager stays GameManager and nothing is logged, although
		// debug 1 would log.
		sms.init("Other", 1);
		assertEquals("GameManager", sms.getMsgManager());
		assertTrue(logs("UnityCMSms").isEmpty());
		sms.initializeApp("Kingdoms", "velbeza", "4000");
		assertEquals(List.of("initializeApp: Kingdoms velbeza 4000"), logs("GameInterface"));
	}

	private String purchase(int code) {
		GameInterface.billingResult = code;
		sms.doBilling(true, true, "001", "order1", "gold100");
		List<String> sent = logs("UnityPlayer");
		// The result is null when nothing reached Unity, as before init.
		return sent.isEmpty() ? null : sent.get(0);
	}

	@Test
	public void purchaseAnswerReachesUnityObject() {
		// Before init there is no manager object to send the answer to.
		assertNull(purchase(1));
		sms.init("GameManager", 0);
		// Code 1 is reported as OK with the last doBilling argument, "gold100". Code 3 is a
		// cancel, and 2 and 7 are failures.
		assertEquals("GameManager.OnPurchaseFail(\"\")", purchase(2));
		assertEquals("GameManager.OnPurchaseOK(\"gold100\")", purchase(1));
		assertEquals("GameManager.OnPurchaseCancel(\"\")", purchase(3));
		assertEquals("GameManager.OnPurchaseFail(\"\")", purchase(7));
	}

	private void exitWith(int button) {
		sms.exitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idle after the click, so work the button posts runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exitFinishesGameOnlyWhenConfirmedAndDebugOneLogs() {
		sms.init("GameManager", 1);
		exitWith(DialogInterface.BUTTON_NEGATIVE);
		// With debug 1, exitGame is logged even when the player cancels, and the game stays open.
		assertTrue(logs("UnityCMSms").contains("exitGame"));
		assertFalse(game.isFinishing());
		exitWith(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void sdkPagesAndMessagesOnlyAfterInit() {
		assertNull(sms.getActivity());
		assertNull(sms.getMsgManager());
		sms.sendUnityMessage("OnReady", "1");
		sms.viewMoreGame();
		assertTrue(logs("UnityPlayer").isEmpty());
		assertTrue(logs("GameInterface").isEmpty());

		sms.init("GameManager", 0);
		logs("GameInterface");
		sms.viewMoreGame();
		assertEquals(List.of("viewMoreGames"), logs("GameInterface"));
		assertTrue(sms.isBackgroundMusicEnable());
		sms.sendUnityMessage("OnReady", "1");
		assertEquals(List.of("GameManager.OnReady(\"1\")"), logs("UnityPlayer"));
		sms.toastMsg("hello");
		// The toast appears only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
