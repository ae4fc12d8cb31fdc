/*
 * A key-value store over a native object, which a Java subclass can stand behind through
 * director_connect in the constructor. Insert, Update, Remove and RemoveAll return the boolean
 * reported by native code. Find returns nothing and writes its result into a SecureInfo supplied
 * by the caller. Ownership moves between sides through swigReleaseOwnership and swigTakeOwnership.
 */
package com.calranor.playground;

public class SecureInfoManagerInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SecureInfoManagerInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SecureInfoManagerInterface obj) {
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
        PlaygroundJNI.delete_SecureInfoManagerInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the address and leaves the native object
    // alone.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Native code is told about the change, so the local flag and the native side agree.
    PlaygroundJNI.SecureInfoManagerInterface_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.SecureInfoManagerInterface_change_ownership(this, swigCPtr, true);
  }

  public SecureInfoManagerInterface() {
    this(PlaygroundJNI.new_SecureInfoManagerInterface(), true);
    // This runs after this(...), because it needs the address and ownership flag that call stored.
    PlaygroundJNI.SecureInfoManagerInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void Init() {
    PlaygroundJNI.SecureInfoManagerInterface_Init(swigCPtr, this);
  }

  public void Uninit() {
    PlaygroundJNI.SecureInfoManagerInterface_Uninit(swigCPtr, this);
  }

  public boolean Insert(String key, String value) {
    return PlaygroundJNI.SecureInfoManagerInterface_Insert(swigCPtr, this, key, value);
  }

  public boolean Update(String key, String value) {
    return PlaygroundJNI.SecureInfoManagerInterface_Update(swigCPtr, this, key, value);
  }

  public boolean Remove(String key) {
    return PlaygroundJNI.SecureInfoManagerInterface_Remove(swigCPtr, this, key);
  }

  public boolean RemoveAll(String keyStart) {
    return PlaygroundJNI.SecureInfoManagerInterface_RemoveAll(swigCPtr, this, keyStart);
  }

  public void Find(String key, SecureInfo outValue) {
    // The caller must provide outValue; it is sent as its address and as the object, and a null is
    // sent as address 0.
    PlaygroundJNI.SecureInfoManagerInterface_Find(swigCPtr, this, key, SecureInfo.getCPtr(outValue), outValue);
  }

}
