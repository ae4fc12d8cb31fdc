/*
 * Java mirror of a native error-code enumeration, in which each constant carries the integer the
 * native side uses. swigValue() converts a constant to that integer and swigToEnum() converts
 * back. A constant without an explicit number gets one more than the constant before it, through
 * the SwigNext counter.
 */
package com.calranor.playground;

public enum AccountInfoErrorCode {
  /**
   * Takes the counter's starting value 0, so it shares 0 with Unknown. swigToEnum(0) returns this
   * constant, because index 0 matches first.
   */
  AccountInfoErrorCode_Begin,
  Unknown(0),
  MissingParameter(1),
  InvalidParameter(2),
  Unauthorized(3),
  Forbidden(4),
  ApiDeprecated(5),
  CannotFulFillRequest(6),
  InternalServerError(100),
  EmailRequired(1001),
  EmailWrongFormat(1002),
  EmailNotAvailable(1003),
  PasswordRequired(1004),
  PasswordWrongFormat(1005),
  CountryRequired(1006),
  CountryWrongFormat(1007),
  DateOfBirthRequired(1008),
  DateOfBirthInvalid(1009),
  UsernameWrongFormat(1010),
  UsernameNotAvailable(1011),
  UsernameWithinPassword(1012),
  UseOfRestrictedWord(1013),
  FirstNameWrongFormat(1014),
  LastNameWrongFormat(1015),
  UserUnderAge(1016),
  LanguageWrongFormat(1017),
  PasswordTooWeak(1018),
  UserThrottled(1100),
  IPThrottled(1101),
  AccountIsUnconfirmed(1201),
  AccountIsDeactivated(1202),
  AccountIsBanned(1203),
  LatestLegalOptInsMustBeAccepted(1204),
  AccountIsAlreadyActivated(1205),
  LegalOptInsKeyRequired(1206),
  LegalOptInsKeyInvalid(1207),
  ProfileNotLinked(1208),
  SecurityCodeNeeded(1300),
  SecurityChallengeNeeded(1301),
  Success(9999),
  /**
   * Follows Success(9999), so its value is 10000.
   */
  AccountInfoErrorCode_End;

  public final int swigValue() {
    return swigValue;
  }

  public static AccountInfoErrorCode swigToEnum(int swigValue) {
    AccountInfoErrorCode[] swigValues = AccountInfoErrorCode.class.getEnumConstants();
    // The direct index check only hits when a value equals its position. For example, 1002 is out
    // of range and is scanned to EmailWrongFormat, and 1 misses at index 1 (Unknown, 0) and is
    // scanned to MissingParameter.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AccountInfoErrorCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AccountInfoErrorCode.class + " with value " + swigValue);
  }

  private AccountInfoErrorCode() {
    this.swigValue = SwigNext.next++;
  }

  private AccountInfoErrorCode(int swigValue) {
    this.swigValue = swigValue;
    // Moves the counter so the next implicit constant continues from this value.
    SwigNext.next = swigValue+1;
  }

  private AccountInfoErrorCode(AccountInfoErrorCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * A separate holder class, because enum constructors may not read the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
