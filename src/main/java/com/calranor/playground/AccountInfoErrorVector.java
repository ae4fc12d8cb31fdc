/*
 * Read-only wrapper over a native list of AccountInfoError items that offers only a size and
 * indexed access.
 */
package com.calranor.playground;

public class AccountInfoErrorVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AccountInfoErrorVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountInfoErrorVector obj) {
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
        PlaygroundJNI.delete_AccountInfoErrorVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long size() {
    return PlaygroundJNI.AccountInfoErrorVector_size(swigCPtr, this);
  }

  public AccountInfoError get(int i) {
    // The index goes to native code with no bounds check on the Java side, and each call builds a
    // new non-owning wrapper, so the element is never freed through it.
    return new AccountInfoError(PlaygroundJNI.AccountInfoErrorVector_get(swigCPtr, this, i), false);
  }

}
