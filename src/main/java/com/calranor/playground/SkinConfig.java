/*
 * Wraps a skin configuration held behind a long handle, and sends every setter and getter through
 * static PlaygroundJNI calls that take the handle plus this object. The protected constructor sets
 * the handle and an ownership flag together. delete(), also reached from finalize, releases the
 * handle only when this wrapper owns it and then zeroes it, so any later call passes 0. Colour and
 * property getters return wrappers built with ownership false. Theme and button shape cross as
 * ints, converted by the nested enums' swigValue and swigToEnum, and the static GetString
 * overloads look up text by Key or FontKey without an instance.
 */
package com.calranor.playground;

public class SkinConfig {
  /**
   * Handle for the wrapped object; 0 means none, which getCPtr also returns for a null wrapper and
   * delete() leaves behind.
   */
  private long swigCPtr;
  /**
   * True when this wrapper is responsible for releasing the handle; delete() clears it before the
   * release call so the release happens at most once.
   */
  protected boolean swigCMemOwn;

  protected SkinConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so callers such as the copy constructor can pass a missing argument as a
   * zero handle without their own null check.
   */
  protected static long getCPtr(SkinConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Fallback for wrappers never deleted explicitly; because delete() zeroes the handle, finalizing
   * an already deleted wrapper does nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads, or an explicit call racing the finalizer, cannot both see a
   * non-zero owned handle and release it twice. A non-owning wrapper only drops its handle.
   * Example: an owned handle goes through delete_SkinConfig once, the flag becomes false and the
   * handle 0, so a second delete() skips the whole block.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_SkinConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SkinConfig() {
    // Creates a new object through PlaygroundJNI and takes ownership, so this wrapper's delete()
    // releases it.
    this(PlaygroundJNI.new_SkinConfig__SWIG_0(), true);
  }

  public SkinConfig(SkinConfig rvalue) {
    // The copy is owned by the new wrapper whatever rvalue's own ownership flag is; a null rvalue
    // is passed as handle 0.
    this(PlaygroundJNI.new_SkinConfig__SWIG_1(SkinConfig.getCPtr(rvalue), rvalue), true);
  }

  public void SetTheme(SkinConfig.Theme theme) {
    // A null theme throws NullPointerException here, before any PlaygroundJNI call. Passing this
    // along with the handle keeps the wrapper reachable for the whole native call, so finalize
    // cannot release the handle midway.
    PlaygroundJNI.SkinConfig_SetTheme(swigCPtr, this, theme.swigValue());
  }

  public void SetHighlightColor(PgColor color) {
    // The colour goes across as its handle plus the PgColor object, the same pair form this class
    // uses for its own handle.
    PlaygroundJNI.SkinConfig_SetHighlightColor(swigCPtr, this, PgColor.getCPtr(color), color);
  }

  public void SetLinkColor(PgColor color) {
    PlaygroundJNI.SkinConfig_SetLinkColor(swigCPtr, this, PgColor.getCPtr(color), color);
  }

  public void SetBackgroundColor(PgColor color) {
    PlaygroundJNI.SkinConfig_SetBackgroundColor(swigCPtr, this, PgColor.getCPtr(color), color);
  }

  public void SetButtonShape(SkinConfig.ButtonShape buttonShape) {
    // Same int encoding as SetTheme; GetButtonShape reads it back through ButtonShape.swigToEnum.
    PlaygroundJNI.SkinConfig_SetButtonShape(swigCPtr, this, buttonShape.swigValue());
  }

  public Properties GetFriendsProperties() {
    // The returned wrapper is constructed with ownership false, so it does not take on releasing
    // the handle it receives; the other property and colour getters below do the same.
    return new Properties(PlaygroundJNI.SkinConfig_GetFriendsProperties(swigCPtr, this), false);
  }

  public Properties GetAuthenticationProperties() {
    return new Properties(PlaygroundJNI.SkinConfig_GetAuthenticationProperties(swigCPtr, this), false);
  }

  public Properties GetFontProperties() {
    return new Properties(PlaygroundJNI.SkinConfig_GetFontProperties(swigCPtr, this), false);
  }

  public PgColor GetHighlightColor() {
    // Each call builds a fresh PgColor object around the returned handle, so two calls give
    // distinct Java objects.
    return new PgColor(PlaygroundJNI.SkinConfig_GetHighlightColor(swigCPtr, this), false);
  }

  public PgColor GetDarkHighlightColor() {
    return new PgColor(PlaygroundJNI.SkinConfig_GetDarkHighlightColor(swigCPtr, this), false);
  }

  public PgColor GetDisabledColor() {
    return new PgColor(PlaygroundJNI.SkinConfig_GetDisabledColor(swigCPtr, this), false);
  }

  public PgColor GetLinkColor() {
    return new PgColor(PlaygroundJNI.SkinConfig_GetLinkColor(swigCPtr, this), false);
  }

  public PgColor GetDarkLinkColor() {
    return new PgColor(PlaygroundJNI.SkinConfig_GetDarkLinkColor(swigCPtr, this), false);
  }

  public PgColor GetBackgroundColor() {
    return new PgColor(PlaygroundJNI.SkinConfig_GetBackgroundColor(swigCPtr, this), false);
  }

  public SkinConfig.ButtonShape GetButtonShape() {
    // An int with no matching constant makes swigToEnum throw IllegalArgumentException instead of
    // returning null.
    return SkinConfig.ButtonShape.swigToEnum(PlaygroundJNI.SkinConfig_GetButtonShape(swigCPtr, this));
  }

  public SkinConfig.Theme GetTheme() {
    // Example: a returned 2 maps to kDarkTheme through the index shortcut in Theme.swigToEnum.
    return SkinConfig.Theme.swigToEnum(PlaygroundJNI.SkinConfig_GetTheme(swigCPtr, this));
  }

  /**
   * Static lookup by key number alone; no SkinConfig handle is passed, so no instance is needed.
   */
  public static String GetString(SkinConfig.Key aType) {
    return PlaygroundJNI.SkinConfig_GetString__SWIG_0(aType.swigValue());
  }

  /**
   * FontKey and Key numbers overlap, both starting at 0, so the two overloads go to separate
   * PlaygroundJNI entry points rather than sharing one.
   */
  public static String GetString(SkinConfig.FontKey aType) {
    return PlaygroundJNI.SkinConfig_GetString__SWIG_1(aType.swigValue());
  }

  /**
   * Constants take consecutive ints from 0 in declaration order through the no-argument
   * constructor, so kAnimationSlideToTop is 0 and kMenuIcon is 7.
   */
  public static enum Value {
    kAnimationSlideToTop,
    kAnimationSlideToBottom,
    kAnimationSlideToRight,
    kAnimationSlideToLeft,
    kAnimationFadeIn,
    kAnimationFadeOut,
    kCloseIcon,
    kMenuIcon;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Tries the constant at index swigValue first, which succeeds when numbering matches
     * declaration order, then falls back to a linear scan. Example: 5 reads index 5,
     * kAnimationFadeOut, whose number is 5, and returns it; -1 or 8 fail the bounds check, find
     * nothing in the scan and throw IllegalArgumentException.
     */
    public static SkinConfig.Value swigToEnum(int swigValue) {
      SkinConfig.Value[] swigValues = SkinConfig.Value.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.Value swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.Value.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private Value() {
      // Hands out the number after the previous constant, starting at 0.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private Value(int swigValue) {
      this.swigValue = swigValue;
      // Resets the counter so a later no-argument constant continues from swigValue+1.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private Value(SkinConfig.Value swigEnum) {
      this.swigValue = swigEnum.swigValue;
      // Copies another constant's number; the next no-argument constant continues after it.
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter sits in a nested class because an enum constructor may not read the enum's own
     * non-constant static fields; the nested class is initialized on first use, before the first
     * constant gets its number.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Numbered 0 to 19 in declaration order; these are the ints GetString(Key) sends to
   * PlaygroundJNI.
   */
  public static enum Key {
    kFlowBlurEnabled,
    kFlowCloseEnabled,
    kFlowStatusBarHidden,
    kFlowOpenTransition,
    kFlowCloseTransition,
    kFlowOpenTransitionDuration,
    kFlowCloseTransitionDuration,
    kFlowBlackBackgroundAlphaPercent,
    kFlowHardwareBackCloseTransition,
    kFlowHardwareBackCloseTransitionDuration,
    kFlowHardwareBackAction,
    kFlowBackgroundImage,
    kFlowTopMargin,
    kFlowLeftMargin,
    kFlowRightMargin,
    kFlowBottomMargin,
    kFlowDrawerWidth,
    kFlowDrawerOnLeft,
    kCloseFriendsIcon,
    kButtonsShape;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Same lookup as in Value: 3 hits index 3, kFlowOpenTransition, directly, and numbers outside
     * 0 to 19 throw.
     */
    public static SkinConfig.Key swigToEnum(int swigValue) {
      SkinConfig.Key[] swigValues = SkinConfig.Key.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.Key swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.Key.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private Key() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private Key(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private Key(SkinConfig.Key swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Numbered 0 to 2 in declaration order, by the same counter scheme as the other nested enums.
   */
  public static enum HardwareBackAction {
    kHardwareBackDisabled,
    kHardwareBackClose,
    kHardwareBackPassBack;

    public final int swigValue() {
      return swigValue;
    }

    public static SkinConfig.HardwareBackAction swigToEnum(int swigValue) {
      SkinConfig.HardwareBackAction[] swigValues = SkinConfig.HardwareBackAction.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.HardwareBackAction swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.HardwareBackAction.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private HardwareBackAction() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private HardwareBackAction(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private HardwareBackAction(SkinConfig.HardwareBackAction swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Rectangle is 0, RoundedCorners 1 and Bubble 2; these are the ints SetButtonShape sends and
   * GetButtonShape decodes.
   */
  public static enum ButtonShape {
    Rectangle,
    RoundedCorners,
    Bubble;

    public final int swigValue() {
      return swigValue;
    }

    public static SkinConfig.ButtonShape swigToEnum(int swigValue) {
      SkinConfig.ButtonShape[] swigValues = SkinConfig.ButtonShape.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.ButtonShape swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.ButtonShape.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private ButtonShape() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private ButtonShape(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private ButtonShape(SkinConfig.ButtonShape swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Numbered 0 to 5; kFontResourcePath is 5.
   */
  public static enum FontKey {
    kFontLight,
    kFontBold,
    kFontNormal,
    kFontMedium,
    kFontTypeExtension,
    kFontResourcePath;

    public final int swigValue() {
      return swigValue;
    }

    public static SkinConfig.FontKey swigToEnum(int swigValue) {
      SkinConfig.FontKey[] swigValues = SkinConfig.FontKey.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.FontKey swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.FontKey.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private FontKey() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private FontKey(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private FontKey(SkinConfig.FontKey swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * kNoneTheme is 0, kLightTheme 1 and kDarkTheme 2, matching the ints exchanged by SetTheme and
   * GetTheme.
   */
  public static enum Theme {
    kNoneTheme,
    kLightTheme,
    kDarkTheme;

    public final int swigValue() {
      return swigValue;
    }

    public static SkinConfig.Theme swigToEnum(int swigValue) {
      SkinConfig.Theme[] swigValues = SkinConfig.Theme.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (SkinConfig.Theme swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + SkinConfig.Theme.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
		private Theme() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
		private Theme(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
		private Theme(SkinConfig.Theme swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}
