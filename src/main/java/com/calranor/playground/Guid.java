/*
 * Native identifier wrapper: the no-argument constructor and the string constructor each make a
 * native Guid, IsValid checks it and GetString gives its text form.
 */
package com.calranor.playground;

public class Guid {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Guid(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Guid obj) {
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
        PlaygroundJNI.delete_Guid(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Both public constructors pass true, so delete or the finalizer frees the native object they
   * make.
   */
  public Guid() {
    this(PlaygroundJNI.new_Guid__SWIG_0(), true);
  }

  public Guid(String guid) {
    this(PlaygroundJNI.new_Guid__SWIG_1(guid), true);
  }

  public boolean IsValid() {
    return PlaygroundJNI.Guid_IsValid(swigCPtr, this);
  }

  public String GetString() {
    return PlaygroundJNI.Guid_GetString(swigCPtr, this);
  }

}
