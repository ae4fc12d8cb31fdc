/*
 * Shows a full-page error screen on AuthenticationBaseView that fades in with a message and one
 * close button, which hands the stored FlowError back to the error listener. The constructor
 * inflates the layout, then skins and sizes the alert box, binds the button and starts the opening
 * animation, in that order, because the later steps look up views in the inflated layout. The
 * button and back both go through okPressed, and if setError was never called the listener
 * receives null.
 */
package com.calranor.playground.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.FlowError;
import com.calranor.playground.presentation.authentication.AuthenticationBaseView;
import com.calranor.playground.presentation.skin.SkinManager;

public class ErrorView extends AuthenticationBaseView {

	private FlowError m_flowError = null;

	public ErrorView(Context context) {
		super(context);

		setAnimation(AnimationType.FADE);

		inflate(context, R.layout.pg_error_layout, this);

		initViews();
		bindEvents();
		startOpeningAnimation();
	}

	private void initViews() {
		LinearLayout alertBoxContainer = (LinearLayout) findViewById(R.id.alert_box_container);

		alertBoxContainer.setBackgroundColor(SkinManager.instance().getErrorViewBackgroundColor());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) alertBoxContainer.getLayoutParams();
		// Tablets and landscape get a fixed box width from tablet_view_width; portrait phones keep
		// their width and get sideway_margin on the left and right.
		if (DeviceInfoManager.instance().isTablet() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = (int) getResources().getDimension(R.dimen.tablet_view_width);
		}
		else {
			int dimen = (int) getResources().getDimension(R.dimen.sideway_margin);
			params.setMargins(dimen, 0, dimen, 0);
		}
		alertBoxContainer.setLayoutParams(params);

		TextView descriptionTV = (TextView) findViewById(R.id.error_description_label);
		descriptionTV.setTextColor(SkinManager.instance().getErrorViewTextColor());
	}

	public void setErrorDescription(String message) {
		TextView descriptionLbl = (TextView) findViewById(R.id.error_description_label);
		// An empty message keeps the text the layout already holds; a null message throws on
		// isEmpty.
		if (!message.isEmpty()) {
			descriptionLbl.setText(message);
		}
	}

	public void setError(FlowError flowError) {
		m_flowError = flowError;
	}

	private void okPressed() {
		// m_errorListener comes from the base class; when it is null the press is ignored and the
		// page stays up.
		if (m_errorListener != null) {
			m_errorListener.hideErrorPage(m_flowError);
		}
	}

	private void bindEvents() {
		RippleLayout okButton = (RippleLayout) findViewById(R.id.ok_btn);
		okButton.Setup("defaultButtonStyle", getResources().getString(R.string.pg_Close).toUpperCase(), R.id.okButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okPressed();
			}
		});
		if (isAndroidTv()) {
			// On Android TV every focus direction points back to the button, so D-pad moves cannot
			// leave it, and focus starts on it.
			View button = okButton.findViewById(R.id.okButton);
			button.setNextFocusLeftId(R.id.okButton);
			button.setNextFocusRightId(R.id.okButton);
			button.setNextFocusUpId(R.id.okButton);
			button.setNextFocusDownId(R.id.okButton);
			okButton.requestFocus();
		}
	}

	public void onBackPressed() {
		okPressed();
	}
}
