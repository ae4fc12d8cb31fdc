/*
 * Lists the display events exchanged with native code as plain ints. Values count up from 32:
 * kOnFriendsMenu is 32, kOnRefresh is 51 and kFriendsDisplayEventCount is 58. swigValue() gives
 * the int for native calls, and swigToEnum maps an int back or throws.
 */
package com.calranor.playground;

public enum FriendsDisplayEventType {
  kOnFriendsMenu(32),
  kOnFriendsSearch,
  kOnFriendRequestsReceived,
  kOnFriendRequestsSent,
  kOnFriendCard,
  kOnFriendProfile,
  kOnFriendsClosed,
  kOnAcceptFriendRequests,
  kOnDeclineFriendRequests,
  kOnInviteFriendRequests,
  kOnCanceledFriendRequests,
  kOnFriendAccepted,
  kOnFriendDeclined,
  kOnFriendCanceled,
  kOnFriendInvited,
  kOnFriendActionFailed,
  kOnFriendsError,
  kOnShow,
  kOnHide,
  kOnRefresh,
  kOnRefreshCache,
  kOnAllFriends,
  kOnSuggestionsFriends,
  kOnImportFirstPartyFriends,
  kOnGetFriends,
  kOnAddMoreFriends,
  kFriendsDisplayEventCount;

  public final int swigValue() {
    return swigValue;
  }

  public static FriendsDisplayEventType swigToEnum(int swigValue) {
    FriendsDisplayEventType[] swigValues = FriendsDisplayEventType.class.getEnumConstants();
    // The index shortcut only works when values equal positions; with 27 constants starting at 32
    // it never matches, so every lookup falls through to the scan, e.g. 51 scans to kOnRefresh.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FriendsDisplayEventType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached for negative or unknown values such as 0 or 59.
    throw new IllegalArgumentException("No enum " + FriendsDisplayEventType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FriendsDisplayEventType() {
    // The counter lives in a nested class because an enum constructor may not read the enum's own
    // non-constant static fields.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FriendsDisplayEventType(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value resets the counter, so the constants after it continue from value+1.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FriendsDisplayEventType(FriendsDisplayEventType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
