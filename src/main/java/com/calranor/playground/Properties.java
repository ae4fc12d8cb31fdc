/*
 * Native key-value store of typed properties: the public constructor makes an owned empty store,
 * AddBool and AddInt put values under a string key, and GetBool, GetInt and GetString read them
 * back; no method here adds a string.
 */
package com.calranor.playground;

public class Properties {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Properties(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Properties obj) {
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
        PlaygroundJNI.delete_Properties(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Properties() {
    this(PlaygroundJNI.new_Properties(), true);
  }

  public boolean GetBool(String key) {
    return PlaygroundJNI.Properties_GetBool(swigCPtr, this, key);
  }

  public int GetInt(String key) {
    return PlaygroundJNI.Properties_GetInt(swigCPtr, this, key);
  }

  public String GetString(String key) {
    return PlaygroundJNI.Properties_GetString(swigCPtr, this, key);
  }

  /**
   * Each Add and Get goes straight to the native store; nothing is cached on the Java side.
   */
  public void AddBool(String key, boolean value) {
    PlaygroundJNI.Properties_AddBool(swigCPtr, this, key, value);
  }

  public void AddInt(String key, int value) {
    PlaygroundJNI.Properties_AddInt(swigCPtr, this, key, value);
  }

}
