/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package com.welnera.bentonotice;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.welnera.bentonotice.permission.MIPUSH_RECEIVE";
  }
}
