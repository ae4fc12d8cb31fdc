/*
 * Wraps a handle to a JSON parser object and releases that handle once through delete, only if
 * this wrapper owns it. Its working call is the static ParseJson, which hands a JSON string and
 * the handle of a UsersProfiles to PlaygroundJNI and reports success as a boolean.
 */
package com.calranor.playground;

public class FacebookObjectParser {
  public static boolean ParseJson(String _jsonData, UsersProfiles _result) {
    // getCPtr turns a null _result into handle 0, and _result itself is passed along with its
    // handle.
    return PlaygroundJNI.FacebookObjectParser_ParseJson(_jsonData, UsersProfiles.getCPtr(_result), _result);
  }

  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FacebookObjectParser(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FacebookObjectParser obj) {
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
        PlaygroundJNI.delete_FacebookObjectParser(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FacebookObjectParser() {
    this(PlaygroundJNI.new_FacebookObjectParser(), true);
  }

}
