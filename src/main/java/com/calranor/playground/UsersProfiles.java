/*
 * Handle on a native users-profiles object with no members exposed here: the public constructor
 * makes and owns one, getCPtr gives its address or 0 for null, and delete frees it at most once.
 */
package com.calranor.playground;

public class UsersProfiles {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected UsersProfiles(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsersProfiles obj) {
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
        PlaygroundJNI.delete_UsersProfiles(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UsersProfiles() {
    this(PlaygroundJNI.new_UsersProfiles(), true);
  }

}
