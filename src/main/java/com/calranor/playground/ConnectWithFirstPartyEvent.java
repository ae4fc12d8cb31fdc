/*
 * Wraps a native display event that asks to connect with a first-party account of a given
 * AccountType, keeping its pointer next to the upcast pointer held by DisplayEvent.
 */
package com.calranor.playground;

public class ConnectWithFirstPartyEvent extends DisplayEvent {
  private long swigCPtr;

  protected ConnectWithFirstPartyEvent(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.ConnectWithFirstPartyEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectWithFirstPartyEvent obj) {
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
        PlaygroundJNI.delete_ConnectWithFirstPartyEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ConnectWithFirstPartyEvent(AccountType accountType) {
    // The enum crosses JNI as its swigValue int, so a null accountType throws NullPointerException
    // before any native object is made.
    this(PlaygroundJNI.new_ConnectWithFirstPartyEvent(accountType.swigValue()), true);
  }

}
