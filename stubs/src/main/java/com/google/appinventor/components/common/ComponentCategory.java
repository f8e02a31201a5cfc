// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.common;

/** The designer palette drawer that a component shows in. */
public enum ComponentCategory {
  /**
   * Only EXTENSION here; App Inventor's enum lists every palette drawer, such as LAYOUT and MEDIA.
   */
  EXTENSION
}
