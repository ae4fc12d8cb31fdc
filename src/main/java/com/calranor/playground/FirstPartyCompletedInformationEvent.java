/*
 * Display event that carries the account info of a completed first-party information form; the
 * public constructor builds a native event from the given AccountInfoCreation and owns it, so
 * delete frees it and then runs DisplayEvent's own delete.
 */
package com.calranor.playground;

public class FirstPartyCompletedInformationEvent extends DisplayEvent {
  private long swigCPtr;

  protected FirstPartyCompletedInformationEvent(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.FirstPartyCompletedInformationEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyCompletedInformationEvent obj) {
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
        PlaygroundJNI.delete_FirstPartyCompletedInformationEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public FirstPartyCompletedInformationEvent(AccountInfoCreation accountInfo) {
    this(PlaygroundJNI.new_FirstPartyCompletedInformationEvent(AccountInfoCreation.getCPtr(accountInfo), accountInfo), true);
  }

}
