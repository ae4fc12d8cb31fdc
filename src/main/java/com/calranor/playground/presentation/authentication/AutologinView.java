package com.calranor.playground.presentation.authentication;

import android.content.Context;

/**
 * The page shown while the stored credentials sign the user in: nothing but the fading-in empty
 * page, over no background, under the activity indicator that the SDK shows meanwhile.
 */
public class AutologinView extends AuthenticationBaseView
{
	public AutologinView(Context context)
	{
		super(context);
		setAnimation(AnimationType.FADE);
		startOpeningAnimation();
	}
}
