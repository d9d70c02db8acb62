/*
 * Holds a single string constant that names an app permission, grouped under a nested permission
 * class.
 */
package com.callalin.npaccount.unityres;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.callalin.dynastywarriors.permission.C2D_MESSAGE";
  }
}
