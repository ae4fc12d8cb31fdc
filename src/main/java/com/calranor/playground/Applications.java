/*
 * Java view of a native application record. Each get/set pair reads or writes one field of the
 * native object through PlaygroundJNI. The Guid getters wrap the returned pointer without
 * ownership, so deleting those wrappers frees nothing. The platform type crosses as an int and is
 * converted with swigToEnum.
 */
package com.calranor.playground;

public class Applications {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Applications(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(Applications obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_Applications(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setId(Guid value) {
    // A null Guid passes pointer 0 to native code.
    PlaygroundJNI.Applications_id_set(swigCPtr, this, Guid.getCPtr(value), value);
  }

  public Guid getId() {
    long cPtr = PlaygroundJNI.Applications_id_get(swigCPtr, this);
    // A zero pointer from native code becomes null rather than an empty wrapper.
    return (cPtr == 0) ? null : new Guid(cPtr, false);
  }

  public void setName(String value) {
    PlaygroundJNI.Applications_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return PlaygroundJNI.Applications_name_get(swigCPtr, this);
  }

  public void setSpaceId(Guid value) {
    PlaygroundJNI.Applications_spaceId_set(swigCPtr, this, Guid.getCPtr(value), value);
  }

  public Guid getSpaceId() {
    long cPtr = PlaygroundJNI.Applications_spaceId_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Guid(cPtr, false);
  }

  public void setDisplayName(String value) {
    PlaygroundJNI.Applications_displayName_set(swigCPtr, this, value);
  }

  public String getDisplayName() {
    return PlaygroundJNI.Applications_displayName_get(swigCPtr, this);
  }

  public void setM_boxArtUrl(String value) {
    PlaygroundJNI.Applications_m_boxArtUrl_set(swigCPtr, this, value);
  }

  public String getM_boxArtUrl() {
    return PlaygroundJNI.Applications_m_boxArtUrl_get(swigCPtr, this);
  }

  public void setPlatformType(ApplicationPlatformType.Enum value) {
    // A null value throws NullPointerException before native code is reached.
    PlaygroundJNI.Applications_platformType_set(swigCPtr, this, value.swigValue());
  }

  public ApplicationPlatformType.Enum getPlatformType() {
    // An int the enum does not define makes swigToEnum throw IllegalArgumentException.
    return ApplicationPlatformType.Enum.swigToEnum(PlaygroundJNI.Applications_platformType_get(swigCPtr, this));
  }

  /**
   * Creates a new native record, which this wrapper owns and frees in delete().
   */
  public Applications() {
    this(PlaygroundJNI.new_Applications(), true);
  }

  public boolean IsGame() {
    return PlaygroundJNI.Applications_IsGame(swigCPtr, this);
  }

  public void ClearPersistentStorage() {
    PlaygroundJNI.Applications_ClearPersistentStorage(swigCPtr, this);
  }

}
