/*
 * Java handle on a native first-party login call, built like the check-login handle: the base
 * AsyncMethodInterface gets the upcast address, and IsSameType with DynamicCast narrows a base
 * reference to this type.
 */
package com.calranor.playground;

public class FirstPartyLogin extends AsyncMethodInterface {
  private long swigCPtr;

  protected FirstPartyLogin(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.FirstPartyLogin_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyLogin obj) {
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
        PlaygroundJNI.delete_FirstPartyLogin(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static boolean IsSameType(AsyncMethodInterface method) {
    return PlaygroundJNI.FirstPartyLogin_IsSameType(AsyncMethodInterface.getCPtr(method), method);
  }

  public static FirstPartyLogin DynamicCast(AsyncMethodInterface method) {
    long cPtr = PlaygroundJNI.FirstPartyLogin_DynamicCast(AsyncMethodInterface.getCPtr(method), method);
    return (cPtr == 0) ? null : new FirstPartyLogin(cPtr, false);
  }

  public AsyncCallbackExternalAccountInfo GetCallback() {
    long cPtr = PlaygroundJNI.FirstPartyLogin_GetCallback(swigCPtr, this);
    // The returned wrapper does not own its native object, so deleting it frees nothing; a zero
    // address from native code gives null.
    return (cPtr == 0) ? null : new AsyncCallbackExternalAccountInfo(cPtr, false);
  }

}
