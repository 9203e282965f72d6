/*
 * Shows an empty RelativeLayout and hands it to CountDownView.add2Layout; the tests expect a
 * countdown at the top right that opens UnityPlayerActivity.
 */
package com.velbeza.threekingdom.offlinechs2.d5.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velbeza.threekingdom.offlinechs2.d5.view.CountDownView;

/**
 * 欢迎界面, 右上角显示倒计时, 结束后进入游戏
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StartActivityTest.countDown looks for the countdown as this layout's first child, so a
		// view added to the layout before it would break that lookup.
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		CountDownView.add2Layout(this, layout);
	}
}
