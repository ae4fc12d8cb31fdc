/*
 * Wraps an error record for a user flow. It holds title and description localization keys, a
 * message, suggestions, the affected Field, a display type, an ErrorCode, a first-party key and
 * two flags, each read and written through PlaygroundJNI getter and setter pairs. Constructors
 * build it empty, from localization keys with an optional display type, or from an
 * AccountInfoError or ErrorDetails. Enum fields cross as integers: setters send swigValue(), and
 * getters rebuild the constant with swigToEnum, which throws IllegalArgumentException for an
 * unknown number.
 */
package com.calranor.playground;

public class FlowError {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FlowError(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so a missing FlowError is passed as handle 0.
   */
  protected static long getCPtr(FlowError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and the finalizer cannot both free the object.
   * Clearing swigCMemOwn before the free, and swigCPtr after it, turns any later delete or
   * finalize into a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_FlowError(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FlowError() {
    this(PlaygroundJNI.new_FlowError__SWIG_0(), true);
  }

  public FlowError(String descriptionLocalizationKey, String titleLocalizationKey, ErrorDisplayType displayType) {
    // displayType.swigValue() is read before the call, so a null displayType throws
    // NullPointerException and no object is created.
    this(PlaygroundJNI.new_FlowError__SWIG_1(descriptionLocalizationKey, titleLocalizationKey, displayType.swigValue()), true);
  }

  public FlowError(String descriptionLocalizationKey, String titleLocalizationKey) {
    this(PlaygroundJNI.new_FlowError__SWIG_2(descriptionLocalizationKey, titleLocalizationKey), true);
  }

  public FlowError(String descriptionLocalizationKey) {
    this(PlaygroundJNI.new_FlowError__SWIG_3(descriptionLocalizationKey), true);
  }

  public FlowError(AccountInfoError accountError) {
    // getCPtr turns a null accountError into handle 0.
    this(PlaygroundJNI.new_FlowError__SWIG_4(AccountInfoError.getCPtr(accountError), accountError), true);
  }

  public FlowError(ErrorDetails errorDetails) {
    this(PlaygroundJNI.new_FlowError__SWIG_5(ErrorDetails.getCPtr(errorDetails), errorDetails), true);
  }

  public void setDescriptionLocalizationKey(String value) {
    PlaygroundJNI.FlowError_descriptionLocalizationKey_set(swigCPtr, this, value);
  }

  public String getDescriptionLocalizationKey() {
    return PlaygroundJNI.FlowError_descriptionLocalizationKey_get(swigCPtr, this);
  }

  public void setTitleLocalizationKey(String value) {
    PlaygroundJNI.FlowError_titleLocalizationKey_set(swigCPtr, this, value);
  }

  public String getTitleLocalizationKey() {
    return PlaygroundJNI.FlowError_titleLocalizationKey_get(swigCPtr, this);
  }

  public void setField(FlowError.Field value) {
    // A null value throws NullPointerException here, before the stored field changes.
    PlaygroundJNI.FlowError_field_set(swigCPtr, this, value.swigValue());
  }

  public FlowError.Field getField() {
    // Throws IllegalArgumentException if the stored number matches no Field. For example, 9 is
    // past kOther, which is 8.
    return FlowError.Field.swigToEnum(PlaygroundJNI.FlowError_field_get(swigCPtr, this));
  }

  public void setMessage(String value) {
    PlaygroundJNI.FlowError_message_set(swigCPtr, this, value);
  }

  public String getMessage() {
    return PlaygroundJNI.FlowError_message_get(swigCPtr, this);
  }

  public void setSuggestions(String value) {
    PlaygroundJNI.FlowError_suggestions_set(swigCPtr, this, value);
  }

  public String getSuggestions() {
    return PlaygroundJNI.FlowError_suggestions_get(swigCPtr, this);
  }

  public void setFlowNeedsErrorConfirmed(boolean value) {
    PlaygroundJNI.FlowError_flowNeedsErrorConfirmed_set(swigCPtr, this, value);
  }

  public boolean getFlowNeedsErrorConfirmed() {
    return PlaygroundJNI.FlowError_flowNeedsErrorConfirmed_get(swigCPtr, this);
  }

  public void setDataNeedsRefresh(boolean value) {
    PlaygroundJNI.FlowError_dataNeedsRefresh_set(swigCPtr, this, value);
  }

  public boolean getDataNeedsRefresh() {
    return PlaygroundJNI.FlowError_dataNeedsRefresh_get(swigCPtr, this);
  }

  public void setFirstPartyKey(String value) {
    PlaygroundJNI.FlowError_firstPartyKey_set(swigCPtr, this, value);
  }

  public String getFirstPartyKey() {
    return PlaygroundJNI.FlowError_firstPartyKey_get(swigCPtr, this);
  }

  public void setDisplayType(FlowError.ErrorDisplayType value) {
    PlaygroundJNI.FlowError_displayType_set(swigCPtr, this, value.swigValue());
  }

  public FlowError.ErrorDisplayType getDisplayType() {
    return FlowError.ErrorDisplayType.swigToEnum(PlaygroundJNI.FlowError_displayType_get(swigCPtr, this));
  }

  public void setCode(ErrorCode value) {
    PlaygroundJNI.FlowError_code_set(swigCPtr, this, value.swigValue());
  }

  public ErrorCode getCode() {
    return ErrorCode.swigToEnum(PlaygroundJNI.FlowError_code_get(swigCPtr, this));
  }

  /**
   * The shared counter numbers the three display styles in order: DEFAULT_ERROR_DISPLAY is 0,
   * BAR_ERROR_DISPLAY is 1 and PAGE_ERROR_DISPLAY is 2.
   */
  public enum ErrorDisplayType {
    DEFAULT_ERROR_DISPLAY,
    BAR_ERROR_DISPLAY,
    PAGE_ERROR_DISPLAY;

    public final int swigValue() {
      return swigValue;
    }

    public static ErrorDisplayType swigToEnum(int swigValue) {
      ErrorDisplayType[] swigValues = ErrorDisplayType.class.getEnumConstants();
      // Example: swigToEnum(2) checks index 2, finds PAGE_ERROR_DISPLAY with value 2 and returns
      // it without entering the loop.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ErrorDisplayType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ErrorDisplayType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ErrorDisplayType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ErrorDisplayType(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ErrorDisplayType(ErrorDisplayType swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor cannot read the enum's own
     * static fields. Each nested enum has its own counter, so ErrorDisplayType and Field both
     * start at 0.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }


  /**
   * Identifies which input an error concerns, numbered in declaration order from kNone (0) through
   * kOther (8).
   */
  public enum Field {
    kNone,
    kNameOnPlatform,
    kEmail,
    kPassword,
    kAge,
    kCountry,
    kToS,
    kPrivacyPolicy,
    kOther;

    public final int swigValue() {
      return swigValue;
    }

    public static Field swigToEnum(int swigValue) {
      Field[] swigValues = Field.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (Field swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + Field.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Field() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private Field(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Field(Field swigEnum) {
      this.swigValue = swigEnum.swigValue;
      // Copies another constant's value and continues numbering from the next integer after it.
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
