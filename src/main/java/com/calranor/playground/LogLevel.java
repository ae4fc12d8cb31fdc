/*
 * Maps five log levels to native integers, numbered from 0 in declaration order: kDebug 0, kInfo
 * 1, kWarning 2, kError 3 and kNone 4. swigToEnum converts a native integer back into the
 * constant.
 */
package com.calranor.playground;

public enum LogLevel {
  kDebug,
  kInfo,
  kWarning,
  kError,
  kNone;

  public final int swigValue() {
    return swigValue;
  }

  public static LogLevel swigToEnum(int swigValue) {
    LogLevel[] swigValues = LogLevel.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LogLevel() {
    // Post-increment: this constant takes the current counter, and the next constant gets one
    // more.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LogLevel(int swigValue) {
    // An explicit number also moves the counter to that number plus one, so later constants
    // continue after it. The constants here use the no-argument form.
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LogLevel(LogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
