/*
 * Java mirror of native error codes, numbered from a shared counter so the five constants get 0
 * through 4 in declaration order.
 */
package com.calranor.playground;

public enum ErrorCode {
  PG_UNKNOWN_ERROR,
  PG_NETWORK_REQUIRED,
  PG_INVALID_CREDENTIALS,
  PG_NOT_AUTHENTICATED,
  PG_ACCOUNT_INFO_ERROR;

  public final int swigValue() {
    return swigValue;
  }

  public static ErrorCode swigToEnum(int swigValue) {
    ErrorCode[] swigValues = ErrorCode.class.getEnumConstants();
    // For example, 3 indexes straight to PG_NOT_AUTHENTICATED, while a negative value goes to the
    // scan and then throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ErrorCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ErrorCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ErrorCode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ErrorCode(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value resets the counter, so any later constant declared without a value
    // continues at that value plus one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ErrorCode(ErrorCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
