/*
 * The twelve Unix file mode bits as flags. Each value is the usual mode bit, so S_IRUSR, 0x100, is
 * octal 0400 and S_ISUID, 0x800, is octal 04000.
 */
package fxp;

public enum Permission implements Flag {
  S_IXOTH(0x00000001L), 
  S_IWOTH(0x00000002L), 
  S_IROTH(0x00000004L),
  S_IXGRP(0x00000008L), 
  S_IWGRP(0x00000010L), 
  S_IRGRP(0x00000020L),
  S_IXUSR(0x00000040L), 
  S_IWUSR(0x00000080L), 
  S_IRUSR(0x00000100L),
  S_ISVTX(0x00000200L),
  S_ISGID(0x00000400L),
  S_ISUID(0x00000800L);
  
  private long longValue = 0;
  
  Permission(long longValue) {
    this.longValue = longValue;
  }
  
  public long longValue() {
    return longValue;
  }
  
}
