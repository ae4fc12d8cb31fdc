/*
 * Java base for the factory that creates and destroys authentication display controllers when
 * native code asks. The constructor makes a native object and connects it to this instance, so
 * native calls to the create and destroy methods can reach a Java override. The ownership methods
 * move the duty of freeing the native object between Java and native code.
 */
package com.calranor.playground;

/**
 * Director: the SDK asks the registered Java factory for the display controller of a flow.
 */
public class DisplayControllerFactoryInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DisplayControllerFactoryInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DisplayControllerFactoryInterface obj) {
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
        PlaygroundJNI.delete_DisplayControllerFactoryInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first, so delete only zeroes the pointer and the native object
    // survives.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PlaygroundJNI.DisplayControllerFactoryInterface_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.DisplayControllerFactoryInterface_change_ownership(this, swigCPtr, true);
  }

  public DisplayControllerFactoryInterface() {
    this(PlaygroundJNI.new_DisplayControllerFactoryInterface(), true);
    PlaygroundJNI.DisplayControllerFactoryInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public AuthenticationDisplayControllerInterface CreateAuthenticationDisplayController(DisplayCallbackInterface callback) {
    long cPtr = PlaygroundJNI.DisplayControllerFactoryInterface_CreateAuthenticationDisplayController(swigCPtr, this, DisplayCallbackInterface.getCPtr(callback), callback);
    // A 0 result becomes null, and otherwise the controller is wrapped without ownership, so
    // finalizing the wrapper never frees it.
    return (cPtr == 0) ? null : new AuthenticationDisplayControllerInterface(cPtr, false);
  }

  public void DestroyAuthenticationDisplayController(AuthenticationDisplayControllerInterface controller) {
    // Passes the controller back by pointer, and a null controller is sent as 0.
    PlaygroundJNI.DisplayControllerFactoryInterface_DestroyAuthenticationDisplayController(swigCPtr, this, AuthenticationDisplayControllerInterface.getCPtr(controller), controller);
  }

}
