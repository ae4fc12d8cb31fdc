/*
 * Builds a state-dependent check mark image for a CheckBox from an array of SkinAttributes.
 * applyTo checks the target with isSupported and builds one layered image for each attribute set:
 * a small rounded square filled with the set's background color, under the set's drawable. It
 * registers that image in one StateListDrawable under each single state and under the combined
 * state set, then hands the selector to setButtonDrawable; both helpers are protected, so a
 * subclass can change which views are accepted and how the result is installed.
 */
package com.calranor.playground.presentation.skin;

/**
 * Class representing a skin stylizer of the type CheckBox.
 */
class CheckBoxSkin implements com.calranor.playground.presentation.skin.Skin {

	private com.calranor.playground.presentation.skin.SkinAttributes[] m_attributes = null;

	public CheckBoxSkin(com.calranor.playground.presentation.skin.SkinAttributes[] attributes) {
		m_attributes = attributes;
	}

	@Override
	public void applyTo(android.view.View _target) {
	    if (this.isSupported(_target)) {
        	// A null or empty attribute array leaves the check box untouched instead of installing
        	// an empty selector.
        	if (m_attributes != null && m_attributes.length != 0) {
        		android.graphics.drawable.StateListDrawable squareSelectorDrawable = new android.graphics.drawable.StateListDrawable();
	
	        	for (com.calranor.playground.presentation.skin.SkinAttributes attributes : m_attributes) {
	        		android.graphics.drawable.GradientDrawable squareDrawable = new android.graphics.drawable.GradientDrawable();
	
	    			squareDrawable.setColor(attributes.getBackgroundColor());
	    			squareDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
	    			// 2dp corner radius converted to pixels
	    			final int cornerRadiusPx = (int)(2.f * android.content.res.Resources.getSystem().getDisplayMetrics().density);
	    			squareDrawable.setCornerRadius(cornerRadiusPx);
	    			// Unlike the corner radius, which is 2dp and so 6 px at density 3.0, this
	    			// intrinsic size is a raw 10 by 10 pixels.
	    			squareDrawable.setSize(10, 10);
	
	    			android.graphics.drawable.LayerDrawable layerDrawable = new android.graphics.drawable.LayerDrawable(new android.graphics.drawable.Drawable[]{ squareDrawable, attributes.getDrawable() });
	
	        		if (attributes.getStates() != null && attributes.getStates().length > 0) {
		            	for (int state : attributes.getStates()) {
		            		// StateListDrawable uses the first entry that matches, so when states
		            		// overlap, attributes earlier in the array win.
		            		squareSelectorDrawable.addState(new int[] {state}, layerDrawable);
		            	}
	        		}
	
	        		if (attributes.getCombinedStates() != null) {
	        			squareSelectorDrawable.addState(attributes.getCombinedStates(), layerDrawable);
	        		}
	        	}
	
	        	this.setButtonDrawable(_target, squareSelectorDrawable);
        	}
        }
	}
	
	protected void setButtonDrawable(android.view.View _target, android.graphics.drawable.StateListDrawable _selector) {
		((android.widget.CheckBox)_target).setButtonDrawable(_selector);
	}
	
	protected boolean isSupported(android.view.View view) {
		return view instanceof android.widget.CheckBox;
	}
}
