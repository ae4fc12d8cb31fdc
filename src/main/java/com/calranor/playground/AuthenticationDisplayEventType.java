/*
 * Maps authentication display events to integer codes shared with native code, starting at 16 and
 * rising by one per constant in declaration order, so kOnCreateAccount is 17 and
 * kAuthenticationDisplayEventCount, the closing count marker, is 33. swigToEnum turns a native
 * code back into a constant and throws for unknown codes.
 */
package com.calranor.playground;

public enum AuthenticationDisplayEventType {
	kOnLogin(16),
	kOnCreateAccount,
	kOnCreateUplayAccount,
	kOnDisplayLegalTerms,
	kOnDisplayTOU,
	kOnDisplayPrivacyPolicies,
	kOnDisplayTOS,
	kOnForgotPassword,
	kOnLoginWithUplay,
	kOnAcceptTOS,
	kOnAcceptWelcome,
	kOnResetPassword,
	kOnConnectWithFirstParty,
	kOnFirstPartyProcessing,
	kOnFirstPartyIdle,
	kOnFirstPartyCompletedInformation,
	kOnFirstPartyLinkAccount,
	kAuthenticationDisplayEventCount;
	
	public final int swigValue() {
		return swigValue;
	}
	
	public static AuthenticationDisplayEventType swigToEnum(int swigValue) {
		AuthenticationDisplayEventType[] swigValues = AuthenticationDisplayEventType.class.getEnumConstants();
		// The fast path indexes by ordinal and only hits when a code equals its position; here
		// codes 16 to 33 never match their ordinals 0 to 17 (code 16 indexes a constant whose
		// value is 32), so every valid lookup falls through to the scan.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (AuthenticationDisplayEventType swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + AuthenticationDisplayEventType.class + " with value " + swigValue);
	}
	
	@SuppressWarnings("unused")
	private AuthenticationDisplayEventType() {
		// Depends on constants being built in declaration order: each takes the running counter
		// and advances it.
		this.swigValue = SwigNext.next++;
	}
	
	@SuppressWarnings("unused")
	private AuthenticationDisplayEventType(int swigValue) {
		this.swigValue = swigValue;
		// An explicit value resets the counter so following constants continue from swigValue+1.
		SwigNext.next = swigValue+1;
	}
	
	@SuppressWarnings("unused")
	private AuthenticationDisplayEventType(AuthenticationDisplayEventType swigEnum) {
		this.swigValue = swigEnum.swigValue;
		SwigNext.next = this.swigValue+1;
	}
	
	private final int swigValue;
	
	/**
	 * Holder class, since an enum constructor may not read or write the enum's own non-constant
	 * static fields.
	 */
	private static class SwigNext {
		private static int next = 0;
	}
}
