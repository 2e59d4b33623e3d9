/*
 * Maps a mode name onto one of three shared instances, so callers can compare modes with ==; the
 * private constructor means no other instance can be made.
 */
package com.norvivan.rib.util;

/**
 * DBSynchronizationMode
 * Typesafe set of predefined database synchronization modes.
 */
public final class DBSynchronizationMode {
    private String mode;

    private DBSynchronizationMode(String modeName) {
        this.mode = modeName;
    }
    public static DBSynchronizationMode getSynchronizationMode(String modeName){
      // Any name other than NEVER or AUTO, ignoring case, falls back to COMMIT: "never" gives
      // NEVER, "xyz" gives COMMIT, and a null name throws NullPointerException.
      DBSynchronizationMode mode = DBSynchronizationMode.COMMIT;
      if(modeName.equalsIgnoreCase("NEVER")){
        mode = DBSynchronizationMode.NEVER;
      }else if(modeName.equalsIgnoreCase("AUTO")){
        mode = DBSynchronizationMode.AUTO;
      }
      return mode;
    }
    public static final DBSynchronizationMode AUTO = new DBSynchronizationMode("AUTO");
    public static final DBSynchronizationMode NEVER = new DBSynchronizationMode("NEVER");
    public static final DBSynchronizationMode COMMIT = new DBSynchronizationMode("COMMIT");
}
