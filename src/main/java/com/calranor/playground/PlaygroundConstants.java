/*
 * Fixed string keys; Playground implements this interface, so they are also reachable as its
 * members.
 */
package com.calranor.playground;

public interface PlaygroundConstants {
  public final static String PG_CUSTOM_FEATURE_SWITCH_RECENTLY_MET = "RecentlyMet";
  public final static String PG_APPLICATION_PERSISTENCE_PREFIX = "ApplicationInfo";
}
