/*
 * Maps three HTTP request kinds to integers for exchange with PlaygroundJNI. swigValue() gives a
 * constant's number, and swigToEnum turns a number back into its constant. No constant names a
 * value, so numbering comes from a shared counter: kPost is 0, kGet is 1 and kDelete is 2.
 */
package com.calranor.playground;

public enum FacebookHttpType {
  kPost,
  kGet,
  kDelete;

  public final int swigValue() {
    return swigValue;
  }

  public static FacebookHttpType swigToEnum(int swigValue) {
    FacebookHttpType[] swigValues = FacebookHttpType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FacebookHttpType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FacebookHttpType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FacebookHttpType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FacebookHttpType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FacebookHttpType(FacebookHttpType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
