/*
 * Holds the app's own permission name as a constant for code that needs to refer to it.
 */
package com.ralrevex;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.ralrevex.permission.C2D_MESSAGE";
  }
}
