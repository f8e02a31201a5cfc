// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** A property that the designer lets the user set. */
public @interface DesignerProperty {
  String editorType();
  String defaultValue();
}
