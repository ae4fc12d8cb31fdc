/*
 * Wraps a native credentials object that is either empty or built from an email and a password,
 * and neither value can be read back through this class.
 */
package com.calranor.playground;

public class Credentials {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Credentials(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Credentials obj) {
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
        PlaygroundJNI.delete_Credentials(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Credentials() {
    this(PlaygroundJNI.new_Credentials__SWIG_0(), true);
  }

  public Credentials(String email, String password) {
    // The strings go straight to the native constructor, and the wrapper owns the result and frees
    // it on delete.
    this(PlaygroundJNI.new_Credentials__SWIG_1(email, password), true);
  }

}
