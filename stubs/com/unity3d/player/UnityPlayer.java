// Stand-in for the Unity engine's UnityPlayer, with only the members the plug-in calls.
// It does not run a game: a message to a game object is written to the log instead.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** The engine's activity; UnityPlayerActivity sets it when created. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.i("UnityPlayer", gameObject + "." + method + "(\"" + param + "\")");
	}
}
