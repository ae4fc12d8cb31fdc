/*
 * Java wrapper for a native platform type. Its work is done by two static lookups keyed by the
 * integer value of the nested Enum, which mirrors the native numbering. Instances only hold and
 * free a native pointer.
 */
package com.calranor.playground;

@SuppressWarnings("javadoc")
public class ApplicationPlatformType {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ApplicationPlatformType(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(ApplicationPlatformType obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_ApplicationPlatformType(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static String GetFriendlyName(Enum foo) {
    // Only the integer crosses to native code. A null argument throws NullPointerException in Java
    // before the call.
    return PlaygroundJNI.ApplicationPlatformType_GetFriendlyName(foo.swigValue());
  }

  public static boolean MatchesAccountType(Enum foo, AccountType account_type) {
    // Both enums are reduced to their integer values before the native comparison.
    return PlaygroundJNI.ApplicationPlatformType_MatchesAccountType(foo.swigValue(), account_type.swigValue());
  }

  public ApplicationPlatformType() {
    this(PlaygroundJNI.new_ApplicationPlatformType(), true);
  }

@SuppressWarnings("javadoc")
public enum Enum {
    /**
     * kInvalid is set to -1, so the counter gives kPC 0 and numbers the rest through kWEB at 13.
     */
    kInvalid(-1),
    kPC,
    kWII,
    kPS3,
    k360,
    kIPHONE,
    kMAC,
    kFACEBOOK,
    kIPAD,
    kWIIU,
    kANDROID,
    kDURANGO,
    kORBIS,
    kIOS,
    kWEB;

    public final int swigValue() {
      return swigValue;
    }

    public static Enum swigToEnum(int swigValue) {
      Enum[] swigValues = Enum.class.getEnumConstants();
      // Every value here sits one below its index (kPC is 0 at index 1), so the direct check never
      // matches. Every lookup scans, for example 13 to kWEB and -1 to kInvalid.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Enum swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Enum.class + " with value " + swigValue);
    }

    private Enum() {
      this.swigValue = SwigNext.next++;
    }

    private Enum(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private Enum(Enum swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * Counter used by the implicit constructor. It is reset by each explicitly numbered constant.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
