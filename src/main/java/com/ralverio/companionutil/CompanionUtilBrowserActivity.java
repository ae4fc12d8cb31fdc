/*
 * Shows a sign-in browser screen, built on BrowserActivity, with a translucent theme, a layout
 * looked up by name at runtime, and a loading image that spins. A handler timer drives the
 * spinner: onStart queues the first tick, each tick turns the image and queues the next one, and
 * onStop removes any pending tick. Leaving through back or the cancel button finishes with no exit
 * animation.
 */
package com.ralverio.companionutil;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.draratro.snei.np.android.sso.client.BrowserActivity;

import java.lang.ref.WeakReference;

public class CompanionUtilBrowserActivity extends BrowserActivity {
	private static final int MSG_PROGRESS_TIMER = 1;
	/**
	 * The delay is 1000 / 25 = 40 ms, so there are 25 ticks per second; at 12 degrees per tick the
	 * image turns 300 degrees per second, one full turn in 1.2 s.
	 */
	private static final int PROGRESS_TIMER = 1000 / 25;
	private static final int PROGRESS_ROTATE_DEGREE = 12;

	/**
	 * It is static and holds the activity only weakly, so a queued tick does not keep a destroyed
	 * activity alive; ticks that arrive after the activity is cleared or finishing are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<CompanionUtilBrowserActivity> mActivity;

		private MyHandler(final CompanionUtilBrowserActivity activity) {
			mActivity = new WeakReference<CompanionUtilBrowserActivity>(activity);
		}

		@Override
        public void handleMessage(final Message msg) {
			final CompanionUtilBrowserActivity activity = mActivity.get();
			if (activity == null)
				return;
			if (activity.isFinishing())
				return;
			// 以下Activity復帰時処理
			switch (msg.what) {
			case MSG_PROGRESS_TIMER:
				activity.rotateProgressImage();
				break;
			}
		}
	}

	private final MyHandler mHandler = new MyHandler(this);
	private Bitmap mLoadingBitmap;
	/**
	 * This angle grows by 12 on every tick and is never wrapped; Matrix.postRotate accepts angles
	 * past 360.
	 */
	private float mDegree = 0.0f;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透過テーマ設定
		this.setTheme(R.style.CompanionUtil_Legacy_Theme_NoActionBar_Translucent);
		// ステータスバーと設定
		CompanionUtilBaseActivity.setStatusBarColor(this, this.getWindow());
		// Viewを更新
		updateView();
	}

	@Override
	protected boolean isCancelTaskOnSecondResume() {
		return false;
	}

	@Override
    protected void onStop() {
		super.onStop();
		// Handler止める
		mHandler.removeMessages(MSG_PROGRESS_TIMER);
	}

	@Override
    protected void onStart() {
		super.onStart();
		// progressの表示
		mHandler.removeMessages(MSG_PROGRESS_TIMER);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// アニメーションなしで終了する
		this.finish();
	}

	private void updateView() {
		this.setContentView(R_layout("companionutil_layout_activity_signin_browser"));
	}

	/**
	 * キャンセルボタンタップ
	 *
	 * @param view
	 *            tapped view
	 */
	public void onButtonCancelClick(final View view) {
		// アニメーションなしで終了する
		this.finish();
	}

	/**
	 * Progressを表示
	 */
	private void rotateProgressImage() {
		// The view is looked up on every tick; if it is absent nothing is drawn, but the timer is
		// still requeued below.
		final ImageView progressView = (ImageView) findViewById(R_id("com_ralverio_companionutil_id_phone_loading_image_view"));
		if (progressView != null) {
			if (mLoadingBitmap == null) {
				// The bitmap is decoded once, lazily, and reused on every later tick.
				mLoadingBitmap = BitmapFactory.decodeResource(this.getResources(), R_drawable("companionutil_drawable_podracer_loading_blue"));
			}
			final int width = mLoadingBitmap.getWidth();
			final int height = mLoadingBitmap.getHeight();
			final float fWidth = progressView.getWidth();
			final float fHeight = progressView.getHeight();
			final Matrix matrix = new Matrix();
			// The rotation is done about the bitmap centre in bitmap pixels, then scaled to the
			// view size; e.g. a 100x100 bitmap in a 200x200 view turns about (50,50) and then
			// scales by 2.
			matrix.postRotate(mDegree, width / 2.0f, height / 2.0f);
			matrix.postScale(fWidth / width, fHeight / height);
			mDegree += PROGRESS_ROTATE_DEGREE;
			// MATRIX scale type is needed for setImageMatrix to take effect.
			progressView.setScaleType(ImageView.ScaleType.MATRIX);
			progressView.setImageMatrix(matrix);
		}
		mHandler.removeMessages(MSG_PROGRESS_TIMER);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
	}

	/**
	 * Resource ids are looked up by type and name through CompanionUtilResource, not taken from
	 * generated R constants.
	 */
	private int R_drawable(final String resName) {
		return CompanionUtilResource.getResourceId(this, "drawable", resName);
	}

	private int R_id(final String resName) {
		return CompanionUtilResource.getResourceId(this, "id", resName);
	}

	private int R_layout(final String resName) {
		return CompanionUtilResource.getResourceId(this, "layout", resName);
	}

	@Override
	public void finish() {
		super.finish();
		// アニメーションなしで終了する
		this.overridePendingTransition(0, 0);
	}
}
