/*
 * Wraps an asynchronous friends request that extends AsyncMethodBaseUsersProfiles and can carry a
 * profile id, read and written through m_profileId. It keeps its own handle while the parent
 * receives the upcast one. DynamicCast recovers this type from an AsyncMethodInterface.
 */
package com.calranor.playground;

public class FirstPartyGetFriends extends AsyncMethodBaseUsersProfiles {
  private long swigCPtr;

  protected FirstPartyGetFriends(long cPtr, boolean cMemoryOwn) {
    // The parent receives the upcast handle for the same object, while this class keeps the
    // original for its own calls.
    super(PlaygroundJNI.FirstPartyGetFriends_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FirstPartyGetFriends obj) {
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
        PlaygroundJNI.delete_FirstPartyGetFriends(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The parent's delete always runs afterwards so its handle is cleared too. By then the
    // inherited ownership flag has already been set to false.
    super.delete();
  }

  public FirstPartyGetFriends() {
    this(PlaygroundJNI.new_FirstPartyGetFriends__SWIG_0(), true);
  }

  public String GetName() {
    return PlaygroundJNI.FirstPartyGetFriends_GetName(swigCPtr, this);
  }

  public static boolean IsSameType(AsyncMethodInterface asyncCall) {
    return PlaygroundJNI.FirstPartyGetFriends_IsSameType(AsyncMethodInterface.getCPtr(asyncCall), asyncCall);
  }

  public static FirstPartyGetFriends DynamicCast(AsyncMethodInterface asyncCall) {
    long cPtr = PlaygroundJNI.FirstPartyGetFriends_DynamicCast(AsyncMethodInterface.getCPtr(asyncCall), asyncCall);
    // Handle 0 means the call is not of this type and yields null. Otherwise the new wrapper does
    // not own the object.
    return (cPtr == 0) ? null : new FirstPartyGetFriends(cPtr, false);
  }

  public FirstPartyGetFriends(String profileId) {
    this(PlaygroundJNI.new_FirstPartyGetFriends__SWIG_1(profileId), true);
  }

  public void setM_profileId(String value) {
    PlaygroundJNI.FirstPartyGetFriends_m_profileId_set(swigCPtr, this, value);
  }

  public String getM_profileId() {
    return PlaygroundJNI.FirstPartyGetFriends_m_profileId_get(swigCPtr, this);
  }

}
