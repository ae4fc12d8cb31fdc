/*
 * Read-only view of a native session: the getters return the ticket, session id, name on platform
 * and environment name as strings and the user id as a Guid. There is no public constructor or
 * setter, so instances come through the protected constructor.
 */
package com.calranor.playground;

public class SessionInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SessionInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SessionInfo obj) {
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
        PlaygroundJNI.delete_SessionInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetTicket() {
    return PlaygroundJNI.SessionInfo_GetTicket(swigCPtr, this);
  }

  public String GetSessionId() {
    return PlaygroundJNI.SessionInfo_GetSessionId(swigCPtr, this);
  }

  public String GetNameOnPlatform() {
    return PlaygroundJNI.SessionInfo_GetNameOnPlatform(swigCPtr, this);
  }

  public String GetEnvironmentName() {
    return PlaygroundJNI.SessionInfo_GetEnvironmentName(swigCPtr, this);
  }

  public Guid GetUserId() {
    long cPtr = PlaygroundJNI.SessionInfo_GetUserId(swigCPtr, this);
    // The Guid does not own its native object, so deleting it frees nothing; a zero address gives
    // null.
    return (cPtr == 0) ? null : new Guid(cPtr, false);
  }

}
