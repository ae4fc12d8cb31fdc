/*
 * Shows a slide-in login screen whose content is a web view inside a container, with a close
 * button. A global-layout listener waits until a WebView appears anywhere inside the container,
 * switches it to software-layer rendering, and then unregisters itself. Closing by button cancels
 * the login through FirstPartyBinder; closing the view reports the login as closed.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.calranor.playground.presentation.BaseView;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.activity.FirstPartyBinder;

public class FirstPartyLoginView extends AuthenticationBaseView
{
	
	public FirstPartyLoginView(Context context) 
	{
		super(context);
		
		setAnimation(BaseView.AnimationType.SLIDE_HORIZONTAL);
		// The layout is inflated before bindEvents, which looks up its views by id.
		Inflate(context, R.layout.pg_firstparty_login_layout, this);
		
		bindEvents();
		startOpeningAnimation();
	}
	
	private void bindEvents() 
	{
		final View	webViewContainer = findViewById(R.id.firstparty_webview_container);
		
		View			keyboardReplacement = findViewById(R.id.firstparty_webview_keyboard_replacement);
		View			layout = findViewById(R.id.firstparty_webview_layout);
		// The container and keyboard-replacement view are handed to the centered scroll view,
		// which also owns removal of the layout listener below.
		setupCenteredScrollView(layout,keyboardReplacement);

        ViewTreeObserver observer = webViewContainer.getViewTreeObserver();

        // once the web view is in the hierarchy, switch it to a software layer and stop listening
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on each layout pass until a WebView is found, so a web view added after the
                // first pass is still caught.
                WebView webView = findFirstWebView(webViewContainer);
                if (webView != null) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                    m_centeredScrollView.removeOnGlobalLayoutListener(webViewContainer, this);
                }
            }
        });
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FirstPartyBinder.onCancelLogin();
				hideKeyboard();
			}
		});
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Layout parameters are rebuilt from the same layout resource so the screen follows a
		// rotation or other configuration change.
		refreshLayoutParams(R.layout.pg_firstparty_login_layout);
	}
	
	/**
	 * Depth-first, pre-order search: root itself first, then each child in index order, returning
	 * the first WebView met, or null if the subtree has none.
	 */
	private WebView findFirstWebView(View root)
	{
		if (root instanceof WebView)
			return (WebView)root;
	
		if (root instanceof ViewGroup)
		{
			ViewGroup vg = ((ViewGroup) root);
			for (int i=0, c=vg.getChildCount();i<c;i++)
			{
				WebView res = findFirstWebView(vg.getChildAt(i));
				if (res != null)
					return res;
			}
		}
		
		return null;
	}

	@Override
	public void closingView()
	{
		// The base closing work runs before the binder is told the login screen has closed.
		super.closingView();
		FirstPartyBinder.onCloseLogin();
	}	

}
