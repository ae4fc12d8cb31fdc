/*
 * Slides an inflated error strip with a title into view and back out with translate animations,
 * and closes it when its close container is tapped. showCustomErrorBar sets the text, makes the
 * bar visible and focusable, animates it down by the given offset, then holds it there by setting
 * the top margin once the animation ends. hideCustomErrorBar animates it back up by the same
 * stored offset, resets the margin to zero and hides the bar. Layout params are cast to
 * FrameLayout.LayoutParams, so the parent must be a FrameLayout.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ErrorBarView extends FrameLayout implements View.OnClickListener {

	private Context m_context = null;
	private TextView m_error_bar_title = null;
	private FrameLayout m_error_close_button_container = null;
	/**
	 * Set when closing starts and cleared on show, so further taps while the bar closes do
	 * nothing.
	 */
	private boolean m_animationIsClosing = false;
	/**
	 * Offset from the last show, reused by hide so the bar moves back by the same distance.
	 */
	private int m_translateValueY = 0;

	public ErrorBarView(Context context) {
		super(context);
		m_context = context;
		init();
	}

	public ErrorBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}

	public ErrorBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		init();
	}

	private void init() {
		// inflate attaches the layout to this view, so the findViewById calls below search its new
		// children.
		inflate(m_context, R.layout.pg_error_bar_layout, this);
		m_error_bar_title = (TextView) findViewById(R.id.error_bar_title);
		m_error_close_button_container = (FrameLayout) findViewById(R.id.error_bar_container);
		m_error_close_button_container.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Close Button
		if (viewId == R.id.error_bar_container) {
			hideCustomErrorBar();
		}
	}

	public void showCustomErrorBar(String errorTitle, int translateValueY) {
		m_animationIsClosing = false;

		m_translateValueY = translateValueY;

		// Moves down by translateValueY pixels from the current spot; for example, 120 slides the
		// bar 120 px over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, m_translateValueY);
		anim.setDuration(500);

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				// Cleared at the start so the slide begins from the top; a margin left by
				// adjustPosition or an earlier show would otherwise add to the offset.
				params.topMargin = 0;
				requestLayout();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
				// Fill-after is off, so the view snaps back when the animation ends; setting the
				// margin to the same offset keeps it where the slide left it.
				params.topMargin = m_translateValueY;
				requestLayout();
			}
		});

		anim.setFillEnabled(true);
		anim.setFillAfter(false);
		anim.setFillBefore(false);

		m_error_bar_title.setText(errorTitle);

		openingAnimationStart();

		startAnimation(anim);
	}

	public void hideCustomErrorBar() {
		if (!m_animationIsClosing) {
			m_animationIsClosing = true;

			// The bar already sits at topMargin m_translateValueY, so moving up by that amount
			// ends at the top, matching the zero margin set afterward.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -m_translateValueY);
			anim.setDuration(500);

			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
					params.topMargin = 0;
					// The bar is hidden and loses focus only after it has slid out.
					openingAnimationCompleted();
					requestLayout();
				}
			});

			startAnimation(anim);
		}
	}

	/**
	 * Moves the bar at once, without animating and without changing m_translateValueY, so a later
	 * hide still slides by the offset from the last show.
	 */
	public void adjustPosition(int translateValueY) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.topMargin = translateValueY;
		requestLayout();
	}

	private void openingAnimationStart() {
		setVisibility(View.VISIBLE);
		m_error_close_button_container.setFocusable(true);
	}

	private void openingAnimationCompleted() {
		setVisibility(View.GONE);
		m_error_close_button_container.setFocusable(false);
	}
}
