// Stand-in for the Unity engine's player activity, the one that PSTART names. It shows no game;
// it only makes itself UnityPlayer.currentActivity, as the engine does for its plug-ins.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
