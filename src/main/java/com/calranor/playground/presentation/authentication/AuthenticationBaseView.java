/*
 * Inflates a layout and wraps it in a full-screen FrameLayout painted with the skin background
 * color, sizing the content for the device. On tablets the content gets a fixed width and height
 * from dimension resources. On other devices it fills the parent. In non-portrait orientation the
 * page title gets a left margin and the body gets the tablet width; otherwise the content gets
 * side margins. The wrapper is added to root when one is given and is returned either way.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.DeviceInfoManager;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.skin.SkinManager;

public class AuthenticationBaseView extends BaseView
{

	public AuthenticationBaseView(Context context)
	{
		super(context);
	}
	
	public AuthenticationBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AuthenticationBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public View Inflate(Context context, int resource, ViewGroup root)
	{
		// Inflated without a parent; the layout params set below apply once the view is placed in
		// the wrapper instead.
		View inflatedView = inflate(context, resource, null);
		if (inflatedView instanceof ViewGroup)
		{
			ViewGroup rootView = (ViewGroup) inflatedView;	
			FrameLayout.LayoutParams params;
	
			if (DeviceInfoManager.instance().isTablet())
			{
			    int width = (int) getResources().getDimension(R.dimen.tablet_view_width);
			    int height = (int) getResources().getDimension(R.dimen.tablet_view_height);
			    params = new FrameLayout.LayoutParams(width, height);
			}
			else
			{
			    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  

			    View title = rootView.findViewById(R.id.page_title);
			    View body = rootView.findViewById(R.id.page_body);

			    // Side margins are used in portrait, and also in landscape when the layout lacks
			    // page_title or page_body.
			    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && title != null && body != null)
			    {
			    	// The cast requires the title's parent to use margin layout params.
			    	ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
			    	int leftMargin = (int) getResources().getDimension(R.dimen.navigation_button_margin);
			    	marginLayoutParams.setMargins(leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
			    	title.setLayoutParams(marginLayoutParams);
			    	
			    	ViewGroup.LayoutParams bodyLayoutParams = body.getLayoutParams();
			    	bodyLayoutParams.width = (int) getResources().getDimension(R.dimen.tablet_view_width);
			    	body.setLayoutParams(bodyLayoutParams);
			    }
			    else
				{	
			    	int sideMargin = (int) getResources().getDimension(R.dimen.sideway_margin);
		            params.setMargins(sideMargin, 0, sideMargin, 0); // left,top,right,bottom
				}
			}

			// Centers the content in the wrapper; with the fixed tablet size the content can be
			// smaller than the full-screen wrapper.
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			rootView.setLayoutParams(params); 
            
            FrameLayout rootGroup = new FrameLayout(context);
	    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    	rootGroup.setLayoutParams(layoutParams);
	    	
	    	rootGroup.setBackgroundColor(SkinManager.instance().getBackgroundColor());      	

	    	rootGroup.addView(rootView);
	    	
            if(root != null)
    		    root.addView(rootGroup);   	

            return rootGroup;
		}

        // A layout whose root is not a ViewGroup is returned as is, without the wrapper and
        // without being added to root.
        return inflatedView;
	}
}
