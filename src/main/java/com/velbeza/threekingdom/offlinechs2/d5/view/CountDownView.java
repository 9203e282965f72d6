/*
 * A round badge placed at the top right of a RelativeLayout counts down 3s, 2s, 1s, 0s, one second
 * apart. When it reaches 0, or when it is tapped, it opens the activity named by the manifest
 * meta-data key PSTART and finishes the host activity. The count runs through runnables posted on
 * the view, so it starts as soon as add2Layout is called. The Context must be an Activity, because
 * finish casts it.
 */
package com.velbeza.threekingdom.offlinechs2.d5.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeza.threekingdom.offlinechs2.d5.utils.DisplayUtils;

/**
 * 自定义倒计时的view
 */
public class CountDownView extends TextView {

	private Paint mPaint = new Paint();
	/**
	 * Holds the last value shown; runTimer sets it before deciding whether to post the next tick.
	 */
	private int mIndex;

	public CountDownView(Context context) {
		super(context);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.LTGRAY);

		setGravity(Gravity.CENTER);
		setTextSize(14);
		setTextColor(getResources().getColor(android.R.color.white));

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The gray circle is drawn before super.onDraw so the text lands on top; its radius is
		// half the width, which fits the 35dp square set in add2Layout.
		canvas.save();
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
				mPaint);
		canvas.restore();
		super.onDraw(canvas);
	}

	/**
	 * 添加倒计时控件,默认在右上角
	 */
	public static final CountDownView add2Layout(Context context,
			ViewGroup viewGroup) {
		int index = 3;
		final CountDownView closeView = new CountDownView(context);
		closeView.mIndex = index;
		closeView.runTimer(index, 0);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dip2px(context, 35),
				DisplayUtils.dip2px(context, 35));
		layoutParams.rightMargin = DisplayUtils.dip2px(context, 25);
		layoutParams.topMargin = DisplayUtils.dip2px(context, 25);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		viewGroup.addView(closeView, layoutParams);
		return closeView;
	}

	/**
	 * Each tick shows index, then posts itself with index - 1 after 1000 ms; started from 3 with
	 * delay 0, that shows 3s, 2s, 1s, 0s, and finish runs at 0, about three seconds in.
	 */
	private void runTimer(final int index, long delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mIndex = index;
				setText(index + "s");
				if (mIndex > 0) {
					runTimer(index - 1, 1000);
				} else {
					finish();
				}
			}
		}, delay);
	}

	private void finish() {
		String className = "";
		try {
			ApplicationInfo appInfo = getContext().getPackageManager()
					.getApplicationInfo(getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// The next activity's class name comes from manifest meta-data, so changing the target
			// screen needs only a manifest change.
			className = appInfo.metaData.getString("PSTART");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setClassName(getContext(), className);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		((Activity) getContext()).finish();
	}
}
