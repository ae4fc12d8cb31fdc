package com.calranor.playground.presentation.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Turns a view into a round button of the given size: per state, a disc of the attributes'
 * background colour (with its drop shadow) under their icon.
 */
class CircleButtonSkin implements Skin {

	private final int m_size;
	private final SkinAttributes[] m_attributes;

	CircleButtonSkin(int size, SkinAttributes[] attributes) {
		m_size = size;
		m_attributes = attributes;
	}

	@Override
	public void applyTo(View view) {
		StateListDrawable selector = new StateListDrawable();
		int iconInset = m_size / 4;
		for (SkinAttributes attributes : m_attributes) {
			attributes.setCornerRadius(m_size / 2);
			Drawable disc = attributes.makeBackgroundDrawable(view);
			Drawable button = disc;
			if (attributes.getDrawable() != null) {
				LayerDrawable layers = new LayerDrawable(new Drawable[] { disc, attributes.getDrawable() });
				layers.setLayerInset(1, iconInset, iconInset, iconInset, iconInset);
				button = layers;
			}
			for (int state : attributes.getStates()) {
				selector.addState(new int[] { state }, button);
			}
		}
		view.setBackground(selector);
		// The icon is drawn on the disc, so the button's own image would show it twice.
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = m_size;
			params.height = m_size;
			view.setLayoutParams(params);
		}
	}
}
