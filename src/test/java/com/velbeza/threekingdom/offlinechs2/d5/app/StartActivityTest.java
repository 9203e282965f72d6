/*
 * Checks how StartActivity behaves on a first start and on later starts, and how WelcomeActivity
 * counts down into the game. The flag "state" in the SharedPreferences file "ccdata" marks the
 * data as unpacked, and it decides whether StartActivity shows a progress dialog and unpacks or
 * opens WelcomeActivity at once. Unpacking may happen off the main thread, so nextStarted keeps
 * running the main looper until an activity starts. RunGame reuses nextStarted and countDown.
 */
package com.velbeza.threekingdom.offlinechs2.d5.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;
import com.velbeza.threekingdom.offlinechs2.d5.view.CountDownView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** StartActivity as the launcher sees it, but with only the framework's assets. */
	public static class WithoutArchives extends StartActivity {
		@Override
		public AssetManager getAssets() {
			// With only the framework's assets, the app's archives can't be found, so the activity
			// is expected to skip unpacking and show no dialog.
			return Resources.getSystem().getAssets();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper until an activity is started, as the unpack thread may take a while. */
	static Intent nextStarted(Application app) throws InterruptedException {
		// That is 500 rounds with at least 10 ms of sleep each, so at least 5 s pass before it
		// returns null. Callers would then fail on getComponent.
		for (int i = 0; i < 500; i++) {
			// Idling first runs whatever the other thread posted to the main looper, such as
			// starting WelcomeActivity, before the check.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		return null;
	}

	/** The flag StartActivity stores once the data is unpacked. */
	private void markUnpacked() {
		// commit writes the flag synchronously, so the next StartActivity already sees it.
		app.getSharedPreferences("ccdata", Context.MODE_PRIVATE).edit().putBoolean("state", true).commit();
	}

	private boolean isMarkedUnpacked() {
		return app.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false);
	}

	private void assertOpensWelcomeAtOnce(Class<? extends StartActivity> type) {
		// setup runs create through resume, and no looper idle follows. The start must therefore
		// happen during setup for this check to pass.
		Activity start = Robolectric.buildActivity(type).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		// No dialog at all means no progress dialog was shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void firstStartUnpacksBothArchivesKeepingFilesOnDisk() throws Exception {
		File data = new File("/data/data/" + app.getPackageName() + "/gamedata/readme.txt");
		// Deleting the file first means the content check below proves this run wrote it.
		data.delete();
		File obb = new File(Environment.getExternalStorageDirectory(), "obbdata/readme.txt");
		obb.getParentFile().mkdirs();
		// An existing file with "kept" in it must survive unpacking unchanged.
		Files.write(obb.toPath(), "kept".getBytes());

		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The dialog must already be showing right after setup, while unpacking is still running.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("游戏提示", shadowOf(dialog).getTitle());
		assertEquals("第一次进入需要解压数据，请稍后...", shadowOf(dialog).getMessage());

		Intent next = nextStarted(app);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertEquals("placeholder game data\n", new String(Files.readAllBytes(data.toPath())));
		assertEquals("kept", new String(Files.readAllBytes(obb.toPath())));
		assertTrue(isMarkedUnpacked());
	}

	@Test
	public void failedUnpackIsNotMarkedDoneAndRunsAgainAtNextStart() throws Exception {
		File obbDir = new File(Environment.getExternalStorageDirectory(), "obbdata");
		obbDir.getParentFile().mkdirs();
		// Creating the obb folder fails here, yet WelcomeActivity must still open with the flag
		// left unset.
		Files.write(obbDir.toPath(), new byte[0]); // a file where the obb folder must go

		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(WelcomeActivity.class.getName(), nextStarted(app).getComponent().getClassName());
		assertFalse(isMarkedUnpacked());

		// Once the path is free again, the next start retries the unpack and succeeds.
		obbDir.delete();
		Robolectric.buildActivity(StartActivity.class).setup();
		nextStarted(app);
		assertTrue(new File(obbDir, "readme.txt").exists());
		assertTrue(isMarkedUnpacked());
	}

	@Test
	public void laterStartOrNoArchivesOpensWelcomeAtOnce() {
		// This runs first, while the flag is unset, to show that missing archives alone skip
		// unpacking. markUnpacked then shows that the flag alone skips it.
		assertOpensWelcomeAtOnce(WithoutArchives.class);
		markUnpacked();
		assertOpensWelcomeAtOnce(StartActivity.class);
	}

	static CountDownView countDown(Activity welcome) {
		ViewGroup content = welcome.findViewById(android.R.id.content);
		// The content frame's first child is WelcomeActivity's RelativeLayout, and that layout's
		// first child must be the CountDownView, or the cast fails.
		return (CountDownView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private Activity welcome() {
		// With the flag set, StartActivity opens WelcomeActivity at once, without a dialog or a
		// thread.
		markUnpacked();
		Robolectric.buildActivity(StartActivity.class).setup();
		return Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	private void assertOpensGame(Activity welcome) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeCountsDownInTopRightThenOpensGame() {
		Activity welcome = welcome();
		CountDownView view = countDown(welcome);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Only the align-right rule is asserted.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		shadowOf(Looper.getMainLooper()).idle();
		// The countdown reads 3s, 2s, 1s with the welcome still open, and after the third second
		// it reads 0s and the game has started.
		for (int left = 3; left > 0; left--) {
			assertEquals(left + "s", view.getText().toString());
			assertFalse(welcome.isFinishing());
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertEquals("0s", view.getText().toString());
		assertOpensGame(welcome);
	}

	@Test
	public void tapOnCountDownOpensGameAtOnce() {
		Activity welcome = welcome();
		// The looper is not idled, so the click must start the game synchronously.
		countDown(welcome).performClick();
		assertOpensGame(welcome);
	}
}
