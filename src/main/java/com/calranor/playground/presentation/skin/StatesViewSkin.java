/*
 * Skins any view with a StateListDrawable background, and gives a TextView a matching text
 * ColorStateList and a fixed pixel text size. Both passes walk the attributes in the same order
 * and through the same branches, so entry i of the background selector and entry i of the color
 * list describe the same state set. The stateSetCount from the first pass sizes the arrays of the
 * second.
 */
package com.calranor.playground.presentation.skin;

/**
 * Class representing a skin stylizer of the type State view.
 */
 class StatesViewSkin implements com.calranor.playground.presentation.skin.Skin {

	/** The skin attributes associated with this skin stylizer */
	private com.calranor.playground.presentation.skin.SkinAttributes[] m_attributes = null;
	private final int m_textSize;

    public StatesViewSkin(int textSize, com.calranor.playground.presentation.skin.SkinAttributes[] _attributes) {
    	m_attributes = _attributes;
    	m_textSize = textSize;
    }

	@Override
    public void applyTo(android.view.View _target) {
    	if (_target != null &&
    		m_attributes != null &&
    		m_attributes.length != 0) {
    		int stateSetCount = 0;
    		android.graphics.drawable.StateListDrawable selector =
    			new android.graphics.drawable.StateListDrawable();

    		for (com.calranor.playground.presentation.skin.SkinAttributes attributes : m_attributes) {
    			if (attributes.getStates() != null) {
	    			if (attributes.getStates().length > 0) {
	    				for (int state : attributes.getStates()) {
	    					selector.addState(new int[] { state }, 
	    						attributes.makeBackgroundDrawable(_target));
	    				}
    					stateSetCount += attributes.getStates().length;
	    			} else {
	    				// An empty state set matches every state, so it acts as the default, and
	    				// entries added after it are never reached.
	    				selector.addState(new int[] { }, 
    						attributes.makeBackgroundDrawable(_target));
						stateSetCount++;
	    			}
    			}
    			if (attributes.getCombinedStates() != null) {
    				selector.addState(attributes.getCombinedStates(), 
    					attributes.makeBackgroundDrawable(_target));
					stateSetCount++;
    			}
    		}
    		
    		_target.setBackgroundDrawable(selector);
    		
    		if (_target instanceof android.widget.TextView) {
	    		android.widget.TextView textView = (android.widget.TextView)_target;
	    		// These sizes must equal the entries added above: an attribute with states
	    		// {pressed, focused} plus combined states counts 3, and the second loop writes
	    		// exactly that many entries for it.
	    		int[][] states = new int[stateSetCount][];
	    		int[] colors = new int[stateSetCount];
	    		int i = 0;

	    		for (com.calranor.playground.presentation.skin.SkinAttributes attributes : m_attributes) {
	    			if (attributes.getStates() != null) {
	    				if (attributes.getStates().length > 0) {
		    	    	 	for (int state : attributes.getStates()) {
		    	    	  		states[i] = new int[] { state };
		    	    	  		colors[i] = attributes.getTextColor();
		    	    	  		i++;
		    	    	  	}
	    				} else {
	    					states[i] = new int[] { };
	    					colors[i] = attributes.getTextColor();
	    					i++;
	    				}
	    			}
	    			if (attributes.getCombinedStates() != null) {
	    				states[i] = attributes.getCombinedStates();
	    				colors[i] = attributes.getTextColor();
	    				i++;
	    			}
	    		}
				
				android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(states, colors);

	    	 	textView.setTextColor(colorStateList);
	    	 	// COMPLEX_UNIT_PX applies m_textSize as raw pixels, with no density or font
	    	 	// scaling.
	    	 	textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, m_textSize);
    		}
    	}
    }
}
