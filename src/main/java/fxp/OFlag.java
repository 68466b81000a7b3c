/*
 * Open-mode flags: values 0 to 4 are a disposition stored as a number in the low three bits, while
 * 8 and up are single bits. Setting two dispositions ORs them, so CREATE_TRUNCATE (1) with
 * OPEN_EXISTING (2) reads back as OPEN_OR_CREATE (3).
 */
package fxp;

/**
 * <code>OFlag</code>
 */
public enum OFlag implements Flag {
  /**
   * <code>CREATE_NEW</code>
   */
  CREATE_NEW          (0L),
  /**
   * <code>CREATE_TRUNCATE</code>
   */
  CREATE_TRUNCATE     (1L),
  /**
   * <code>OPEN_EXISTING</code>
   */
  OPEN_EXISTING       (2L),
  /**
   * <code>OPEN_OR_CREATE</code>
   */
  OPEN_OR_CREATE      (3L),
  /**
   * <code>TRUNCATE_EXISTING</code>
   */
  TRUNCATE_EXISTING   (4L),
  
  APPEND_DATA         (8L),
  APPEND_DATA_ATOMIC  (16L),
  TEXT_MODE           (32L),
  BLOCK_READ          (64L),
  BLOCK_WRITE         (128L),
  BLOCK_DELETE        (256L),
  BLOCK_ADVISORY      (512L),
  NOFOLLOW            (1024L),
  DELETE_ON_CLOSE     (2048L),
  ACCESS_AUDIT_ALARM_INFO (4096L),
  ACCESS_BACKUP       (8192L),
  BACKUP_STEAM        (16384L),
  OVERRIDE_OWNER      (32768L);
  
  private long longValue;
  
  OFlag(long longValue) {
    this.longValue = longValue;
  }
  
  public long longValue() { return this.longValue; }
}
