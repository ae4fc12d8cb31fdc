/*
 * Lists feature switches between the markers FeatureSwitchId_Begin and FeatureSwitchId_End, and
 * converts them to and from the integers used by PlaygroundJNI. Each constant without an argument
 * takes the shared counter and then bumps it. ApplicationUsed(0) resets the counter to 1, so
 * ApplicationMetadata is 1, WebSocketClient is 48 and FeatureSwitchId_End is 49.
 */
package com.calranor.playground;

public enum FeatureSwitchId {
  FeatureSwitchId_Begin,
  ApplicationUsed(0),
  ApplicationMetadata,
  ClubActions,
  ClubApplication,
  ClubBadges,
  ClubChallenges,
  ClubConditions,
  ClubDynamicPanel,
  ClubFriends,
  ClubRewards,
  ClubUnits,
  ClubXps,
  CreateSession,
  EntitiesProfile,
  EntitiesSpace,
  Event,
  ExtendSession,
  FixAccountIssues,
  FriendsLookup,
  FriendsRequest,
  GetUserOnLogin,
  HttpClient,
  LeaderboardMe,
  LeaderboardProfiles,
  LeaderboardSpaces,
  MobileExtensionProfilesExternal,
  MobileExtensionUsersManagement,
  News,
  NotificationRequestConnections,
  NotificationSend,
  NotificationSendBatch,
  NotificationSendNoBroker,
  NotificationWebsocket,
  Populations,
  PopulationsAutomaticFetch,
  PopulationsSendInPlayerStart,
  PrimaryStore,
  PrimaryStoreAutomaticFetch,
  PrimaryStoreSendEvent,
  Profiles,
  SecondaryStore,
  SecondaryStoreSyncIfUpdate,
  SecondaryStoreTransactions,
  Socialfeed,
  Stats,
  Users,
  UsersCreateAndLink,
  UsersLegalOptins,
  WebSocketClient,
  FeatureSwitchId_End;

  public final int swigValue() {
    return swigValue;
  }

  public static FeatureSwitchId swigToEnum(int swigValue) {
    FeatureSwitchId[] swigValues = FeatureSwitchId.class.getEnumConstants();
    // The fast path assumes that a value equals its position, which stops holding from
    // ApplicationUsed on, because positions run one ahead of values. For example, swigToEnum(1)
    // finds ApplicationUsed (value 0) at index 1, so the loop below returns ApplicationMetadata.
    // swigToEnum(0) returns FeatureSwitchId_Begin and never ApplicationUsed, since both have value
    // 0.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (FeatureSwitchId swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FeatureSwitchId.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private FeatureSwitchId() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private FeatureSwitchId(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private FeatureSwitchId(FeatureSwitchId swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
