/*
 * Holds the visual theme for the flows as one process-wide instance. initialize builds a map from
 * style names to Skin objects, using colors from a SkinConfig and from app resources. configure
 * then applies a style to each view whose tag names it, and applyTo applies a style by name; both
 * also apply a font skin. Theme color getters read the SkinConfig or resource colors chosen by its
 * theme, while flow-level getters read the Properties that getProperties picks from m_currentFlow,
 * so that field must name the active flow first. initialize must run before most getters, because
 * they dereference m_skinConfig or m_rootActivity; getFlowLocation and getBackgroundDrawable also
 * write values into the Properties they obtain.
 */
package com.calranor.playground.presentation.skin;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.calranor.playground.Flows;
import com.calranor.playground.Properties;
import com.calranor.playground.SkinConfig;
import com.calranor.playground.presentation.DeviceInfoManager;
import com.calranor.playground.presentation.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Final with only a private constructor, so the single instance is reached through instance().
 */
public final class SkinManager
{
   /**
    * Public style names; those registered in initialize become keys in m_skins, and a name with no
    * entry still gets the font skin in applyTo but nothing else.
    */
   public static final String defaultButtonStyle   = "defaultButtonStyle";
   public static final String facebookButtonStyle  = "facebookButtonStyle";
   public static final String psnButtonStyle       = "psnButtonStyle";
   public static final String xblButtonStyle       = "xblButtonStyle";
   public static final String friendsLinkButtonStyle = "friendslinkButtonStyle";
   public static final String linkButtonStyle      = "linkButtonStyle";
   public static final String navigationButtonThemeStyle     = "navigationButtonTheme";
   public static final String navigationTabButtonThemeStyle  = "navigationTabButtonTheme";
   public static final String pgEditTextNormalStyle  = "pgEditTextNormalStyle";
   public static final String pgEditTextPressedStyle = "pgEditTextPressedStyle";
   public static final String checkBoxButtonStyle = "checkBoxButtonStyle";
   public static final String backButtonStyle = "backButtonStyle";
   public static final String friendCellPositiveButtonStyle = "friendCellPositiveButtonStyle";
   public static final String friendCellNegativeButtonStyle = "friendCellNegativeButtonStyle";
   public static final String borderedNegativeButtonStyle = "borderedNegativeButtonStyle";
   /**
    * These names are private but still registered in initialize, so a view whose tag string equals
    * one of these values is styled by configure.
    */
   private static final String editTextButtonStyle = "editTextButtonStyle";
   private static final String radioButtonStyle    = "radioButtonStyle";
   private static final String highlightedBackgroundStyle    = "highlightedBackgroundStyle";
   private static final String whiteBackgroundStyle     = "whiteBackgroundStyle";
   private static final String tosLinkStyle    = "tosLinkStyle";
   /**
    * Family handed to the FontSkin that applyTo applies to every view it styles.
    */
   private static final String fontFamily = "sans-serif";
   /**
    * Radius returned by getButtonCornerRadius for RoundedCorners; s_infiniteRadius below is the
    * one returned for Bubble.
    */
   private static final int s_cornerRadius = 2;
   private static final int s_infiniteRadius = 1000;

   /**
    * Compared against Flows.kAuthenticationFlow.swigValue() in getProperties; any other value
    * selects the friends properties, and nothing in this class assigns it.
    */
   public int m_currentFlow;

   /**
    * Created eagerly when the class loads, so instance() never returns null.
    */
   private static final SkinManager m_instance = new SkinManager();
   /**
    * Built in initialize at the same time as m_skins; applyTo only reaches it after the m_skins
    * null check, which keeps it from being used before initialize.
    */
   private Skin                     m_fontSkin = null;
   private SkinConfig               m_skinConfig = null;
   /**
    * Null until initialize runs; configure and applyTo do nothing while it is null.
    */
   private Map<String, Skin>        m_skins = null;
   /**
    * Source of the Resources used by the theme color getters and of the assets read by
    * loadDrawableFromAssets.
    */
   private Activity                 m_rootActivity = null;
   /**
    * Smallest drawer width, in dp, that getFlowLocation allows.
    */
   private static final int minDrawerWidth = 320;

   private SkinManager()
   {
   }

   public static SkinManager instance()
   {
      return m_instance;
   }

   /**
    * Returns the configured highlight color as an ARGB int; m_skinConfig must have been set by
    * initialize or this throws NullPointerException.
    */
   public int getHighlightColor()
   {
      return m_skinConfig.GetHighlightColor().GetARGBValue();
   }

   public int getDarkHighlightColor()
   {
      return m_skinConfig.GetDarkHighlightColor().GetARGBValue();
   }

   public int getDisabledColor()
   {
      return m_skinConfig.GetDisabledColor().GetARGBValue();
   }

   public int getLinkColor()
   {
      return m_skinConfig.GetLinkColor().GetARGBValue();
   }

   public int getDarkLinkColor()
   {
      return m_skinConfig.GetDarkLinkColor().GetARGBValue();
   }

   public int getBackgroundColor()
   {
      return m_skinConfig.GetBackgroundColor().GetARGBValue();
   }

   /**
    * Maps a shape to a radius: Rectangle 0, RoundedCorners 2, Bubble 1000; any other enum value
    * keeps the initial 0, and a null shape throws from the enum switch.
    */
   public int getButtonCornerRadius(SkinConfig.ButtonShape buttonShape)
   {
      int radius = 0;

      switch(buttonShape)
      {
         case Rectangle:
            radius = 0;
            break;
         case RoundedCorners:
            radius = s_cornerRadius;
            break;
         case Bubble:
            radius = s_infiniteRadius;
            break;
      }

      return radius;
   }

   /**
    * Light theme gives white, dark and any other theme give black; getErrorViewTextColor picks the
    * opposite color in every case so text contrasts with this background.
    */
   public int getErrorViewBackgroundColor()
   {
      int color;

      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.white, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.black, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.black, null);
         }
         break;
      }

      return color;
   }

   public int getErrorViewTextColor()
   {
      int color;

      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.black, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.white, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity .getResources(), R.color.white, null);
         }
         break;
      }

      return color;
   }

   /**
    * This and the theme getters below share one shape: a light resource, a dark resource, and a
    * default branch that reuses the dark one, except getFriendsCellColor (default is light) and
    * getFriendsBGColor (default depends on blur).
    */
   public int getFriendsDefaultTextColor()
   {

      int color;

      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_light_text_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_text_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_text_color, null);
         }
         break;
      }

      return color;
   }

   public int getFriendsDisabledTextColor()
   {

      int color;

      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.light_nav_disabled_text_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_nav_disabled_text_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_nav_disabled_text_color, null);
         }
         break;
      }

      return color;
   }

   public int getFriendsBGColor(){

      int color;

      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_background, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_background, null);
         }
         break;
         default:
         {
            // For a theme that is neither light nor dark, blur decides: with blur on in the
            // current flow's Properties the background is transparent, otherwise the light friends
            // background is used.
            color = !isBlurEnabled() ? ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_background, null) : ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.transparent, null);
         }
         break;
      }

      return color;
   }

   /**
    * Unlike its neighbours, the default branch here falls back to the light cell background.
    */
   public int getFriendsCellColor(){
      int color;
      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_cell_background, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_cell_dark_background, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_cell_background, null);
         }
         break;
      }
      return color;
   }

   public int getAvatarBorderColor(){
      int color;
      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.light_avatar_border_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_avatar_border_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_avatar_border_color, null);
         }
         break;
      }
      return color;
   }


   public int getSeparatorColor(){
      int color;
      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.light_separator_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_separator_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_separator_color, null);
         }
         break;
      }
      return color;
   }

   public int getSectionSeparatorColor(){
      int color;
      switch (m_skinConfig.GetTheme())
      {
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.light_section_separator_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_section_separator_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.dark_section_separator_color, null);
         }
         break;
      }
      return color;
   }

   public int getFriendsFirstPartyTextColor(){
      int color;
      switch (m_skinConfig.GetTheme()){
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_light_firstparty_text_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_firstparty_text_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_firstparty_text_color, null);
         }
         break;
      }
      return color;
   }

   public int getFriendsPresenceTextColor(){
      int color;
      switch (m_skinConfig.GetTheme()){
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_light_presence_text_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_presence_text_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_presence_text_color, null);
         }
         break;
      }
      return color;
   }

   public int getRecentlyMetTimeStampTextColor(){
      int color;
      switch (m_skinConfig.GetTheme()){
         case kLightTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_light_recentlymet_timestamp_color, null);
         }
         break;
         case kDarkTheme:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_recentlymet_timestamp_color, null);
         }
         break;
         default:
         {
            color = ResourcesCompat.getColor(m_rootActivity.getResources(), R.color.friends_dark_recentlymet_timestamp_color, null);
         }
         break;
      }
      return color;
   }


   /**
    * Like the other flow getters, this reads the Properties for m_currentFlow, so the answer can
    * differ between the authentication and friends flows.
    */
   public boolean isCloseEnabled()
   {
      Properties properties = getProperties();
      return properties.GetBool(SkinConfig.GetString(SkinConfig.Key.kFlowCloseEnabled));
   }

   public boolean isBlurEnabled()
   {
      Properties properties = getProperties();
      return properties.GetBool(SkinConfig.GetString(SkinConfig.Key.kFlowBlurEnabled));
   }

   /**
    * Any stored value other than kHardwareBackDisabled counts as enabled, including values that
    * match no HardwareBackAction.
    */
   public boolean isHardwareBackActionEnabled()
   {
      Properties properties = getProperties();
      return properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowHardwareBackAction)) !=
             SkinConfig.HardwareBackAction.kHardwareBackDisabled.swigValue();
   }

   /**
    * Raw integer for the caller to compare against HardwareBackAction values.
    */
   public int getHardwareBackAction()
   {
      Properties properties = getProperties();
      return properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowHardwareBackAction));
   }

   /**
    * Converts the stored integer back into a SkinConfig.Value and builds an entering animation
    * (open = true) with the configured duration.
    */
   public Animation getOpenTransition()
   {
      Properties properties = getProperties();

      return getTransition(SkinConfig.Value.swigToEnum(properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowOpenTransition))),
                           properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowOpenTransitionDuration)), true);
   }

   public Animation getCloseTransition()
   {
      Properties properties = getProperties();

      return getTransition(SkinConfig.Value.swigToEnum(properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowCloseTransition))),
                           properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowCloseTransitionDuration)), false);
   }

   /**
    * A dedicated hardware-back transition is used only when its stored value is positive; 0 or a
    * negative value falls back to the regular close transition and its duration.
    */
   public Animation getCloseOnHardwareBackTransition()
   {
      Animation result;
      Properties properties = getProperties();

      int closeAnimation = properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowHardwareBackCloseTransition));
      if (closeAnimation > 0)
      {
         result = getTransition(SkinConfig.Value.swigToEnum(closeAnimation),
                                properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowHardwareBackCloseTransitionDuration)), false);
      }
      else
      {
         result = getCloseTransition();
      }

      return result;
   }

   /**
    * Computes the pixel rectangle the flow occupies on screen, applying drawer layout rules when a
    * drawer width is set and then converting the dp margins to pixels.
    */
   public Rect getFlowLocation(Activity activity)
   {
      Properties properties = getProperties();

      // Density converts between pixels and dp; getSize gives the display area the app can use,
      // which getRealSize may replace below.
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      Point size = new Point();
      activity.getWindowManager().getDefaultDisplay().getSize(size);

      //use the real display size when the navigation bar is hidden or immersive mode is on
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
         int uiOptions = activity.getWindow().getDecorView().getWindowSystemUiVisibility();
         if((uiOptions & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))!= 0){
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
         }
      }

      // Drawer width in dp; 0 or a negative value skips drawer handling and uses the stored
      // margins as they are.
      int drawerWidth = properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowDrawerWidth));

      if(drawerWidth > 0)
      {

         // Clamps small widths, so a configured 250 becomes 320.
         if(drawerWidth< minDrawerWidth)
         {
            drawerWidth = minDrawerWidth;
         }
         // Drawer mode resets all four margins to 0 and sets slide-to-right open and slide-to-left
         // close, written into the Properties so later getOpenTransition and getCloseTransition
         // calls read them.
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowTopMargin), 0);
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowBottomMargin), 0);
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowLeftMargin), 0);
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowRightMargin), 0);
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowOpenTransition), SkinConfig.Value.kAnimationSlideToRight.swigValue());
         properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowCloseTransition), SkinConfig.Value.kAnimationSlideToLeft.swigValue());

         boolean drawerOnLeft = properties.GetBool(SkinConfig.GetString(SkinConfig.Key.kFlowDrawerOnLeft));
         // Screen width in dp, truncated; for example 2560 px at density 2.0 gives 1280.
         int width = (int) (size.x / metrics.density);

         // Only screens more than twice the drawer width get a side drawer; with a 320 dp drawer a
         // 600 dp screen stays full width with zero margins, while 1280 dp gives delta 960.
         if(width > drawerWidth * 2)
         {
            int delta = width - drawerWidth;
            // A left drawer leaves the delta as right margin; a right drawer puts it on the left
            // and flips the transitions so the drawer slides in from and out to the right edge.
            if(drawerOnLeft)
            {
               properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowRightMargin), delta);
            }
            else
            {
               properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowLeftMargin), delta);
               properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowOpenTransition), SkinConfig.Value.kAnimationSlideToLeft.swigValue());
               properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowCloseTransition), SkinConfig.Value.kAnimationSlideToRight.swigValue());
            }
         }
      }

      // Margins are stored in dp and scaled by density, then truncated; with density 2.0 and a
      // right margin of 960 dp this gives 1920 px.
      int top  = (int) (metrics.density * properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowTopMargin)));
      int bottom  = (int) (metrics.density * properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowBottomMargin)));
      int left  = (int) (metrics.density * properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowLeftMargin)));
      int right  = (int) (metrics.density * properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowRightMargin)));

      // Margins are taken from the edges of the chosen size, so the example above yields a right
      // edge of 2560 - 1920 = 640 px.
      return new Rect(left, top, size.x - right, size.y - bottom);
   }

   /**
    * Builds the Animation for a transition value; translation values are fractions of the view's
    * own size, so open moves from one full size off-screen to 0 and close moves from 0 to one full
    * size off-screen.
    */
   private Animation getTransition(SkinConfig.Value animation, int duration, boolean open)
   {
      float fromX = 0.0f;
      float toX = 0.0f;
      float fromY = 0.0f;
      float toY = 0.0f;
      float fromAlpha = 0.0f;
      float toAlpha = 0.0f;

      switch (animation)
      {
         case kAnimationSlideToBottom:
            fromY = open ? -1.0f : 0.0f;
            toY = open ? 0.0f : +1.0f;
            break;
         // For example an open slide-to-right goes from -1 to 0 (enters from the left), and the
         // matching close goes from 0 to +1 (leaves to the right).
         case kAnimationSlideToRight:
            fromX = open ? -1.0f : 0.0f;
            toX = open ? 0.0f : +1.0f;
            break;
         case kAnimationSlideToLeft:
            fromX = open ? +1.0f : 0.0f;
            toX = open ? 0.0f : -1.0f;
            break;
         // Fades ignore the open flag: FadeIn always goes 0 to 1 and FadeOut always 1 to 0.
         case kAnimationFadeIn:
            fromAlpha = 0.0f;
            toAlpha = 1.0f;
            break;
         case kAnimationFadeOut:
            fromAlpha = 1.0f;
            toAlpha = 0.0f;
            break;
         // Every value not listed above, slide-to-top included, lands here: open rises from +1
         // (below) to 0, close moves from 0 to -1 (up).
         default: //slide to top
            fromY = open ? +1.0f : 0.0f;
            toY = open ? 0.0f : -1.0f;
            break;
      }

      Animation transition;
      // Only the two fade values build an alpha animation; the switch has already set the matching
      // from/to pair for whichever type is built here.
      if (animation == SkinConfig.Value.kAnimationFadeIn || animation == SkinConfig.Value.kAnimationFadeOut)
      {
         transition = new AlphaAnimation(fromAlpha, toAlpha);
      }
      else
      {
         transition = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                                             Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
      }
      // The stored duration is passed through unchanged as milliseconds.
      transition.setDuration(duration);

      return transition;
   }

   /**
    * Turns a stored percentage into a 0 to 1 factor, for example 60 becomes 0.6; no clamping is
    * done here.
    */
   public float getBackgroundAlpha()
   {
      Properties properties = getProperties();

      return 0.01f * properties.GetInt(SkinConfig.GetString(SkinConfig.Key.kFlowBlackBackgroundAlphaPercent));
   }

   /**
    * Returns null when no background image is configured; otherwise it zeroes the background alpha
    * and disables blur in the flow's Properties before loading, so calls to getBackgroundAlpha or
    * isBlurEnabled made after this one see the overrides.
    */
   public Drawable getBackgroundDrawable()
   {
      Properties properties = getProperties();

      String path = properties.GetString(SkinConfig.GetString(SkinConfig.Key.kFlowBackgroundImage));
      if (path == null || path.isEmpty())
      {
         return null;
      }

      //if a background image is set: override alpha and blur to disabled
      properties.AddInt(SkinConfig.GetString(SkinConfig.Key.kFlowBlackBackgroundAlphaPercent), 0);
      properties.AddBool(SkinConfig.GetString(SkinConfig.Key.kFlowBlurEnabled), false);

      // May still return null, because loadDrawableFromAssets swallows load failures.
      return loadDrawableFromAssets(path);
   }

   /**
    * Stores the activity, replaces the SkinConfig and rebuilds every skin; it must run before
    * configure, applyTo and the color getters do anything.
    */
   public void initialize(Activity rootActivity, SkinConfig skinConfig)
   {
      m_rootActivity = rootActivity;

      // Any previous SkinConfig has delete called on it before the new one is constructed from the
      // argument.
      if (m_skinConfig != null)
      {
         m_skinConfig.delete();
      }
      m_skinConfig = new SkinConfig(skinConfig);

      int highlightColor;
      int darkHighlightColor;
      int linkColor;
      int darkLinkColor;

      // On Android TV the configured colors are used as is; elsewhere each highlight and link
      // color is swapped with its dark counterpart, so on a phone the enabled default button uses
      // getHighlightColor() and its pressed or focused state uses getDarkHighlightColor().
      if(DeviceInfoManager.instance().isAndroidTv())
      {
         highlightColor = getHighlightColor();
         darkHighlightColor = getDarkHighlightColor();
         linkColor = getLinkColor();
         darkLinkColor = getDarkLinkColor();

      }
      else {

         highlightColor = getDarkHighlightColor();
         darkHighlightColor = getHighlightColor();
         linkColor = getDarkLinkColor();
         darkLinkColor = getLinkColor();
      }



      // Colors are read as resolved ints and sizes as pixel values from getDimensionPixelSize,
      // matching what the skins' setters take.
      Resources resources = rootActivity.getResources();
      int defaultTextColor = resources.getColor(R.color.default_foreground);
      int inputBackgroundColor = resources.getColor(R.color.input_background_normal);
      int inputTextColor = resources.getColor(R.color.input_text);
      int disabledBackgroundColor = getDisabledColor();
      int disabledTextColor = resources.getColor(R.color.input_label_disabled);
      int highlightBorderWidth = resources.getDimensionPixelSize(R.dimen.highlight_border);
      int defaultTextSize = resources.getDimensionPixelSize(R.dimen.regular_text_fontsize);
      int linkFontSize = resources.getDimensionPixelSize(R.dimen.link_fontsize);
      int tosLinkFontSize = resources.getDimensionPixelSize(R.dimen.tos_link_fontsize);
      int friendLinkFontSize = resources.getDimensionPixelSize(R.dimen.friend_link_text_size);
      // Every button style below shares this radius, so the SkinConfig button shape affects all of
      // them at once.
      int cornerRadius = getButtonCornerRadius(m_skinConfig.GetButtonShape());
      int buttonFontSize = resources.getDimensionPixelSize(R.dimen.button_text_size);
      int backButtonSize = resources.getDimensionPixelSize(R.dimen.image_button_size);

      // Rebuilt from scratch on each call; the entries that follow list pressed or focused first,
      // then enabled, then not enabled, using a negated attribute id as Android's convention for a
      // state being off.
      m_skins = new HashMap<>();

      //Method setBackgroundColor accepts only a color, not a resource.
      //This is why we are converting resource color to color.

      m_fontSkin = new FontSkin(fontFamily);

      // DEFAULT BUTTON STYLE
      m_skins.put(defaultButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(highlightColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(darkHighlightColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledTextColor)
            .setBackgroundColor(disabledBackgroundColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius)
      }));

      // PSN BUTTON STYLE

      m_skins.put(psnButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.psn_button_pressed))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.psn_button_normal))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledTextColor)
            .setBackgroundColor(disabledBackgroundColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius)
      }));

      // XBOX LIVE BUTTON STYLE

      m_skins.put(xblButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.xbl_button_pressed))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.xbl_button_normal))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledTextColor)
            .setBackgroundColor(disabledBackgroundColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius)
      }));


      // FACEBOOK BUTTON STYLE
      m_skins.put(facebookButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.facebook_button_pressed))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(defaultTextColor)
            .setBackgroundColor(resources.getColor(R.color.facebook_button_normal))
            .setDropShadow(false)
            .setCornerRadius(cornerRadius),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledTextColor)
            .setBackgroundColor(disabledBackgroundColor)
            .setDropShadow(false)
            .setCornerRadius(cornerRadius)
      }));

      // TOS link style

      m_skins.put(tosLinkStyle, new StatesViewSkin(tosLinkFontSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(linkColor),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(darkLinkColor),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledBackgroundColor)
      }));

      // LINK BUTTON STYLE

      m_skins.put(linkButtonStyle, new StatesViewSkin(linkFontSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(linkColor),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(darkLinkColor),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledBackgroundColor)
      }));

      // FRIENDS LINK BUTTON STYLE

      m_skins.put(friendsLinkButtonStyle, new StatesViewSkin(friendLinkFontSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(linkColor),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(darkLinkColor),
         new SkinAttributes().setStates(new int[]{-android.R.attr.state_enabled})
            .setTextColor(disabledBackgroundColor)
      }));

      // EDIT TEXT BUTTON STYLE

      m_skins.put(editTextButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setTextColor(inputTextColor)
            .setBackgroundColor(inputBackgroundColor)
            .setBorderColor(getHighlightColor())
            .setBorderWidth(highlightBorderWidth)
            .setDropShadow(true),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setTextColor(inputTextColor)
            .setBackgroundColor(inputBackgroundColor)
            .setDropShadow(true)
      }));

      // Pressed or checked radios use the default text color, focused unchecked ones the highlight
      // color, and the empty state list last covers every other case with the dark highlight
      // color.
      m_skins.put(radioButtonStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_checked})
            .setTextColor(defaultTextColor),
         new SkinAttributes().setCombinedStates(new int[]{android.R.attr.state_focused, -android.R.attr.state_checked})
            .setTextColor(highlightColor),
         new SkinAttributes().setStates(new int[]{})
            .setTextColor(darkHighlightColor)
         }));

      // The normal edit-text style sets only the text color, while the pressed style below adds
      // the input background and a border.
      m_skins.put(pgEditTextNormalStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[] {})
            .setTextColor(inputTextColor)
      }));

      // The border takes getLinkColor() directly, so it is not affected by the TV swap above.
      m_skins.put(pgEditTextPressedStyle, new StatesViewSkin(defaultTextSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[] {})
            .setTextColor(inputTextColor)
            .setBackgroundColor(inputBackgroundColor)
            .setBorderColor(getLinkColor())
            .setBorderWidth(highlightBorderWidth)
      }));

      // The first four entries cover every checked and focused combination: focused boxes get the
      // link color, checked unfocused the dark link color, unchecked unfocused a transparent
      // background; the last entry covers the disabled state.
      m_skins.put(checkBoxButtonStyle, new CheckBoxSkin(new SkinAttributes[] {
         new SkinAttributes()
            .setDrawable(resources.getDrawable(R.drawable.pg_checkbox_checked))
            .setBackgroundColor(linkColor)
            .setCombinedStates(new int[] {android.R.attr.state_checked, android.R.attr.state_focused}),
         new SkinAttributes()
            .setDrawable(resources.getDrawable(R.drawable.pg_checkbox_checked))
            .setBackgroundColor(darkLinkColor)
            .setCombinedStates(new int[] {android.R.attr.state_checked, -android.R.attr.state_focused}),
         new SkinAttributes()
            .setDrawable(resources.getDrawable(R.drawable.pg_checkbox_unchecked))
            .setBackgroundColor(linkColor)
            .setCombinedStates(new int[] {-android.R.attr.state_checked, android.R.attr.state_focused}),
         new SkinAttributes()
            .setDrawable(resources.getDrawable(R.drawable.pg_checkbox_unchecked))
            .setBackgroundColor(resources.getColor(R.color.transparent))
            .setCombinedStates(new int[] {-android.R.attr.state_checked, -android.R.attr.state_focused}),
         new SkinAttributes()
            .setDrawable(resources.getDrawable(R.drawable.pg_checkbox_disabled))
            .setBackgroundColor(resources.getColor(R.color.transparent))
            .setStates(new int[] {-android.R.attr.state_enabled})

      }));

      // The back button is sized from image_button_size and has only pressed or focused and
      // enabled entries, with no disabled one.
      m_skins.put(backButtonStyle, new CircleButtonSkin(backButtonSize, new SkinAttributes[]{
         new SkinAttributes().setStates(new int[]{android.R.attr.state_pressed, android.R.attr.state_focused})
            .setBackgroundColor(highlightColor)
            .setDrawable(resources.getDrawable(R.drawable.pg_back_pressed))
            .setDropShadow(true),
         new SkinAttributes().setStates(new int[]{android.R.attr.state_enabled})
            .setBackgroundColor(darkHighlightColor)
            .setDrawable(resources.getDrawable(R.drawable.pg_back))
            .setDropShadow(true),
      }));

      // Uses the possibly swapped highlightColor, so this background follows the same TV rule as
      // the buttons.
      m_skins.put(highlightedBackgroundStyle, new BackgroundViewSkin(highlightColor));

      m_skins.put(whiteBackgroundStyle, new BackgroundViewSkin(resources.getColor(R.color.white)));

   }

   /**
    * After this the getters that read m_skinConfig throw NullPointerException until initialize
    * runs again, while m_skins is kept so applyTo and configure still work.
    */
   public void uninitialize()
   {
      m_skinConfig.delete();
      m_skinConfig = null;
   }

   /**
    * Null before initialize and after uninitialize.
    */
   public SkinConfig getSkinConfig()
   {
      return m_skinConfig;
   }

   /**
    * Does nothing before initialize or for a null root; otherwise styles every tagged descendant
    * of root.
    */
   public void configure(ViewGroup root)
   {
      if (root == null || m_skins == null)
      {
         return;
      }
      applySkinToViewsWithTag(root);
   }

   /**
    * An unknown style name still gets the font skin; a null view, a null name or a missing m_skins
    * skips everything.
    */
   public void applyTo(String styleName, View view)
   {
      if(view != null && styleName != null && m_skins != null)
      {
         Skin skin = m_skins.get(styleName);
         if(skin != null)
         {
            skin.applyTo(view);
         }

         m_fontSkin.applyTo(view);
      }
   }

   /**
    * Depth-first: a nested group's children are styled before the group itself, and any non-null
    * tag is turned into a style name with toString.
    */
   private void applySkinToViewsWithTag(ViewGroup root)
   {    //each tag maps to a key in the skin Map
      for(int i = 0; i < root.getChildCount(); i++)
      {
         View child = root.getChildAt(i);
         if(child instanceof ViewGroup)
         {
            applySkinToViewsWithTag((ViewGroup) child);
         }

         Object tag = child.getTag();
         if(tag != null)
         {
            applyTo(tag.toString(), child);
         }
      }
   }

   /**
    * Package-private; the authentication flow gets the authentication properties and every other
    * flow value the friends properties.
    */
   Properties getProperties()
   {
      return m_currentFlow == Flows.kAuthenticationFlow.swigValue() ? m_skinConfig.GetAuthenticationProperties() : m_skinConfig.GetFriendsProperties();
   }

   /**
    * Opens a path inside the app's assets; any failure is printed and yields null, and the stream
    * is closed in finally whether or not loading succeeded.
    */
   private Drawable loadDrawableFromAssets(String file)
   {
      InputStream stream = null;
      Drawable drawable = null;
      try
      {
         stream = m_rootActivity.getAssets().open(file);
         drawable = Drawable.createFromStream(stream, null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (stream != null)
         {
            try
            {
               stream.close();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      return drawable;
   }
}
