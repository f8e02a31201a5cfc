// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.annotations;

/** Permissions that the app manifest requests for the component. */
public @interface UsesPermissions {
  String[] permissionNames();
}
