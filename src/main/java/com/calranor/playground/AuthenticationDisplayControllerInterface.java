/*
 * Base for display controllers that native code calls back into: the public constructor links this
 * Java object to a new native object, and subclasses can override the Display and Hide methods,
 * whose default bodies forward to the native implementation. The class keeps its own native
 * address while the superclass keeps the upcast address, and delete frees the derived object
 * before letting the superclass clear its part. swigReleaseOwnership and swigTakeOwnership move
 * responsibility for freeing between Java and native code, changing the Java flag and the native
 * side together.
 */
package com.calranor.playground;

public class AuthenticationDisplayControllerInterface extends DisplayControllerInterface {
	private long swigCPtr;
	
	protected AuthenticationDisplayControllerInterface(long cPtr, boolean cMemoryOwn) {
		// The base wrapper receives the address converted to the DisplayControllerInterface
		// subobject, which can differ from cPtr, while this class keeps cPtr for its own calls.
		super(PlaygroundJNI.AuthenticationDisplayControllerInterface_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(AuthenticationDisplayControllerInterface obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				PlaygroundJNI.delete_AuthenticationDisplayControllerInterface(swigCPtr);
			}
			swigCPtr = 0;
		}
		// swigCMemOwn, inherited from the base, has already been cleared here, so the base delete
		// sees the object as no longer owned.
		super.delete();
	}
	
	protected void swigDirectorDisconnect() {
		// Clearing ownership first makes the following delete drop the address without freeing the
		// native object.
		swigCMemOwn = false;
		delete();
	}
	
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		// The flag and the native side change together so both agree on who frees the object.
		PlaygroundJNI.AuthenticationDisplayControllerInterface_change_ownership(this, swigCPtr, false);
	}
	
	public void swigTakeOwnership() {
		swigCMemOwn = true;
		PlaygroundJNI.AuthenticationDisplayControllerInterface_change_ownership(this, swigCPtr, true);
	}
	
	public void DisplayTOU(String url) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayTOU(swigCPtr, this, url);
	}
	
	public void DisplayPrivacyPolicies(String url) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayPrivacyPolicies(swigCPtr, this, url);
	}
	
	public void DisplayTOS(String url) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayTOS(swigCPtr, this, url);
	}
	
	public void DisplayTOSReacceptanceDescription(String url) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayTOSReacceptanceDescription(swigCPtr, this, url);
	}
	
	public void DisplayLegalLinks(String url) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayLegalLinks(swigCPtr, this, url);
	}
	
	public void DisplayAccountInfo(AccountInfoCreation accountInfo, String additionalError, AccountType accountType) {
		// accountType is sent as its integer swigValue, so a null accountType throws
		// NullPointerException before the native call.
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayAccountInfo(swigCPtr, this, AccountInfoCreation.getCPtr(accountInfo), accountInfo, additionalError, accountType.swigValue());
	}
	
	public void DisplayWelcome(String title, String avatarId, String avatarUrl) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayWelcome(swigCPtr, this, title, avatarId, avatarUrl);
	}
	
	public void DisplayWelcomeBack(String title, String avatarId, String avatarUrl, DateTime lastSessionDateTime, String platform) {
		// lastSessionDateTime is passed as its native address, or 0 when null, alongside the
		// wrapper itself.
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayWelcomeBack(swigCPtr, this, title, avatarId, avatarUrl, DateTime.getCPtr(lastSessionDateTime), lastSessionDateTime, platform);
	}
	
	public void DisplayCredentials(Credentials credentials) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayCredentials(swigCPtr, this, Credentials.getCPtr(credentials), credentials);
	}
	
	public void DisableBackButton() {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisableBackButton(swigCPtr, this);
	}
	
	public void DisplayResetPasswordConfirmation(String email) {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_DisplayResetPasswordConfirmation(swigCPtr, this, email);
	}
	
	public void HideToSInLegalTerms() {
		PlaygroundJNI.AuthenticationDisplayControllerInterface_HideToSInLegalTerms(swigCPtr, this);
	}
	
	public AuthenticationDisplayControllerInterface() {
		this(PlaygroundJNI.new_AuthenticationDisplayControllerInterface(), true);
		// The link is made only after the delegated constructor has stored the new address and
		// ownership flag it passes on.
		PlaygroundJNI.AuthenticationDisplayControllerInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
	}
}
