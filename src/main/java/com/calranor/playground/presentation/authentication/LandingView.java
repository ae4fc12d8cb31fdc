/*
 * Builds the first authentication screen: a Facebook connect button, a login button, a
 * create-account link and an optional close button. Each constructor and every configuration
 * change run initialize, which inflates the layout, adjusts the logo, binds click handlers and
 * starts the opening animation, in that order. All handlers share the buttonPressed flag, so only
 * one display event reaches the controller's callback. displayErrors clears the flag so the user
 * can try again after a failure.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.playground.AccountType;
import com.calranor.playground.AuthenticationDisplayEventType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.ConnectWithFirstPartyEvent;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.FlowErrorVector;
import com.calranor.playground.Playground;
import com.calranor.playground.presentation.DeviceInfoManager;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;
import com.calranor.playground.presentation.skin.SkinManager;

import java.util.Locale;

public class LandingView extends AuthenticationBaseView {

	/**
	 * Set by the first accepted click and cleared only by displayErrors. A re-initialize on
	 * rotation keeps its value, because initialize does not reset it.
	 */
	private boolean buttonPressed = false;

	public LandingView(Context context) {
		super(context);
		initialize(context, AnimationType.CONFIG);
	}

	public LandingView(Context context, int previousStateID) {
		super(context);
		// Fade in when coming from another state, otherwise animate from config
		AnimationType animationType = previousStateID != Playground.getEmptyStateId() ? AnimationType.FADE : AnimationType.CONFIG;
		initialize(context, animationType);
	}

	/**
	 * Order matters: initFields and bindEvents look views up by id, so the layout must be inflated
	 * first. The animation starts only once the views are wired.
	 */
	private void initialize(Context context, AnimationType animationType){
		setAnimation(animationType);

		Inflate(context, R.layout.pg_landing_layout_large, this);

		initFields();
		bindEvents();
		startOpeningAnimation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		removeAllViews();
		initialize(this.getContext(), AnimationType.FADE);
	}

	@Override
	public void displayErrors(FlowErrorVector errors) {
		super.displayErrors(errors);
		buttonPressed = false;
	}

	private void initFields(){
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DeviceInfoManager.instance().isTablet()){
			// Hide uplay logo on non-tablet devices in landscape
			((ImageView)findViewById(R.id.uplay_logo)).setVisibility(View.GONE);
		}
	}

	private void bindEvents() {
		boolean firstPartyButtons = false;
		RippleLayout connectFacebookLayout = (RippleLayout) findViewById(R.id.facebook_button);

		// Reads the system-wide locale rather than the app context's. When its country equals
		// China's country code, the Facebook button is hidden and never bound.
		Configuration config = Resources.getSystem().getConfiguration();
		if (config.locale.getCountry().equals(Locale.CHINA.getCountry())) {
			connectFacebookLayout.setVisibility(View.GONE);
		} else {
			connectFacebookLayout.setVisibility(View.VISIBLE);
			connectFacebookLayout.Setup(R.id.facebook_button_layout, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback may be absent; a click then does nothing and buttonPressed
					// stays false.
					if (AuthenticationDisplayController.instance().m_callback != null && !buttonPressed) {
						buttonPressed = true;
						AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new ConnectWithFirstPartyEvent(AccountType.kFacebook));
					}
				}
			});
			connectFacebookLayout.setRippleRoundedCorners(SkinManager.instance().getButtonCornerRadius(SkinManager.instance().getSkinConfig().GetButtonShape()));

			if(!firstPartyButtons)
			{
				connectFacebookLayout.requestFocus();
			}

			firstPartyButtons = true;
		}

		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
		if (SkinManager.instance().isCloseEnabled()) {
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AuthenticationDisplayController.instance().m_callback != null && !buttonPressed) {
						buttonPressed = true;
						AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnClose.swigValue()));
					}
				}
			});
		} else {
			// Also sets the inherited m_backButtonDisabled flag. INVISIBLE keeps the button's
			// layout space, unlike GONE.
			m_backButtonDisabled = true;
			closeButton.setVisibility(View.INVISIBLE);
		}

		RippleLayout loginButton = (RippleLayout) findViewById(R.id.login_button);

		// firstPartyButtons is true only when the Facebook button was shown and took focus. So on
		// Android TV the login button gets initial focus only when Facebook is hidden.
		if(isAndroidTv() && !firstPartyButtons)
		{
			loginButton.requestFocus();
		}

		loginButton.Setup(R.id.login_button_layout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AuthenticationDisplayController.instance().m_callback != null && !buttonPressed) {
					buttonPressed = true;
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnLogin.swigValue()));
				}
			}
		});

		loginButton.setRippleRoundedCorners(SkinManager.instance().getButtonCornerRadius(SkinManager.instance().getSkinConfig().GetButtonShape()));

		// The whole link sentence is clickable. It sends kOnCreateAccount under the same
		// single-press guard as the buttons.
		TextView createAccountLink = (TextView) findViewById(R.id.create_account_link);
		LinkTextHelper.SetupLinkToCreateAccountPage(m_context, createAccountLink, new LinkTextHelper.LinkTextViewCallback() {
			public void OnClick() {
				if (AuthenticationDisplayController.instance().m_callback != null && !buttonPressed) {
					buttonPressed = true;
					AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(AuthenticationDisplayEventType.kOnCreateAccount.swigValue()));
				}
			}
		});
	}
}
