/*
 * Wraps a first-party client object whose methods a Java subclass can override. The public
 * constructor creates the object and then links this Java instance to it through director_connect.
 * Each overridable method checks the runtime class: a plain FirstPartyClientInterface calls the
 * ordinary entry point, and a subclass calls the SwigExplicit entry point. As a result, a subclass
 * that calls super reaches the base behaviour instead of being routed back into its own override.
 * swigReleaseOwnership and swigTakeOwnership switch which side frees the object.
 */
package com.calranor.playground;

public class FirstPartyClientInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FirstPartyClientInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyClientInterface obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FirstPartyClientInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before delete, so the object is only unlinked from this wrapper and not
   * freed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // The flag is set in Java and PlaygroundJNI is told the same, so both sides agree on who frees
    // the object.
    PlaygroundJNI.FirstPartyClientInterface_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.FirstPartyClientInterface_change_ownership(this, swigCPtr, true);
  }

  public FirstPartyClientInterface() {
    this(PlaygroundJNI.new_FirstPartyClientInterface(), true);
    // This must run after this(...) has stored the handle, because it passes swigCPtr and
    // swigCMemOwn.
    PlaygroundJNI.FirstPartyClientInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int GetId() {
    // Example: for new FirstPartyClientInterface(), getClass() matches and the plain GetId runs.
    // For a subclass, even one that leaves GetId alone, the explicit variant runs.
    return (getClass() == FirstPartyClientInterface.class) ? PlaygroundJNI.FirstPartyClientInterface_GetId(swigCPtr, this) : PlaygroundJNI.FirstPartyClientInterface_GetIdSwigExplicitFirstPartyClientInterface(swigCPtr, this);
  }

  public void Init(Properties properties) {
    if (getClass() == FirstPartyClientInterface.class) PlaygroundJNI.FirstPartyClientInterface_Init(swigCPtr, this, Properties.getCPtr(properties), properties); else PlaygroundJNI.FirstPartyClientInterface_InitSwigExplicitFirstPartyClientInterface(swigCPtr, this, Properties.getCPtr(properties), properties);
  }

  public void Uninit() {
    if (getClass() == FirstPartyClientInterface.class) PlaygroundJNI.FirstPartyClientInterface_Uninit(swigCPtr, this); else PlaygroundJNI.FirstPartyClientInterface_UninitSwigExplicitFirstPartyClientInterface(swigCPtr, this);
  }

  public boolean ImplementCall(AsyncMethodInterface asyncCall) {
    return (getClass() == FirstPartyClientInterface.class) ? PlaygroundJNI.FirstPartyClientInterface_ImplementCall(swigCPtr, this, AsyncMethodInterface.getCPtr(asyncCall), asyncCall) : PlaygroundJNI.FirstPartyClientInterface_ImplementCallSwigExplicitFirstPartyClientInterface(swigCPtr, this, AsyncMethodInterface.getCPtr(asyncCall), asyncCall);
  }

  public void Update() {
    if (getClass() == FirstPartyClientInterface.class) PlaygroundJNI.FirstPartyClientInterface_Update(swigCPtr, this); else PlaygroundJNI.FirstPartyClientInterface_UpdateSwigExplicitFirstPartyClientInterface(swigCPtr, this);
  }

  public void BindDisplayCallback(DisplayCallbackInterface callback) {
    if (getClass() == FirstPartyClientInterface.class) PlaygroundJNI.FirstPartyClientInterface_BindDisplayCallback(swigCPtr, this, DisplayCallbackInterface.getCPtr(callback), callback); else PlaygroundJNI.FirstPartyClientInterface_BindDisplayCallbackSwigExplicitFirstPartyClientInterface(swigCPtr, this, DisplayCallbackInterface.getCPtr(callback), callback);
  }

}
