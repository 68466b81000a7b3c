package fxp;

/**
 * Renaming a File
 * 
 * uint32      flags
 * SSH_FXF_RENAME_OVERWRITE  0x00000001
 * SSH_FXF_RENAME_ATOMIC     0x00000002
 * SSH_FXF_RENAME_NATIVE     0x00000004 
 */
public enum RenameFlag implements Flag {
  /** The presence of this flag indicates that the rename operation should
   * overwrite any existing file which has newpath as its name */
  OVERWRITE(0x00000001),
  /** The presence of this flag indicates that the rename operation should
   * completely succeed or the target should be left unchanged
   */
  ATOMIC(0x00000002),
  /** The presence of this flag indicates that the rename operation should
   * use the native name syntax of the target system. If this flag is absent,
   * then Unix name syntax should be assumed.
   */
  NATIVE(0x00000004); 
  
  /**
   * Single bits that combine by OR: OVERWRITE and ATOMIC together are 0x3.
   */
  private long value;
  
  RenameFlag(long value) {
    this.value = value;
  }
  public long longValue() {
    return value;
  }
}
