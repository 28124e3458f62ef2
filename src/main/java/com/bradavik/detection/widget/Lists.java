/*
 * Returns a new, empty ArrayList whose element type is inferred at each call site.
 */
package com.bradavik.detection.widget;

import java.util.ArrayList;

class Lists {
  public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<E>();
  } 
}
