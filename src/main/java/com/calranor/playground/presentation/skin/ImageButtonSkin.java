package com.calranor.playground.presentation.skin;

/**
 * Class representing a skin stylizer of the type ImageButton.
 */
public class ImageButtonSkin implements com.calranor.playground.presentation.skin.Skin {

	/**
	 * Custom selector drawable implementation.
	 * Take a background drawable and add color filtering
	 * based on the events.
	 */
	class SelectorDrawable extends android.graphics.drawable.StateListDrawable {

		private int m_pressedColor = 0xFF000000;
		private int m_focusedColor = 0xFF000000;

		public SelectorDrawable() {}

		public void setPressedColor(int _pressedColor) {
			m_pressedColor = _pressedColor;
		}

		public void setFocusedColor(int _focusedColor) {
			m_focusedColor = _focusedColor;
		}

		@Override
		protected boolean onStateChange(final int[] stateSet) {
			boolean isPressed = false, isFocused = false;
			
			for (int state : stateSet) {
				if (state == android.R.attr.state_pressed) {
					isPressed = true;
				}
				else if (state == android.R.attr.state_focused) {
					isFocused = true;
				}
			}
			
			// Pressed color filter

			if(isPressed) {
				this.setColorFilter(m_pressedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			}
			// Focused color filter

			else if (isFocused){
				this.setColorFilter(m_focusedColor, android.graphics.PorterDuff.Mode.MULTIPLY);
			}
			
			// Back to normal.

			else {
			    this.clearColorFilter();
			}

			return super.onStateChange(stateSet);
		}
	}

	/** The skin attributes associated with this skin stylizer */
    private com.calranor.playground.presentation.skin.SkinAttributes[] m_attributes;
    private int m_pressedColor = 0xFF000000;
    private int m_focusedColor = 0xFF000000;
    
    /**
     * Constructor which set the pressed color and focused color.
     * @param _pressedColor The pressed color to set.
     * @param _focusedColor The focused color to set.
     * @param _attributes List of available attributes with this skin stylizer.
     */
	public ImageButtonSkin(int _pressedColor, int _focusedColor, com.calranor.playground.presentation.skin.SkinAttributes[] _attributes) {
		m_attributes = _attributes;
		m_pressedColor = _pressedColor;
		m_focusedColor = _focusedColor;
	}
	
    /**
     * Constructor which set the same color for the pressed color and focused color.
     * @param _color The pressed and focused color to set.
     * @param _attributes List of available attributes with this skin stylizer.
     */
	public ImageButtonSkin(int _color, com.calranor.playground.presentation.skin.SkinAttributes[] _attributes) {
		m_attributes = _attributes;
		m_pressedColor = _color;
		m_focusedColor = m_pressedColor;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void applyTo(android.view.View _target) {
	    if (_target != null &&
			m_attributes != null &&
			m_attributes.length != 0 &&
			_target instanceof android.widget.Button) {
	    	
	    	android.widget.Button btn = (android.widget.Button)_target;
			com.calranor.playground.presentation.skin.ImageButtonSkin.SelectorDrawable selectorDrawable =
					new com.calranor.playground.presentation.skin.ImageButtonSkin.SelectorDrawable();
			android.graphics.drawable.Drawable backgroundDrawable = btn.getBackground();
	
			selectorDrawable.setPressedColor(m_pressedColor);
			selectorDrawable.setFocusedColor(m_focusedColor);

			for (com.calranor.playground.presentation.skin.SkinAttributes attributes : m_attributes) {

				if (attributes.getStates() != null && attributes.getStates().length > 0) {
					for (int state : attributes.getStates()) {
						selectorDrawable.addState(new int[] {state}, backgroundDrawable);
					}
				}

				if (attributes.getCombinedStates() != null) {
					selectorDrawable.addState(attributes.getCombinedStates(), backgroundDrawable);
				}
			}

			if (android.os.Build.VERSION.SDK_INT < 16) {
				btn.setBackgroundDrawable(selectorDrawable);
			}
			else {
				btn.setBackground(selectorDrawable);
			}
	    }
	}

}
