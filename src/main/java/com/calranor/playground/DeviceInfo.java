/*
 * Wraps a native device description that Java can only write to, by setting the timezone ID and
 * the bundle version.
 */
package com.calranor.playground;

/**
 * Filled by the DeviceInfoManagerInterface director for the SDK.
 */
public class DeviceInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Only a protected constructor exists, so Java code receives DeviceInfo objects from the native
   * side rather than creating them.
   */
  protected DeviceInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceInfo obj) {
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
        PlaygroundJNI.delete_DeviceInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setTimezoneID(String value) {
    PlaygroundJNI.DeviceInfo_timezoneID_set(swigCPtr, this, value);
  }

  public void setBundleVersion(String value) {
    PlaygroundJNI.DeviceInfo_bundleVersion_set(swigCPtr, this, value);
  }

}
