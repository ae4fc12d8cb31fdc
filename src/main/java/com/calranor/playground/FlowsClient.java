/*
 * Forwards authentication flow calls to a native client object whose address is held as a long.
 * Each call passes that address and the wrapper itself to PlaygroundJNI. Instances are built only
 * through the protected constructor, which records the address and whether this wrapper owns the
 * native memory.
 */
package com.calranor.playground;

public class FlowsClient {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FlowsClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper yields address 0, so callers can pass null without dereferencing it here.
   */
  protected static long getCPtr(FlowsClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and it runs only once because the address is zeroed afterwards; a later call or
   * finalize finds 0 and does nothing. Native memory is freed only when this wrapper owns it, and
   * the flag is cleared before the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FlowsClient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each of the four overloads drops one trailing argument and calls its own native entry point.
   * creds is sent both as its address and as the object.
   */
  public void LaunchAuthenticationFlow(Credentials creds, boolean loginSilently, String playerStartEventCustomData) {
    PlaygroundJNI.FlowsClient_LaunchAuthenticationFlow__SWIG_0(swigCPtr, this, Credentials.getCPtr(creds), creds, loginSilently, playerStartEventCustomData);
  }

  public void LaunchAuthenticationFlow(Credentials creds, boolean loginSilently) {
    PlaygroundJNI.FlowsClient_LaunchAuthenticationFlow__SWIG_1(swigCPtr, this, Credentials.getCPtr(creds), creds, loginSilently);
  }

  public void LaunchAuthenticationFlow(Credentials creds) {
    PlaygroundJNI.FlowsClient_LaunchAuthenticationFlow__SWIG_2(swigCPtr, this, Credentials.getCPtr(creds), creds);
  }

  public void LaunchAuthenticationFlow() {
    PlaygroundJNI.FlowsClient_LaunchAuthenticationFlow__SWIG_3(swigCPtr, this);
  }

  public void Update() {
    PlaygroundJNI.FlowsClient_Update(swigCPtr, this);
  }

  public boolean FlowsRunning() {
    return PlaygroundJNI.FlowsClient_FlowsRunning(swigCPtr, this);
  }

  public void CloseAllFlows() {
    PlaygroundJNI.FlowsClient_CloseAllFlows(swigCPtr, this);
  }

}
