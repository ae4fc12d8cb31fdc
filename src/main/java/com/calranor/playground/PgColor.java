/*
 * A color held in a native object. It can be built empty, copied, built from four channels or
 * built from a packed int. It can be read back as channels, a packed int or a formatted string.
 * Each public constructor takes ownership, so delete or finalize frees the native color.
 */
package com.calranor.playground;

public class PgColor {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PgColor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PgColor obj) {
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
        PlaygroundJNI.delete_PgColor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PgColor() {
    this(PlaygroundJNI.new_PgColor__SWIG_0(), true);
  }

  public PgColor(PgColor rvalue) {
    // Copies from the other color's address; a null rvalue is sent as 0.
    this(PlaygroundJNI.new_PgColor__SWIG_1(PgColor.getCPtr(rvalue), rvalue), true);
  }

  public PgColor(short alpha, short red, short green, short blue) {
    // short can hold every channel value from 0 to 255, which Java's signed byte cannot.
    this(PlaygroundJNI.new_PgColor__SWIG_2(alpha, red, green, blue), true);
  }

  public PgColor(int argbValue) {
    this(PlaygroundJNI.new_PgColor__SWIG_3(argbValue), true);
  }

  public short GetAlpha() {
    return PlaygroundJNI.PgColor_GetAlpha(swigCPtr, this);
  }

  public short GetRed() {
    return PlaygroundJNI.PgColor_GetRed(swigCPtr, this);
  }

  public short GetGreen() {
    return PlaygroundJNI.PgColor_GetGreen(swigCPtr, this);
  }

  public short GetBlue() {
    return PlaygroundJNI.PgColor_GetBlue(swigCPtr, this);
  }

  public int GetARGBValue() {
    return PlaygroundJNI.PgColor_GetARGBValue(swigCPtr, this);
  }

  public String GetARGBFormat() {
    return PlaygroundJNI.PgColor_GetARGBFormat(swigCPtr, this);
  }

  public void darken(float factor) {
    // Changes this color in place through the native object; nothing is returned.
    PlaygroundJNI.PgColor_darken(swigCPtr, this, factor);
  }

  public static int ToARGBValue(short alpha, short red, short green, short blue) {
    // Static, so a packed value can be computed from four channels without creating a PgColor.
    return PlaygroundJNI.PgColor_ToARGBValue(alpha, red, green, blue);
  }

}
