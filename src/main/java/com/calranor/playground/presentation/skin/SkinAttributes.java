/*
 * Holds one appearance variant for a skin: the view states it applies to, plus colors, border,
 * corner radius, an optional drop shadow and an optional drawable. Setters return this so a
 * variant can be built in one chained expression. The skin classes read the values back through
 * the getters, or ask makeBackgroundDrawable for a new drawable built from the current values.
 */
package com.calranor.playground.presentation.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.calranor.playground.presentation.R;

/**
 * Class representing a set of renderable attributes of a given UI element.
 * This is used internally by the skin stylizer of the types View, ToggleButton,
 * ImageButton, Button and CheckBox.
 */
class SkinAttributes {
    /**
     * Registered as one exact state set, whereas each entry of m_states is registered as its own
     * single-state match.
     */
    private int[] m_combinedStates = null;
    private int[] m_states = null;
    private boolean m_enableDropShadow = false;
    private int m_textColor = 0xFF000000;
    private int m_backgroundColor = 0;
    private int m_borderColor = 0;
    private int m_borderWidth = 0;
    /**
     * The default radius comes from SkinManager.instance() each time an instance is constructed,
     * before any setter runs; setCornerRadius overrides it.
     */
    private int m_cornerRadius = SkinManager.instance().getButtonCornerRadius(com.calranor.playground.SkinConfig.ButtonShape.RoundedCorners);
	private Drawable m_drawable = null;

    com.calranor.playground.presentation.skin.SkinAttributes setCombinedStates(int[] _states) {
    	m_combinedStates = _states;
    	return this;
    }

    int[] getCombinedStates() {
    	return m_combinedStates;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setStates(int[] _states) {
    	m_states = _states;
    	return this;
    }

    int[] getStates() {
    	return m_states;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setDropShadow(boolean _enable) {
    	m_enableDropShadow = _enable;
    	return this;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setTextColor(int _color) {
    	m_textColor = _color;
    	return this;
    }

    int getTextColor() {
    	return m_textColor;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setBackgroundColor(int _color) {
    	m_backgroundColor = _color;
    	return this;
    }

    int getBackgroundColor() {
    	return m_backgroundColor;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setBorderColor(int _color) {
    	m_borderColor = _color;
    	return this;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setBorderWidth(int _width) {
    	m_borderWidth = _width;
    	return this;
    }

    com.calranor.playground.presentation.skin.SkinAttributes setCornerRadius(int _cornerRadius) {
    	m_cornerRadius = _cornerRadius;
    	return this;
    }

    /**
     * Returns a new drawable on each call, so StatesViewSkin gets a separate instance for every
     * selector entry it adds.
     */
    Drawable makeBackgroundDrawable(View _view) {
		android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable();
    	gradientDrawable.setColor(m_backgroundColor);
    	gradientDrawable.setCornerRadius(m_cornerRadius);
    	// A zero or negative width skips the stroke, so setBorderColor has no visible effect until
    	// a positive width is set.
    	if (m_borderWidth > 0) {
    		gradientDrawable.setStroke(m_borderWidth, m_borderColor);
    	}
    	
    	// if there are drop shadows
		if (m_enableDropShadow) {
			android.graphics.drawable.Drawable dropShadow = _view.getResources().getDrawable(R.drawable.pg_drop_shadow);
			android.graphics.drawable.Drawable[] layers = { dropShadow,	gradientDrawable };
			android.graphics.drawable.LayerDrawable layerDrawable = new android.graphics.drawable.LayerDrawable(layers);

			int rightShadowSize  = (int)_view.getResources().getDimension(R.dimen.button_shadow_size_right);
			int bottomShadowSize = (int)_view.getResources().getDimension(R.dimen.button_shadow_size_bottom);

			// The shadow layer is pushed right and down, and the shape is pulled in by the same
			// amounts, so the shadow shows only along the right and bottom edges; with sizes 4 and
			// 6, the shape ends 4 px short of the right bound and 6 px above the bottom.
			layerDrawable.setLayerInset(0, rightShadowSize, bottomShadowSize, 0, 0);
			layerDrawable.setLayerInset(1, 0, 0, rightShadowSize, bottomShadowSize);

			return layerDrawable;
		}
		
		return gradientDrawable;
    }

	Drawable getDrawable() {
		return m_drawable;
	}

	com.calranor.playground.presentation.skin.SkinAttributes setDrawable(Drawable _drawable) {
		m_drawable = _drawable;
	    
	    return this;
	}
}
