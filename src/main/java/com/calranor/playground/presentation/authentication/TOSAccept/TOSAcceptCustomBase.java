package com.calranor.playground.presentation.authentication.TOSAccept;

/**
 * What the legal screens return to, and with which form data, when they were opened from a form's
 * legal terms link.
 */
public interface TOSAcceptCustomBase {

	void OnTOSAccepted();

	void OnCancel();

	boolean getCanSubmitForm();

	/**
	 * Keeps what the current form holds, before the legal screens replace it.
	 */
	void doSetup();

	int getBackButtonStringId();
}
