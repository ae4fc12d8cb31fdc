/*
 * Watches global layout passes of an activity's content view through one shared instance and
 * reports when the soft keyboard shows or hides. init installs a fresh layout listener and removes
 * the one from any earlier init. On each pass the visible window height is compared with the root
 * view height. When the visible height has changed and the gap is more than a quarter of the root
 * height, the keyboard counts as up and its height is kept. Call init first, because
 * getHeightWithoutKeyboard needs the content child.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHelper {

	private static KeyboardHelper m_instance = null;
	private View m_childOfContent;
	private int m_usableHeightPrevious;
	private int m_lastKeyboardHeight = 0;

	private OnKeyboardAppearanceListener m_keyboardAppearanceListener;

	public interface OnKeyboardAppearanceListener {
		void onKeyboardAppearance(int usableHeight, int usableHeightWithoutKeyboard, boolean isKeyboardUp);
	}

	private KeyboardHelper() {
	}

	public static KeyboardHelper getInstance() {
		if (m_instance == null) {
			m_instance = new KeyboardHelper();
		}
		return m_instance;
	}

	public void init(Activity activity, OnKeyboardAppearanceListener listener) {
		m_keyboardAppearanceListener = listener;
		// The old listener is removed from the old child view, which may belong to an earlier
		// activity.
		if (m_childOfContent != null && m_layoutListener != null) {
			removeOnGlobalLayoutListener(m_childOfContent, m_layoutListener);
		}
		m_layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		};

		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// Watches the first child of android.R.id.content, the root of the activity's own layout.
		m_childOfContent = content.getChildAt(0);
		m_childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(m_layoutListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener m_layoutListener = null;

	public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// removeGlobalOnLayoutListener is the name used below API 16.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	private void possiblyResizeChildOfContent() {
		if (m_childOfContent != null && m_keyboardAppearanceListener != null) {
			int usableHeightNow = computeUsableHeight();
			// m_usableHeightPrevious starts at 0, so the first pass with a nonzero height always
			// reports.
			if (usableHeightNow != m_usableHeightPrevious) {
				int usableHeightSansKeyboard = getHeightWithoutKeyboard();
				int heightDifference = usableHeightSansKeyboard - usableHeightNow;

				boolean isKeyboardUp = false;
				int measuredUsableHeight = usableHeightNow;
				// With a root height of 1920 and 1100 visible, the gap is 820, more than 480, so
				// the keyboard is up at 820; with 1850 visible the gap is 70, so it counts as down
				// and 1920 is reported.
				if (heightDifference > (usableHeightSansKeyboard / 4)) {
					// keyboard probably just became visible
					usableHeightNow = usableHeightSansKeyboard - heightDifference;
					m_lastKeyboardHeight = heightDifference;
					isKeyboardUp = true;
				} else {
					usableHeightNow = usableHeightSansKeyboard;
				}

				// The raw measured height is stored, not the adjusted value, so the next pass
				// compares measured frames.
				m_usableHeightPrevious = measuredUsableHeight;
				if (usableHeightNow > 0) {
					m_keyboardAppearanceListener.onKeyboardAppearance(usableHeightNow, usableHeightSansKeyboard, isKeyboardUp);
				}
			}
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		m_childOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	public int getHeightWithoutKeyboard() {
		return m_childOfContent.getRootView().getHeight();
	}

	public int getLastKeyboardHeight() {
		return m_lastKeyboardHeight;
	}
	
	public boolean isKeyboardDown() {
		boolean isKeyboardDown = false;
		if (m_childOfContent != null) {
			int usableHeightNow = computeUsableHeight();
			int usableHeightSansKeyboard = getHeightWithoutKeyboard();
			// Down only when the visible frame exactly matches the root height; any gap at all
			// counts as not down, unlike the quarter rule used for the listener.
			if (usableHeightNow == usableHeightSansKeyboard) {
				isKeyboardDown = true;
			}
		}
		return isKeyboardDown;
	}
}
