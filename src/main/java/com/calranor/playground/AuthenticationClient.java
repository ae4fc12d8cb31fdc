/*
 * Java handle over a native authentication client whose calls all forward the stored native
 * address to PlaygroundJNI. Queries such as IsAuthenticated, IsSessionExpired and
 * GetDetectedEnvironment return values directly, while Login, Logout, GetToken and the
 * reacceptance calls return future wrappers that own their native futures. Only the protected
 * constructor exists, so instances are built from native addresses, owned or not as the flag says.
 * Overloads with fewer arguments each map to a separate native entry point instead of filling
 * defaults in Java.
 */
package com.calranor.playground;

public class AuthenticationClient {
	private long swigCPtr;
	protected boolean swigCMemOwn;
	
	protected AuthenticationClient(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(AuthenticationClient obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				// Cleared before the native delete so a repeated delete or a later finalize never
				// frees the object twice.
				swigCMemOwn = false;
				PlaygroundJNI.delete_AuthenticationClient(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void SetPrefilledAccountInfo(AccountInfoCreation accountInfo) {
		PlaygroundJNI.AuthenticationClient_SetPrefilledAccountInfo(swigCPtr, this, AccountInfoCreation.getCPtr(accountInfo), accountInfo);
	}
	
	public boolean GetAnonymouslyLoggedIn() {
		return PlaygroundJNI.AuthenticationClient_GetAnonymouslyLoggedIn(swigCPtr, this);
	}
	
	public boolean GetLoggedInFirstParty() {
		return PlaygroundJNI.AuthenticationClient_GetLoggedInFirstParty(swigCPtr, this);
	}
	
	public FutureVoid Login(Credentials credentials) {
		// The future is built with ownership true, so its native future is freed when that Java
		// wrapper is deleted or finalized.
		return new FutureVoid(PlaygroundJNI.AuthenticationClient_Login(swigCPtr, this, Credentials.getCPtr(credentials), credentials), true);
	}
	
	public FutureString GetToken(int ticketType, boolean renew) {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetToken(swigCPtr, this, ticketType, renew), true);
	}
	
	public FutureVoid Logout(boolean clearGameToken) {
		return new FutureVoid(PlaygroundJNI.AuthenticationClient_Logout__SWIG_0(swigCPtr, this, clearGameToken), true);
	}
	
	public FutureVoid Logout() {
		// Uses its own native entry point; whatever clearGameToken defaults to is decided
		// natively, not here.
		return new FutureVoid(PlaygroundJNI.AuthenticationClient_Logout__SWIG_1(swigCPtr, this), true);
	}
	
	public boolean IsSessionExpired() {
		return PlaygroundJNI.AuthenticationClient_IsSessionExpired(swigCPtr, this);
	}
	
	public SessionInfo GetSessionInfo() {
		long cPtr = PlaygroundJNI.AuthenticationClient_GetSessionInfo(swigCPtr, this);
		// 0 becomes null; otherwise the SessionInfo wrapper does not own the native object, so
		// deleting it leaves the session info in place.
		return (cPtr == 0) ? null : new SessionInfo(cPtr, false);
	}
	
	public boolean IsAuthenticated() {
		return PlaygroundJNI.AuthenticationClient_IsAuthenticated(swigCPtr, this);
	}
	
	public Environment GetDetectedEnvironment() {
		// swigToEnum throws IllegalArgumentException if the native code matches no Environment
		// constant.
		return Environment.swigToEnum(PlaygroundJNI.AuthenticationClient_GetDetectedEnvironment(swigCPtr, this));
	}
	
	public FutureString GetReacceptanceText(String country, String language, boolean asHTML) {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptanceText__SWIG_0(swigCPtr, this, country, language, asHTML), true);
	}
	
	public FutureString GetReacceptanceText(String country, String language) {
		// Each shorter overload calls its own native function, so omitted language or asHTML
		// values are chosen on the native side.
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptanceText__SWIG_1(swigCPtr, this, country, language), true);
	}
	
	public FutureString GetReacceptanceText(String country) {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptanceText__SWIG_2(swigCPtr, this, country), true);
	}
	
	public FutureString GetReacceptanceText() {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptanceText__SWIG_3(swigCPtr, this), true);
	}
	
	public FutureString GetReacceptCheckboxString(String country, String language) {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptCheckboxString__SWIG_0(swigCPtr, this, country, language), true);
	}
	
	public FutureString GetReacceptCheckboxString(String country) {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptCheckboxString__SWIG_1(swigCPtr, this, country), true);
	}
	
	public FutureString GetReacceptCheckboxString() {
		return new FutureString(PlaygroundJNI.AuthenticationClient_GetReacceptCheckboxString__SWIG_2(swigCPtr, this), true);
	}
}
