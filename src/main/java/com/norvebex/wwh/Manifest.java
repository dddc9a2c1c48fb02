/*
 * Holds the custom permission names for the app's push messaging as string constants that code can
 * pass to permission checks or broadcast calls.
 */
package com.norvebex.wwh;

public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "com.norvebex.wwh.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.norvebex.wwh.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.norvebex.wwh.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.norvebex.wwh.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.norvebex.wwh.permission.PUSH_WRITE_PROVIDER";
  }
}
