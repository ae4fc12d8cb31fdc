/*
 * Maps two first-party environments to integers for PlaygroundJNI and back through swigToEnum. The
 * shared counter numbers Dev as 0 and Prod as 1.
 */
package com.calranor.playground;

public enum FirstPartyEnvironment {
  Dev,
  Prod;

  public final int swigValue() {
    return swigValue;
  }

  public static FirstPartyEnvironment swigToEnum(int swigValue) {
    FirstPartyEnvironment[] swigValues = FirstPartyEnvironment.class.getEnumConstants();
    // Positions and values coincide here, so every known value takes this fast path. Any other
    // value, such as 2 or -1, falls through the loop and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FirstPartyEnvironment swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FirstPartyEnvironment.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FirstPartyEnvironment() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FirstPartyEnvironment(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FirstPartyEnvironment(FirstPartyEnvironment swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
