package com.galronix.hmart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * C2D_MESSAGE is the app-specific permission name used by device push messaging.
   */
  public static final class permission {
    /**
     * Permission that protects the use of the device push messaging service.
     */
    public static final String C2D_MESSAGE="com.galronix.hmart.permission.C2D_MESSAGE";
  }
}
