/*
 * Java handle on a native check-login call: the base class gets the address upcast to
 * AsyncMethodInterface, and IsSameType with DynamicCast lets a caller that holds only the base
 * type recognise and narrow it. GetCallback gives the callback that takes the call's boolean
 * answer.
 */
package com.calranor.playground;

public class FirstPartyCheckLogin extends AsyncMethodInterface {
  private long swigCPtr;

  protected FirstPartyCheckLogin(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.FirstPartyCheckLogin_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyCheckLogin obj) {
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
        PlaygroundJNI.delete_FirstPartyCheckLogin(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static boolean IsSameType(AsyncMethodInterface method) {
    return PlaygroundJNI.FirstPartyCheckLogin_IsSameType(AsyncMethodInterface.getCPtr(method), method);
  }

  public static FirstPartyCheckLogin DynamicCast(AsyncMethodInterface method) {
    long cPtr = PlaygroundJNI.FirstPartyCheckLogin_DynamicCast(AsyncMethodInterface.getCPtr(method), method);
    // A zero address means the method is some other call; the wrapper made here does not own its
    // native object, so deleting it frees nothing.
    return (cPtr == 0) ? null : new FirstPartyCheckLogin(cPtr, false);
  }

  public AsyncCallbackBool GetCallback() {
    long cPtr = PlaygroundJNI.FirstPartyCheckLogin_GetCallback(swigCPtr, this);
    return (cPtr == 0) ? null : new AsyncCallbackBool(cPtr, false);
  }

}
