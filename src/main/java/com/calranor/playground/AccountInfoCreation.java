/*
 * Holds the account-creation form fields in a native object and exposes each one as a get and set
 * pair that goes straight through JNI. An instance made with the public constructor owns its
 * native object, and delete, called directly or from finalize, frees it once and zeroes the
 * pointer so later calls pass 0.
 */
package com.calranor.playground;

public class AccountInfoCreation {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AccountInfoCreation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountInfoCreation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero pointer means the object was already deleted, so calling delete again does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_AccountInfoCreation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccountInfoCreation() {
    this(PlaygroundJNI.new_AccountInfoCreation(), true);
  }

  public void CopyFrom(AccountInfoCreation other) {
    // Copies the field values of other into this native object, and a null other is passed as
    // pointer 0.
    PlaygroundJNI.AccountInfoCreation_CopyFrom(swigCPtr, this, AccountInfoCreation.getCPtr(other), other);
  }

  public void setEmail(String value) {
    PlaygroundJNI.AccountInfoCreation_email_set(swigCPtr, this, value);
  }

  public String getEmail() {
    return PlaygroundJNI.AccountInfoCreation_email_get(swigCPtr, this);
  }

  public void setPassword(String value) {
    PlaygroundJNI.AccountInfoCreation_password_set(swigCPtr, this, value);
  }

  public String getPassword() {
    return PlaygroundJNI.AccountInfoCreation_password_get(swigCPtr, this);
  }

  public void setDateOfBirth(DateTime value) {
    PlaygroundJNI.AccountInfoCreation_dateOfBirth_set(swigCPtr, this, DateTime.getCPtr(value), value);
  }

  public DateTime getDateOfBirth() {
    long cPtr = PlaygroundJNI.AccountInfoCreation_dateOfBirth_get(swigCPtr, this);
    // The returned DateTime does not own its native object, so deleting or finalizing it never
    // frees the date stored here, and a 0 pointer becomes null.
    return (cPtr == 0) ? null : new DateTime(cPtr, false);
  }

  public void setNameOnPlatform(String value) {
    PlaygroundJNI.AccountInfoCreation_nameOnPlatform_set(swigCPtr, this, value);
  }

  public String getNameOnPlatform() {
    return PlaygroundJNI.AccountInfoCreation_nameOnPlatform_get(swigCPtr, this);
  }

  public void setArePoliciesAccepted(boolean value) {
    PlaygroundJNI.AccountInfoCreation_arePoliciesAccepted_set(swigCPtr, this, value);
  }

  public boolean getArePoliciesAccepted() {
    return PlaygroundJNI.AccountInfoCreation_arePoliciesAccepted_get(swigCPtr, this);
  }

}
