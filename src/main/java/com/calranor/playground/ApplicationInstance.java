/*
 * Java handle for a native application-instance type whose useful members are static. GetId
 * returns an owning Guid wrapper, and Reset hands a candidate Guid's pointer to native code.
 * Instances only hold and free a native pointer.
 */
package com.calranor.playground;

public class ApplicationInstance {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ApplicationInstance(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(ApplicationInstance obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_ApplicationInstance(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Guid GetId() {
    // Created with ownership, so deleting the Guid frees its native copy.
    return new Guid(PlaygroundJNI.ApplicationInstance_GetId(), true);
  }

  public static void Reset(Guid candidate_id) {
    // A null candidate passes pointer 0.
    PlaygroundJNI.ApplicationInstance_Reset(Guid.getCPtr(candidate_id), candidate_id);
  }

  public ApplicationInstance() {
    this(PlaygroundJNI.new_ApplicationInstance(), true);
  }

}
