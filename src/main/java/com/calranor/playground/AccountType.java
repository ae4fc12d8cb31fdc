/*
 * Java mirror of a native account-type enumeration. No constant has an explicit number, so the
 * SwigNext counter numbers them 0 to 7 in declaration order, from kInvalid 0 to kGoogleGame 7.
 * swigToEnum therefore finds each of them by direct index, and any other value throws
 * IllegalArgumentException.
 */
package com.calranor.playground;

public enum AccountType {
  kInvalid,
  kUplay,
  kFacebook,
  kPSN,
  kUbiMobile,
  kXBL,
  kGameCenter,
  kGoogleGame;

  public final int swigValue() {
    return swigValue;
  }

  public static AccountType swigToEnum(int swigValue) {
    AccountType[] swigValues = AccountType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AccountType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AccountType.class + " with value " + swigValue);
  }

  private AccountType() {
    this.swigValue = SwigNext.next++;
  }

  private AccountType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private AccountType(AccountType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
