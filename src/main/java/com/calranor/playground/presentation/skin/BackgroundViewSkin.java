package com.calranor.playground.presentation.skin;

import android.view.View;

/**
 * Paints a view's background in one colour.
 */
class BackgroundViewSkin implements Skin {

	private final int m_color;

	BackgroundViewSkin(int color) {
		m_color = color;
	}

	@Override
	public void applyTo(View view) {
		view.setBackgroundColor(m_color);
	}
}
