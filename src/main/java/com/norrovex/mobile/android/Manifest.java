/*
 * Exposes one custom permission name as a compile-time string constant, nested under a permission
 * class.
 */
package com.norrovex.mobile.android;

public final class Manifest {
  public static final class permission {
    public static final String GetuiService="getui.permission.GetuiService";
  }
}
