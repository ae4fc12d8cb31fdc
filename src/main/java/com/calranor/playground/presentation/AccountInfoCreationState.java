package com.calranor.playground.presentation;

import com.calranor.playground.AccountInfoCreation;

/**
 * Account info of a sign-in form, with the form's own state (which fields it shows) beside it, so
 * both survive a trip through the legal screens.
 */
public class AccountInfoCreationState extends AccountInfoCreation {

	private Object m_additionalInfo = null;

	public void setAdditionalInfo(Object additionalInfo) {
		m_additionalInfo = additionalInfo;
	}

	public Object getAdditionalInfo() {
		return m_additionalInfo;
	}
}
