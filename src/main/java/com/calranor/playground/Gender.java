/*
 * Maps three gender constants to the integers used by native code. The no-argument constructor
 * numbers them from a shared counter in declaration order, so kUnset is 0, kMale 1 and kFemale 2.
 */
package com.calranor.playground;

public enum Gender {
  kUnset,
  kMale,
  kFemale;

  public final int swigValue() {
    return swigValue;
  }

  public static Gender swigToEnum(int swigValue) {
    Gender[] swigValues = Gender.class.getEnumConstants();
    // For example, 2 is in range and kFemale carries 2, so it is returned by index. A value like
    // -1 fails the check, the scan finds nothing, and it throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Gender swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Gender.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Gender() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private Gender(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private Gender(Gender swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because Java forbids enum constructors from reading the
   * enum's own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
