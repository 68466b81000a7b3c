package fxp;

/**
 * Desired access of OPEN (ace-mask)
 * 
 * ACE4_READ_DATA         0x00000001
 * ACE4_WRITE_DATA        0x00000002
 * ACE4_APPEND_DATA       0x00000004
 * ACE4_READ_ATTRIBUTES   0x00000080
 * ACE4_WRITE_ATTRIBUTES  0x00000100
 */
public enum ACEMaskFlag implements Flag {
  /** Read the data of the file */
  READ_DATA(0x00000001),
  /** Modify the data of the file */
  WRITE_DATA(0x00000002),
  /** Append data to the file */
  APPEND_DATA(0x00000004),
  /** Read the basic attributes of the file */
  READ_ATTRIBUTES(0x00000080),
  /** Change the basic attributes of the file */
  WRITE_ATTRIBUTES(0x00000100);
  
  /**
   * One bit per flag, so a mask is their OR. For example, READ_DATA | WRITE_DATA = 0x3.
   */
  private long longValue = 0;
  
  ACEMaskFlag(long longValue) {
    this.longValue = longValue;
  }

  public long longValue() {
    return longValue;
  }
}
