// Stand-in for the App Inventor runtime (no registry serves it): only what the extensions use.
package com.google.appinventor.components.runtime.util;

import java.util.List;

/** A list as App Inventor's blocks hand it around. */
public final class YailList {
  private final Object[] items;

  private YailList(Object[] items) {
    this.items = items;
  }

  public static YailList makeList(List<?> items) {
    return new YailList(items.toArray());
  }

  /** Each item as text, in order. */
  public String[] toStringArray() {
    String[] texts = new String[items.length];
    for (int i = 0; i < items.length; i++) {
      texts[i] = String.valueOf(items[i]);
    }
    return texts;
  }
}
