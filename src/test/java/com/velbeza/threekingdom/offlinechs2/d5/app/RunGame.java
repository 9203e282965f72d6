/*
 * Walks the app through a Robolectric run without asserting anything, printing each stage as it
 * goes. The run starts StartActivity from the launch intent, then opens WelcomeActivity and lets
 * its countdown run to the end, then opens UnityPlayerActivity. It then calls the UnityCMSms
 * plug-in the way game scripts would. It borrows nextStarted and countDown from StartActivityTest
 * in the same package. The game activity is built before init, the same order UnityCMSmsTest uses.
 */
package com.velbeza.threekingdom.offlinechs2.d5.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.velbeza.unitycmsms.UnityCMSms;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as Android's launcher does it, then the game scripts' calls to the plug-in.
 * Run with: mvn -B -q test -Dtest=RunGame
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

	private static void show(Activity activity) {
		System.out.println("== showing " + activity.getClass().getSimpleName());
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This is the intent a launcher uses for this package.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		show(Robolectric.buildActivity(StartActivity.class, launch).setup().get());
		// nextStarted polls because the first start may unpack data on another thread before
		// WelcomeActivity is started.
		Intent next = StartActivityTest.nextStarted(app);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		show(welcome);
		TextView countDown = StartActivityTest.countDown(welcome);
		// The first idle lets the countdown show its first value before the loop prints it.
		shadowOf(Looper.getMainLooper()).idle();
		// Each round moves the main looper's clock forward one second. StartActivityTest expects
		// 3s, 2s and 1s before the welcome activity finishes. If it never finishes, this loop
		// never ends.
		while (!welcome.isFinishing()) {
			System.out.println("countdown: " + countDown.getText());
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		System.out.println("countdown: " + countDown.getText());
		next = shadowOf(app).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
		show(game);

		// Sends the stubs' log lines, such as UnityPlayer messages, to standard output as they
		// happen.
		ShadowLog.stream = System.out;
		UnityCMSms sms = UnityCMSms.instance();
		// With 1 as the second argument, the plug-in logs its calls under the tag UnityCMSms, as
		// UnityCMSmsTest checks for exitGame.
		sms.init("GameManager", 1);
		sms.initializeApp("Three Kingdoms", "velbeza", "4000000000");
		// The stub answers with GameInterface.billingResult, which starts at 2, so UnityCMSmsTest
		// would expect OnPurchaseFail for both purchases.
		sms.doBilling(true, true, "001", "order-1", "gold100");
		sms.doBilling(true, false, "002", "order-2", "vip");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("music enabled: " + sms.isBackgroundMusicEnable());
		sms.toastMsg("Welcome, lord");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		sms.exitGame();
		// The positive button runs the stub's onConfirmExit callback, which UnityCMSmsTest expects
		// to finish the game activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("game finished after exit: " + game.isFinishing());
	}
}
