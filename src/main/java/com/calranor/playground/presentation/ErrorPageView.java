/*
 * Shows an error screen: an icon and title picked from a FlowError's code, plus a retry button.
 * Each constructor stores the context and calls init(), so the child views are resolved before any
 * show call. A click on retry sends a kOnRefresh display event to FriendsDisplayController, and
 * hideErrorPage() removes the view from layout.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.DisplayEvent;
import com.calranor.playground.ErrorCode;
import com.calranor.playground.FlowError;
import com.calranor.playground.FriendsDisplayEventType;
import com.calranor.playground.presentation.friends.FriendsDisplayController;

public class ErrorPageView extends BaseView implements View.OnClickListener
{
	private Context			m_context;
	private RippleLayout	m_errorRetryButton	= null;
	private TextView		m_error_title 	= null;
	private ImageView		m_error_icon 	= null;
	
	public ErrorPageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		m_context = context;
		init();
	}

	public ErrorPageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		m_context = context;
		init();
	}
	
	public ErrorPageView(Context context) 
	{
		super(context);
		m_context = context;
		init();
	}
	
	private void init()
	{
		// The layout is inflated into this view first, so the later findViewById calls can find
		// its children.
		inflate(m_context,R.layout.pg_error_page_layout, this);
		m_errorRetryButton = (RippleLayout) findViewById(R.id.error_retry_button);
		// Passing this as the listener routes the button's clicks to onClick below.
		m_errorRetryButton.Setup("friendCellPositiveButtonStyle", getResources().getString(R.string.pg_error_generic_error_button), R.id.error_retry_button, this);
		m_error_title = (TextView) findViewById(R.id.error_page_label);
		m_error_icon = (ImageView) findViewById(R.id.error_page_icon);
	}
	
	@Override
	public void onClick(View v)
	{
		int nButtonId = v.getId();
		if (nButtonId == R.id.error_retry_button)
		{
			// The event is built from the enum's int value, 51 for kOnRefresh.
			DisplayEvent displayEvent = new DisplayEvent(FriendsDisplayEventType.kOnRefresh.swigValue());
			FriendsDisplayController.OnDisplayEvent(displayEvent);
		}
	}
	
	private void setImageIcon(ErrorCode errorCode)
	{
		LinearLayout.LayoutParams layoutParams;
		// Only PG_NETWORK_REQUIRED gets the wider 96x60 dp icon; every other code gets the 60x60
		// dp service icon.
		if(errorCode == ErrorCode.PG_NETWORK_REQUIRED)
		{
			m_error_icon.setImageResource(R.drawable.pg_icon_no_internet);
			layoutParams = new LinearLayout.LayoutParams(dpToPixels(96), dpToPixels(60));
		}
		else
		{
			m_error_icon.setImageResource(R.drawable.pg_icon_no_service);
			layoutParams = new LinearLayout.LayoutParams(dpToPixels(60), dpToPixels(60));
		}
		m_error_icon.setLayoutParams(layoutParams);
	}
	
	private void setErrorTitle(ErrorCode errorCode)
	{
		if(errorCode == ErrorCode.PG_NETWORK_REQUIRED)
		{
			m_error_title.setText(getLocalizedString("pg_error_page_filler_network"));
		}
		else
		{
			m_error_title.setText(getLocalizedString("pg_error_page_filler_service"));
		}
	}
	
	/**
	 * Uses the caller's title text but still picks the icon from the code; a null flowError throws
	 * NullPointerException at getCode().
	 */
	public void showErrorPage(String errorTitle, FlowError flowError)
	{
		setVisibility(View.VISIBLE);
		m_error_title.setText(errorTitle);
		setImageIcon(flowError.getCode());
	}
	
	public void showErrorPage(FlowError flowError)
	{
		setVisibility(View.VISIBLE);
		setErrorTitle(flowError.getCode());
		setImageIcon(flowError.getCode());
	}
	
	public void hideErrorPage()
	{
		// GONE, unlike INVISIBLE, also frees the space the page took in its parent.
		setVisibility(View.GONE);
	}
}
