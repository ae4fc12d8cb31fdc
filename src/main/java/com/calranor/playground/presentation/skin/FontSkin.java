package com.calranor.playground.presentation.skin;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Sets the skin's font family on a text view, keeping its bold or italic style.
 */
class FontSkin implements Skin {

	private final String m_family;

	FontSkin(String family) {
		m_family = family;
	}

	@Override
	public void applyTo(View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
			textView.setTypeface(Typeface.create(m_family, style));
		}
	}
}
