/*
 * Wraps one native friend record held behind a raw pointer and forwards each getter, setter and
 * mutator to a PlaygroundJNI call that takes that pointer plus this object. The ownership flag set
 * at construction decides whether delete() frees the native record: the public constructors always
 * own theirs, while most object-returning getters hand back borrowed wrappers (flag false) that
 * depend on this friend staying alive. After delete() the pointer is zero, and later calls pass 0
 * to the native side.
 */
package com.calranor.playground;

public class Friend {
  /**
   * Native address of the wrapped record; 0 means none or already released.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native record itself.
   */
  protected boolean swigCMemOwn;
  
  protected Friend(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null argument becomes pointer 0, so native methods receive a null pointer rather than a Java
   * exception being thrown here.
   */
  protected static long getCPtr(Friend obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete() when the object is collected, so an owned record that was never explicitly
   * deleted is still freed, at a time the collector chooses.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Can be called more than once: the flag is cleared before the native free and the pointer is
   * zeroed, so a second call or a later finalize() does nothing. A borrowed wrapper only forgets
   * its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_Friend(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Friend() {
    this(PlaygroundJNI.new_Friend__SWIG_0(), true);
  }
  
  public Friend(Guid user_id, FriendsRelationship type) {
    // The enum travels as its int value; user_id is passed both as a pointer and as an object,
    // which keeps the Java wrapper reachable for the duration of the call.
    this(PlaygroundJNI.new_Friend__SWIG_1(Guid.getCPtr(user_id), user_id, type.swigValue()), true);
  }
  
  public Friend(Friend other_friend) {
    this(PlaygroundJNI.new_Friend__SWIG_2(Friend.getCPtr(other_friend), other_friend), true);
  }
  
  public String GetUplayUsername() {
    return PlaygroundJNI.Friend_GetUplayUsername(swigCPtr, this);
  }
  
  public UplayProfile GetUplayProfile() {
    // Borrowed view (false): deleting it leaves the profile inside this friend intact.
    return new UplayProfile(PlaygroundJNI.Friend_GetUplayProfile(swigCPtr, this), false);
  }
  
  public Guid GetUserId() {
    return new Guid(PlaygroundJNI.Friend_GetUserId(swigCPtr, this), false);
  }
  
  public DateRange GetElapsedTimeSinceLastGame() {
    // Owned wrapper (true), unlike the borrowed views: this value is freed when the returned
    // DateRange is deleted or collected.
    return new DateRange(PlaygroundJNI.Friend_GetElapsedTimeSinceLastGame(swigCPtr, this), true);
  }
  
  public String GetLastGamePlayed() {
    return PlaygroundJNI.Friend_GetLastGamePlayed(swigCPtr, this);
  }
  
  public ApplicationPlatformType.Enum GetLastGamePlayedPlatform() {
    // The native int is mapped back through swigToEnum, which throws IllegalArgumentException for
    // a value with no matching constant.
    return ApplicationPlatformType.Enum.swigToEnum(PlaygroundJNI.Friend_GetLastGamePlayedPlatform(swigCPtr, this));
  }
  
  public FriendsRelationship GetRelationshipType() {
    return FriendsRelationship.swigToEnum(PlaygroundJNI.Friend_GetRelationshipType(swigCPtr, this));
  }
  
  public boolean IsSameFriend(Friend a_friend) {
    return PlaygroundJNI.Friend_IsSameFriend(swigCPtr, this, Friend.getCPtr(a_friend), a_friend);
  }
  
  public boolean IsOnline() {
    return PlaygroundJNI.Friend_IsOnline(swigCPtr, this);
  }
  
  public boolean IsOnlineOnGame() {
    return PlaygroundJNI.Friend_IsOnlineOnGame(swigCPtr, this);
  }
  
  public int GetGroupId() {
    return PlaygroundJNI.Friend_GetGroupId(swigCPtr, this);
  }
  
  public FirstPartyFriendDataVector GetAllFirstPartyFriendData() {
    return new FirstPartyFriendDataVector(PlaygroundJNI.Friend_GetAllFirstPartyFriendData(swigCPtr, this), false);
  }
  
  public FirstPartyFriendData GetFirstPartyFriendData(int platform) {
    // A zero pointer means there is no data for that platform, so the method returns null and
    // callers must check for it.
    long cPtr = PlaygroundJNI.Friend_GetFirstPartyFriendData(swigCPtr, this, platform);
    return (cPtr == 0) ? null : new FirstPartyFriendData(cPtr, false);
  }
  
  public void AddFirstPartyFriendData(FirstPartyFriendData first_party_friend_data) {
    PlaygroundJNI.Friend_AddFirstPartyFriendData(swigCPtr, this, FirstPartyFriendData.getCPtr(first_party_friend_data), first_party_friend_data);
  }
  
  public void RemoveAllFirstPartyFriendData(int platforms) {
    PlaygroundJNI.Friend_RemoveAllFirstPartyFriendData__SWIG_0(swigCPtr, this, platforms);
  }
  
  public void RemoveAllFirstPartyFriendData() {
    PlaygroundJNI.Friend_RemoveAllFirstPartyFriendData__SWIG_1(swigCPtr, this);
  }
  
  public void AddRecentlyMetData(RecentlyMetData recently_met_data) {
    PlaygroundJNI.Friend_AddRecentlyMetData(swigCPtr, this, RecentlyMetData.getCPtr(recently_met_data), recently_met_data);
  }
  
  public RecentlyMetData GetRecentlyMetData(int platform) {
    long cPtr = PlaygroundJNI.Friend_GetRecentlyMetData(swigCPtr, this, platform);
    return (cPtr == 0) ? null : new RecentlyMetData(cPtr, false);
  }
  
  public RecentlyMetDataVector GetAllRecentlyMetData() {
    return new RecentlyMetDataVector(PlaygroundJNI.Friend_GetAllRecentlyMetData(swigCPtr, this), false);
  }
  
  public void RemoveAllRecentlyMetData() {
    PlaygroundJNI.Friend_RemoveAllRecentlyMetData(swigCPtr, this);
  }
  
  /**
   * The result borrows the stored entry and is not a separate copy the caller owns.
   */
  public ApplicationUsed AddApplicationUsed(ApplicationUsed application_used) {
    return new ApplicationUsed(PlaygroundJNI.Friend_AddApplicationUsed(swigCPtr, this, ApplicationUsed.getCPtr(application_used), application_used), false);
  }
  
  public ApplicationUsedVector GetApplicationsUsed() {
    return new ApplicationUsedVector(PlaygroundJNI.Friend_GetApplicationsUsed(swigCPtr, this), false);
  }
  
  public void SetUplayProfile(UplayProfile uplay_profile) {
    PlaygroundJNI.Friend_SetUplayProfile(swigCPtr, this, UplayProfile.getCPtr(uplay_profile), uplay_profile);
  }
  
  public void SetApplicationsUsed(ApplicationUsedVector applications_used) {
    PlaygroundJNI.Friend_SetApplicationsUsed(swigCPtr, this, ApplicationUsedVector.getCPtr(applications_used), applications_used);
  }
  
  public void SetRelationShipType(FriendsRelationship type) {
    PlaygroundJNI.Friend_SetRelationShipType(swigCPtr, this, type.swigValue());
  }
  
}
