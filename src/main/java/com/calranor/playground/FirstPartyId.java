/*
 * Holds first-party platform ids as single-bit int flags, so several ids fit in one int: for
 * example, kPSN | kXBL is 2 | 4 = 6. kNone is 0 and kInvalid sets all 32 bits, which is -1 as an
 * int. The static queries pass these ints to PlaygroundJNI. One IsSupported form takes an explicit
 * combination as well as the id.
 */
package com.calranor.playground;

public class FirstPartyId {
  public final static int kInvalid = 0xffffffff;
  public final static int kNone = 0;
  public final static int kFacebook = 1 << 0;
  public final static int kPSN = 1 << 1;
  public final static int kXBL = 1 << 2;
  public final static int kGameCenter = 1 << 3;
  public final static int kGoogleGame = 1 << 4;
  public final static int kUbiMobile = 1 << 5;
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FirstPartyId(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyId obj) {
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
        PlaygroundJNI.delete_FirstPartyId(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static int GetSupported() {
    return PlaygroundJNI.FirstPartyId_GetSupported();
  }

  public static boolean IsSupported(int supportedVector, int id) {
    return PlaygroundJNI.FirstPartyId_IsSupported__SWIG_0(supportedVector, id);
  }

  public static boolean IsSupported(int id) {
    return PlaygroundJNI.FirstPartyId_IsSupported__SWIG_1(id);
  }

  public static boolean CanBeRegistered(int id) {
    return PlaygroundJNI.FirstPartyId_CanBeRegistered(id);
  }

}
