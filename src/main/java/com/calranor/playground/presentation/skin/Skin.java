package com.calranor.playground.presentation.skin;

import android.view.View;

/**
 * A stylizer that SkinManager applies to the views tagged with its style name.
 */
interface Skin {
	void applyTo(View view);
}
