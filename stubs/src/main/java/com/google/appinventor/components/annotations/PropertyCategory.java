// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** Groups properties in the designer. */
public enum PropertyCategory {
  /**
   * Only BEHAVIOR here; App Inventor's enum also has APPEARANCE and others.
   */
  BEHAVIOR
}
