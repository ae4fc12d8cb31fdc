/*
 * Maps native environment values to Java constants, and the no-argument constructor gives
 * kUnknown, kDev and kProd the values 0, 1 and 2 from a counter.
 */
package com.calranor.playground;

public enum Environment {
  kUnknown,
  kDev,
  kProd;

  public final int swigValue() {
    return swigValue;
  }

  public static Environment swigToEnum(int swigValue) {
    Environment[] swigValues = Environment.class.getEnumConstants();
    // When the value equals its own index, as with 1 giving kDev, this fast path returns at once.
    // Otherwise a linear scan runs, and an unmatched value such as 5 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Environment swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Environment.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Environment() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Environment(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Environment(Environment swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
