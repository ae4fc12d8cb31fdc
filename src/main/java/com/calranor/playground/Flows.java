/*
 * Maps the single flow constant to and from the integer passed to native code. The no-argument
 * constructor reads a shared counter that starts at zero, so kAuthenticationFlow gets 0.
 */
package com.calranor.playground;

public enum Flows {
  kAuthenticationFlow;

  public final int swigValue() {
    return swigValue;
  }

  public static Flows swigToEnum(int swigValue) {
    Flows[] swigValues = Flows.class.getEnumConstants();
    // When the value is a valid index and the constant there carries the same number, it is
    // returned directly. Otherwise a linear scan looks for it, and an unmatched value such as 3
    // throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Flows swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Flows.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Flows() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Flows(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Flows(Flows swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
