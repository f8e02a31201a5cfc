// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

/** Describes a component for the App Inventor designer. */
public @interface DesignerComponent {
  int version();
  /**
   * Required here; App Inventor's own annotation gives description, category, nonVisible and
   * iconName defaults.
   */
  String description();
  ComponentCategory category();
  boolean nonVisible();
  String iconName();
}
