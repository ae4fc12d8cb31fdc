/*
 * Wraps a native date and time built from fields running from year down to second, and exposes
 * only the year and a validity check.
 */
package com.calranor.playground;

public class DateTime {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DateTime(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DateTime obj) {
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
        PlaygroundJNI.delete_DateTime(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DateTime(int year, short month, short day, short hour, short minute, short second) {
    // Month through second are passed as shorts, and nothing here checks their range.
    this(PlaygroundJNI.new_DateTime(year, month, day, hour, minute, second), true);
  }

  public int GetYear() {
    return PlaygroundJNI.DateTime_GetYear(swigCPtr, this);
  }

  /**
   * The validity answer comes from the native object, because the constructor itself never rejects
   * input.
   */
  public boolean IsValid() {
    return PlaygroundJNI.DateTime_IsValid(swigCPtr, this);
  }

}
