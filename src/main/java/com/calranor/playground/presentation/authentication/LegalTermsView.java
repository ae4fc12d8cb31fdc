/*
 * Presents a menu of three legal documents (terms of use, terms of sale and privacy policy) plus a
 * back button. The three entries reuse one row layout, so each row's label is set by finding the
 * shared text view id inside that row. Every click is routed through onClick, which maps the view
 * id to a display event and sends it to the controller's callback when one is set. hideToS removes
 * the terms-of-sale row.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.presentation.DeviceInfoManager;
import com.calranor.playground.presentation.R;

public class LegalTermsView extends AuthenticationBaseView implements View.OnClickListener
{
	/**
	 * Kept as a field so hideToS can reach it after binding. It is null until bindEvents runs in
	 * the constructor.
	 */
	private LinearLayout tosButtonLayout;
    public LegalTermsView(Context context)
    {
        super(context);

        setAnimation(AnimationType.SLIDE_VERTICAL);

		if (DeviceInfoManager.instance().isTablet())
		{
			Inflate(context, R.layout.pg_terms_menu, this);
		}
		else
		{
			inflate(context, R.layout.pg_terms_menu, this);
		}

        bindEvents();

        hideKeyboard();
        
        startOpeningAnimation();
    }

	private void bindEvents()
	{
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		LinearLayout touButtonLayout = (LinearLayout) findViewById(R.id.tou_button_layout);
		// Searched within the row rather than the whole view. All three rows contain the same
		// terms_button_textview id, and a top-level lookup would return only the first match.
		TextView touButtonTextView = (TextView) touButtonLayout.findViewById(R.id.terms_button_textview);
		touButtonTextView.setText(m_context.getResources().getString(R.string.pg_TermsOfUse));
		touButtonLayout.setOnClickListener(this);

		tosButtonLayout = (LinearLayout) findViewById(R.id.tos_button_layout);
		TextView tosButtonTextView = (TextView) tosButtonLayout.findViewById(R.id.terms_button_textview);
		tosButtonTextView.setText(m_context.getResources().getString(R.string.pg_TermsOfSale));
		tosButtonLayout.setOnClickListener(this);

		LinearLayout ppButtonLayout = (LinearLayout) findViewById(R.id.pp_button_layout);
		TextView ppButtonTextView = (TextView) ppButtonLayout.findViewById(R.id.terms_button_textview);
		ppButtonTextView.setText(m_context.getResources().getString(R.string.pg_PrivacyPolicy));
		ppButtonLayout.setOnClickListener(this);
	}

	public void hideToS(){
		tosButtonLayout.setVisibility(View.GONE);
	}

	//////////////////////////////////////////////////////////
    ///          ------ View.OnClickListener -------      ///
    //////////////////////////////////////////////////////////
    // Used for back button onClick

    @Override
    public void onClick(View view) {
        // Back sends kOnBack; the three rows send kOnDisplayTOU, kOnDisplayTOS and
        // kOnDisplayPrivacyPolicies. There is no single-press guard here, so repeated taps send
        // repeated events. With no callback set, a tap does nothing.
        int id = view.getId();
        if (id == R.id.back_btn) {
            if (AuthenticationDisplayController.instance().m_callback != null) {
                AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
            }
        }
		else if (id == R.id.tou_button_layout) {
			if (AuthenticationDisplayController.instance().m_callback != null) {
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnDisplayTOU.swigValue()));
			}
        }
		else if (id == R.id.tos_button_layout) {
			if (AuthenticationDisplayController.instance().m_callback != null) {
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnDisplayTOS.swigValue()));
			}
        }
		else if (id == R.id.pp_button_layout) {
			if (AuthenticationDisplayController.instance().m_callback != null) {
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnDisplayPrivacyPolicies.swigValue()));
			}
		}
    }
}
