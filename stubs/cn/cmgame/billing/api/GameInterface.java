// Stand-in for the carrier billing SDK, with only the members UnityCMSms calls. It bills nothing:
// every purchase is answered unpaid; initialisation and the more-games page are only logged.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {

	private static final String TAG = "GameInterface";

	/** Code that doBilling answers with: 2, unpaid. Only tests change it. */
	public static int billingResult = 2;

	/** The SDK's music setting. */
	public static boolean musicEnabled = true;

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp");
	}

	public static void initializeApp(Activity activity, String gameName, String provider,
			String serviceTel, String arg4, String arg5) {
		Log.i(TAG, "initializeApp: " + gameName + " " + provider + " " + serviceTel);
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void viewMoreGames(Activity activity) {
		Log.i(TAG, "viewMoreGames");
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void doBilling(Activity activity, boolean useSms, boolean isRepeated,
			String billingIndex, String orderId, IPayCallback callback) {
		Log.i(TAG, "doBilling: " + billingIndex + " " + orderId);
		callback.onResult(billingResult, billingIndex, null);
	}
}
