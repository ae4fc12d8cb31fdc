/*
 * A terms-of-service customization for the create-account flow. Accepting and cancelling both send
 * a back display event to the authentication controller's callback, if one is set, so the flow
 * returns the same way either way. doSetup captures the account info only when the controller's
 * current view is a CreateAccountView. getCreateAccountInfo returns that capture, or null if
 * doSetup never ran or found another kind of view. The form can always be submitted.
 */
package com.calranor.playground.presentation.authentication.TOSAccept;

import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.presentation.AccountInfoCreationState;
import com.calranor.playground.presentation.R;
import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;
import com.calranor.playground.presentation.authentication.CreateAccountView;

public class TOSAcceptCustomCreateAccount implements TOSAcceptCustomBase{

	private AccountInfoCreationState  m_accountInfoCreation = null;
	
	@Override
	public void OnTOSAccepted() {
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
		if (AuthenticationDisplayController.instance().getCurrentView() instanceof CreateAccountView)
		{
			CreateAccountView createAccountView = (CreateAccountView)AuthenticationDisplayController.instance().getCurrentView();
			// The value is kept from this moment; it is not looked up again on later reads.
			m_accountInfoCreation = createAccountView.getAccountInfo();
		}
	}

	@Override
	public int getBackButtonStringId() {
		return R.string.pg_Back;
	}

	public AccountInfoCreationState getCreateAccountInfo() {
		return m_accountInfoCreation;
	}

}
