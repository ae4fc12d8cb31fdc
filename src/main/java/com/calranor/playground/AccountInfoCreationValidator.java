/*
 * Java handle to a native account-creation validator reached through PlaygroundJNI. The static
 * Validate methods pass their arguments to native code and wrap each returned native pointer in an
 * owning AccountInfoError or AccountInfoErrorVector. An instance only holds a native pointer and
 * frees it in delete().
 */
package com.calranor.playground;

public class AccountInfoCreationValidator {
  /**
   * Native address of the wrapped object. A value of 0 means there is no object or it has been
   * freed.
   */
  private long swigCPtr;
  /**
   * When true, delete() frees the native object. When false, it only drops the pointer.
   */
  protected boolean swigCMemOwn;

  protected AccountInfoCreationValidator(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to pointer 0.
   */
  protected static long getCPtr(AccountInfoCreationValidator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native delete and then zeroes the pointer. Repeated calls,
   * including a finalize after an explicit delete, therefore free the native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_AccountInfoCreationValidator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static AccountInfoErrorVector ValidateAccountInfoCreation(AccountInfoCreation accountInfo) {
    // Passes the Java object along with its pointer. The result wrapper is created with ownership,
    // so deleting it frees the native vector.
    return new AccountInfoErrorVector(PlaygroundJNI.AccountInfoCreationValidator_ValidateAccountInfoCreation(AccountInfoCreation.getCPtr(accountInfo), accountInfo), true);
  }

  public static AccountInfoErrorVector ValidateMandatoryFields(AccountInfoCreation accountInfo) {
    return new AccountInfoErrorVector(PlaygroundJNI.AccountInfoCreationValidator_ValidateMandatoryFields(AccountInfoCreation.getCPtr(accountInfo), accountInfo), true);
  }

  public static AccountInfoError ValidatePassword(String password) {
    return new AccountInfoError(PlaygroundJNI.AccountInfoCreationValidator_ValidatePassword(password), true);
  }

  /**
   * The two ValidateEmail overloads go to separate native entry points, and the one-argument form
   * leaves the abort choice to native code.
   */
  public static AccountInfoError ValidateEmail(String email, boolean abort_on_first_error) {
    return new AccountInfoError(PlaygroundJNI.AccountInfoCreationValidator_ValidateEmail__SWIG_0(email, abort_on_first_error), true);
  }

  public static AccountInfoError ValidateEmail(String email) {
    return new AccountInfoError(PlaygroundJNI.AccountInfoCreationValidator_ValidateEmail__SWIG_1(email), true);
  }

  public static AccountInfoError ValidateDateOfBirth(AccountInfoCreation accountInfo) {
    return new AccountInfoError(PlaygroundJNI.AccountInfoCreationValidator_ValidateDateOfBirth(AccountInfoCreation.getCPtr(accountInfo), accountInfo), true);
  }

  public static AccountInfoError ValidateAge(String date_of_birth) {
    return new AccountInfoError(PlaygroundJNI.AccountInfoCreationValidator_ValidateAge(date_of_birth), true);
  }

  /**
   * Static call, so the required age goes to native code without any validator instance.
   */
  public static void setAgeRequired(long age_required) {
    PlaygroundJNI.AccountInfoCreationValidator_setAgeRequired(age_required);
  }

  public AccountInfoCreationValidator() {
    this(PlaygroundJNI.new_AccountInfoCreationValidator(), true);
  }

}
