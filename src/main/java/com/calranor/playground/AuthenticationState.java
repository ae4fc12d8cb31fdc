/*
 * Authentication screen states as integer codes shared with native code, numbered from 5 upward in
 * declaration order, so kLanding is 5, kCreateAccount 6 and kTOSReacceptance 20; swigToEnum maps a
 * native code back to its constant.
 */
package com.calranor.playground;

public enum AuthenticationState {
	kLanding(5),
	kCreateAccount,
	kDisplayLegalTerms,
	kDisplayTOS,
	kDisplayPrivacyPolicy,
	kDisplayTOU,
	kLogin,
	kCheckFirstPartyLogin,
	kCheckSessionChanging,
	kAutologinWithUplayCredentials,
	kLoginWithFirstPartyCredentials,
	kForgotPassword,
	kLoginLinkFirstParty,
	kCreateAccountLinkFirstParty,
	kWelcome,
	kTOSReacceptance;
	
	public final int swigValue() {
		return swigValue;
	}
	
	public static AuthenticationState swigToEnum(int swigValue) {
		AuthenticationState[] swigValues = AuthenticationState.class.getEnumConstants();
		// Codes 5 to 20 never equal their ordinals 0 to 15: code 7 indexes kCheckFirstPartyLogin,
		// whose value is 12, so the scan below returns kDisplayLegalTerms instead.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (AuthenticationState swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + AuthenticationState.class + " with value " + swigValue);
	}
	
	@SuppressWarnings("unused")
	private AuthenticationState() {
		this.swigValue = SwigNext.next++;
	}
	
	@SuppressWarnings("unused")
	private AuthenticationState(int swigValue) {
		this.swigValue = swigValue;
		// Resets the counter after the explicit 5 so the implicit constants follow from 6.
		SwigNext.next = swigValue+1;
	}
	
	@SuppressWarnings("unused")
	private AuthenticationState(AuthenticationState swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}
	
	private final int swigValue;
	
	private static class SwigNext {
		private static int next = 0;
	}
}
