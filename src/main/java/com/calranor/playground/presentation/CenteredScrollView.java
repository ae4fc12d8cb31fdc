package com.calranor.playground.presentation;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Keeps the edited field of a form in the middle of its scroll view and above the soft keyboard:
 * while the keyboard is up, the form's keyboard replacement view grows by the keyboard's height,
 * so the form can scroll that far. A tap on the form outside its fields is reported to the
 * listener.
 */
public class CenteredScrollView implements KeyboardHelper.OnKeyboardAppearanceListener {

	public interface OnScrollingListener {
		void onScrollContentClick();
	}

	private final View m_scrollView;
	private final View m_keyboardReplacement;
	private View m_editedField = null;

	/**
	 * @param scrollView the form's ScrollView, or the form itself when it does not scroll
	 */
	public CenteredScrollView(Activity activity, View scrollView, View keyboardReplacement, final OnScrollingListener listener) {
		m_scrollView = scrollView;
		m_keyboardReplacement = keyboardReplacement;
		KeyboardHelper.getInstance().init(activity, this);

		final GestureDetector tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				listener.onScrollContentClick();
				return false;
			}
		});
		m_scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				tapDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	@Override
	public void onKeyboardAppearance(int usableHeight, int usableHeightWithoutKeyboard, boolean isKeyboardUp) {
		ViewGroup.LayoutParams params = m_keyboardReplacement.getLayoutParams();
		params.height = isKeyboardUp ? usableHeightWithoutKeyboard - usableHeight : 0;
		m_keyboardReplacement.setLayoutParams(params);
		if (isKeyboardUp && m_editedField != null) {
			centerField(m_editedField);
		}
	}

	public void onFieldEditing(EditTextBundle editTextBundle) {
		m_editedField = editTextBundle;
		centerField(editTextBundle);
	}

	public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		KeyboardHelper.getInstance().removeOnGlobalLayoutListener(view, listener);
	}

	private void centerField(final View field) {
		if (!(m_scrollView instanceof ScrollView)) {
			return;
		}
		// Posted, so the scroll uses the layout that follows a keyboard change.
		m_scrollView.post(new Runnable() {
			@Override
			public void run() {
				Rect fieldRect = new Rect();
				field.getDrawingRect(fieldRect);
				((ScrollView) m_scrollView).offsetDescendantRectToMyCoords(field, fieldRect);
				int top = fieldRect.centerY() - m_scrollView.getHeight() / 2;
				((ScrollView) m_scrollView).smoothScrollTo(0, Math.max(0, top));
			}
		});
	}
}
