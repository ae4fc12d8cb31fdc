/*
 * Wraps a native callback object and, through the no-arg constructor, links it to this Java
 * instance so native code can reach the Java side of the two boolean callbacks. It also exposes
 * the profileId and allowLoginInFlow fields through native getters and setters. Ownership can move
 * between the Java and native sides with the release and take methods, which update both the local
 * flag and the native record.
 */
package com.calranor.playground;

public class FriendsFlowExternalCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected FriendsFlowExternalCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(FriendsFlowExternalCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FriendsFlowExternalCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Clearing ownership first makes delete() only zero the pointer without freeing the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * After this, neither delete() nor finalize() frees the native object; the native side is told
   * about the change through change_ownership.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PlaygroundJNI.FriendsFlowExternalCallback_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.FriendsFlowExternalCallback_change_ownership(this, swigCPtr, true);
  }
  
  public boolean ShowUplayFriendProfile() {
    return PlaygroundJNI.FriendsFlowExternalCallback_ShowUplayFriendProfile(swigCPtr, this);
  }
  
  public boolean OnBackButtonPressed() {
    return PlaygroundJNI.FriendsFlowExternalCallback_OnBackButtonPressed(swigCPtr, this);
  }
  
  public void setProfileId(String value) {
    PlaygroundJNI.FriendsFlowExternalCallback_profileId_set(swigCPtr, this, value);
  }
  
  public String getProfileId() {
    return PlaygroundJNI.FriendsFlowExternalCallback_profileId_get(swigCPtr, this);
  }
  
  public void setAllowLoginInFlow(boolean value) {
    PlaygroundJNI.FriendsFlowExternalCallback_allowLoginInFlow_set(swigCPtr, this, value);
  }
  
  public boolean getAllowLoginInFlow() {
    return PlaygroundJNI.FriendsFlowExternalCallback_allowLoginInFlow_get(swigCPtr, this);
  }
  
  public FriendsFlowExternalCallback() {
    this(PlaygroundJNI.new_FriendsFlowExternalCallback(), true);
    // Must follow this(...) so that swigCPtr and swigCMemOwn are already set; it passes the
    // current ownership (true) when linking.
    PlaygroundJNI.FriendsFlowExternalCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
