/*
 * Keeps the complete-account form's data while the legal screens are open, and sends the flow back
 * when they close. doSetup must run while the form is still the controller's current view; the
 * saved account info and first-party username are then read back through the two getters.
 * Accepting and cancelling both raise the same back event.
 */
package com.calranor.playground.presentation.authentication.TOSAccept;

import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.presentation.AccountInfoCreationState;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.calranor.playground.presentation.authentication.CompleteAccountView;

/**
 * The complete-account form's side of the legal screens: it keeps the form's account info and the
 * first-party username, and goes back to the form when the legal screens close.
 */
public class TOSAcceptCustomCompleteAccount implements TOSAcceptCustomBase {

	private AccountInfoCreationState m_accountInfoCreation = null;
	private String m_firstPartyUsername = null;

	@Override
	public void OnTOSAccepted() {
		// Raises kOnBack through the controller's callback; if no callback is set, nothing is
		// sent.
		if (AuthenticationDisplayController.instance().m_callback != null)
			AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
	}

	@Override
	public void OnCancel() {
		if (AuthenticationDisplayController.instance().m_callback != null)
			AuthenticationDisplayController.instance().m_callback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnBack.swigValue()));
	}

	@Override
	public boolean getCanSubmitForm() {
		return true;
	}

	@Override
	public void doSetup() {
		// If the current view is any other page, the fields keep what an earlier call stored,
		// which is null at first.
		if (AuthenticationDisplayController.instance().getCurrentView() instanceof CompleteAccountView)
		{
			CompleteAccountView completeAccountView = (CompleteAccountView)AuthenticationDisplayController.instance().getCurrentView();
			m_accountInfoCreation = completeAccountView.getAccountInfo();
			m_firstPartyUsername = completeAccountView.getFirstPartyUsername();
		}
	}

	@Override
	public int getBackButtonStringId() {
		return R.string.pg_Back;
	}

	public AccountInfoCreationState getCreateAccountInfo() {
		return m_accountInfoCreation;
	}

	public String getFirstPartyUsername() {
		return m_firstPartyUsername;
	}
}
