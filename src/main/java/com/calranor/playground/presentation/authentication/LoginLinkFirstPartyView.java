/*
 * Reuses the login screen to link a first-party account to an existing account. FillAccountInfo
 * must be called after construction to switch the layout into linking mode. It shows the close
 * button and header, hides the title and create-account link, prefills the email, and fills the
 * first-party name and type into the header texts. Clicks first go to the login view's handler;
 * then a close click sends kOnBack.
 */
package com.calranor.playground.presentation.authentication;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.AccountType;
import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.RippleLayout;

public class LoginLinkFirstPartyView extends LoginView {
	public LoginLinkFirstPartyView(Context context) {
		super(context);
	}

	public void FillAccountInfo(AccountInfoCreation accountInfo, String firstPartyUsername, AccountType firstPartyType) {
		// setup ui elements

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.login_title_layout);
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
		LinearLayout header = (LinearLayout) findViewById(R.id.login_header_container);
		TextView createAccountLink = (TextView) findViewById(R.id.create_account_link);

		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		titleLayout.setVisibility(View.GONE);
		header.setVisibility(View.VISIBLE);
		createAccountLink.setVisibility(View.GONE);

		m_email.setText(accountInfo.getEmail());

		TextView loginTitle = (TextView) findViewById(R.id.login_header_title);
		loginTitle.setGravity(Gravity.LEFT);
		loginTitle.setVisibility(View.VISIBLE);
		String titleText = getResources().getString(R.string.pg_FirstPartyHaveUbisoftClubAccountMessage);
		// This is a literal replacement, not a format call. For username "player1", the
		// "{FirstPartyUsername}" placeholder becomes "player1"; if the placeholder is absent, the
		// string is shown unchanged.
		String formattedTitleText = titleText.replace("{FirstPartyUsername}", firstPartyUsername);
		loginTitle.setText(formattedTitleText);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginTitle.getLayoutParams();
		// Only the left margin is zeroed, to match the left gravity. Top, right and bottom keep
		// their layout values.
		params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
		loginTitle.setLayoutParams(params);

		String subtitleText = getResources().getString(R.string.pg_PasswordToLink);
		String formattedSubtitleText = subtitleText.replace("{1stParty}", getAccountTypeAsString(firstPartyType));
		TextView loginSubtitle = (TextView) findViewById(R.id.login_header_subtitle);
		loginSubtitle.setText(formattedSubtitleText);
		loginSubtitle.setVisibility(View.VISIBLE);

		RippleLayout loginButton = (RippleLayout) findViewById(R.id.login_btn);
		loginButton.SetText(getLocalizedString("pg_LinkAccounts"));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int id = view.getId();
		// The close button here sends kOnBack rather than kOnClose. super.onClick has already run
		// for the same view.
		if (id == R.id.close_button) {
			if (AuthenticationDisplayController.instance().m_callback != null) {
				AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
			}
		}
	}
}
