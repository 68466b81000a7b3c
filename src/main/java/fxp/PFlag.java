package fxp;

/**
 * File Open Flags (pflags)
 * 
 * FXF_READ            0x00000001
 * FXF_WRITE           0x00000002
 * FXF_APPEND          0x00000004
 * FXF_CREAT           0x00000008
 * FXF_TRUNC           0x00000010
 * FXF_EXCL            0x00000020
 */
public enum PFlag implements Flag {
  /** Open the file for reading */
  READ(0x00000001),
  /** Open the file for writing */
  WRITE(0x00000002),
  /** Force all writes to append data at the end of the file */
  APPEND(0x00000004),
  /** If this flag is specified, then a new file will be created if one does not already exist */
  CREAT(0x00000008),
  /** If the file already exists, the file must be truncated */
  TRUNC(0x00000010),
  /** Can only be used if FXF_CREAT is presented, in this case, if the file already exists, 
   * the request must fail */
  EXCL(0x00000020);
  
  /**
   * Each value is a single bit, so flags combine by OR: READ, WRITE and CREAT give 0x0B.
   */
  private long longValue = 0;
  
  PFlag(long longValue) {
    this.longValue = longValue;
  }

  public long longValue() {
    return longValue;
  }
}
