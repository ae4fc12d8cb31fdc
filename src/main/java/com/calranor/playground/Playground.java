/*
 * Static helpers backed by native calls. One turns a profile account-type string into an
 * AccountType by passing the native integer through swigToEnum. The others read two native integer
 * constants.
 */
package com.calranor.playground;

public class Playground implements PlaygroundConstants {
  public static AccountType FromProfileString(String accountTypeString) {
    return AccountType.swigToEnum(PlaygroundJNI.FromProfileString(accountTypeString));
  }

  public static int getEmptyStateId() {
    return PlaygroundJNI.EmptyStateId_get();
  }

  public static int getInvalidDisplayEventId() {
    return PlaygroundJNI.InvalidDisplayEventId_get();
  }

}
