// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** A property getter or setter that becomes a block. */
public @interface SimpleProperty {
  String description() default "";
  PropertyCategory category() default PropertyCategory.BEHAVIOR;
}
