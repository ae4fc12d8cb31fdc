/*
 * Shows one legal document (terms of use, terms of sale or privacy policy) as HTML in a WebView,
 * with a title above it. A caller picks one of the three Display methods, which sets the title and
 * passes the text to loadWebView. The back button and the A or center key both cancel through the
 * controller's terms-acceptance object, if one is set.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calranor.playground.presentation.R;

public class LegalOptInsView extends AuthenticationBaseView implements View.OnClickListener
{
	private WebView m_legalOptInsTextView = null;

	public LegalOptInsView(Context context)
	{
		super(context);

		setAnimation(AnimationType.SLIDE_HORIZONTAL);

		Inflate(context, R.layout.pg_legal_opt_ins_layout, this);
		bindEvents();
		hideKeyboard();

		startOpeningAnimation();
	}

	private void bindEvents()
	{
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
	}

	public void DisplayTOU(String tou)
	{
		TextView titleTextView = (TextView) findViewById(R.id.terms_title);
		titleTextView.setText(m_context.getResources().getString(R.string.pg_TermsOfUse));

		loadWebView(tou);
	}

	public void DisplayTOS(String tos)
	{
		TextView titleTextView = (TextView) findViewById(R.id.terms_title);
		titleTextView.setText(m_context.getResources().getString(R.string.pg_TermsOfSale));

		loadWebView(tos);
	}

	public void DisplayPrivacyPolicies(String policies)
	{
		TextView titleTextView = (TextView) findViewById(R.id.terms_title);
		titleTextView.setText(m_context.getResources().getString(R.string.pg_PrivacyPolicy));

		loadWebView(policies);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		refreshLayoutParams(R.layout.pg_legal_opt_ins_layout);
	}

	/**
	 * Precondition: text must be non-null, since replaceAll is called on it. Each call re-fetches
	 * the WebView and replaces its client, so repeated Display calls simply reload it.
	 */
	private void loadWebView(String text)
	{
		m_legalOptInsTextView = (WebView) findViewById(R.id.legal_opt_ins_text_view);

		m_legalOptInsTextView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				m_legalOptInsTextView.setBackgroundColor(Color.TRANSPARENT);
				m_legalOptInsTextView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
			}
		});

		// Windows line breaks become HTML breaks, so "A\r\nB" renders as two lines. A lone \n is
		// left as is and collapses to a space in HTML.
		text = text.replaceAll("\r\n", "<br/>");

		// The text is inserted as HTML as it stands, so any markup in it is rendered. White text
		// on a transparent body lets the view's own background show through.
		text = "<html><body style=\"background-color:transparent;" +
					"color:#FFFFFF;" + 
					"word-wrap: break-word;\"" +
					">" + text + "</body></html>";

		// The dimension is read in device pixels and passed as the WebView's default font size.
		int fontSize = getResources().getDimensionPixelSize(R.dimen.tos_webview_fontsize);
		m_legalOptInsTextView.getSettings().setDefaultFontSize(fontSize);

		m_legalOptInsTextView.setBackgroundColor(Color.TRANSPARENT);

		m_legalOptInsTextView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}

	private void onClickBack()
	{
		if (AuthenticationDisplayController.instance().m_tosAcceptCustomInfo != null)
		{
			AuthenticationDisplayController.instance().m_tosAcceptCustomInfo.OnCancel();
		}
	}

	//////////////////////////////////////////////////////////
	///          ------ View.OnClickListener -------      ///
	//////////////////////////////////////////////////////////
	// Used for back button onClick

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back_btn)
		{
			onClickBack();
		}
	}

	/**
	 * Only the first, non-repeated key-up of A or D-pad center is consumed and treated as back,
	 * whatever has focus. Key-downs, repeats and other keys go to the base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Detecting keyUp event
		if ((event.getRepeatCount() == 0))
		{
			switch (event.getAction()) {
				case KeyEvent.ACTION_UP:
					switch (keyCode)
					{
						case KeyEvent.KEYCODE_BUTTON_A:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							onClickBack();
							return true;
					}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
