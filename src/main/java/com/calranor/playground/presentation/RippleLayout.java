package com.calranor.playground.presentation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calranor.playground.presentation.skin.SkinManager;

/**
 * A button holder that shows a ripple over its button when it is pressed. The button is either
 * made here (a skinned Button with a text and an id) or is a child of the layout. Clicks, enabling
 * and focus go to that button.
 */
public class RippleLayout extends FrameLayout {

	private View m_button = null;

	public RippleLayout(Context context) {
		super(context);
		init();
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The button's pressed state shows on this layout, which draws the ripple.
		setAddStatesFromChildren(true);
		setRippleRoundedCorners(0);
	}

	/**
	 * Makes the button (or reuses the one made before) with the skin style, the text and the id
	 * that the click listener sees.
	 */
	public void Setup(String skinStyle, String text, int buttonId, View.OnClickListener listener) {
		if (!(m_button instanceof Button)) {
			Button button = new Button(getContext());
			addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			m_button = button;
		}
		SkinManager.instance().applyTo(skinStyle, m_button);
		((Button) m_button).setText(text);
		m_button.setId(buttonId);
		m_button.setOnClickListener(listener);
	}

	/**
	 * Uses the child of the layout with the given id as the button.
	 */
	public void Setup(int childLayoutId, View.OnClickListener listener) {
		m_button = findViewById(childLayoutId);
		m_button.setOnClickListener(listener);
	}

	public void SetText(String text) {
		if (m_button instanceof TextView) {
			((TextView) m_button).setText(text);
		}
	}

	public void setRippleRoundedCorners(int radius) {
		GradientDrawable mask = new GradientDrawable();
		mask.setColor(Color.WHITE);
		mask.setCornerRadius(radius);
		setForeground(new RippleDrawable(ColorStateList.valueOf(0x40FFFFFF), null, mask));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (m_button != null) {
			m_button.setEnabled(enabled);
		}
	}

	@Override
	public void setFocusable(boolean focusable) {
		// This layout is never focusable itself, so requestFocus reaches the button.
		if (m_button != null) {
			m_button.setFocusable(focusable);
		}
	}
}
