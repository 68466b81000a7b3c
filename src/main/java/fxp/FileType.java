/*
 * Maps the one-byte file-type codes 1 to 9 to constants and back, reading and writing the code as
 * a single byte.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>FileType</code>
 */
public enum FileType {
  REGULAR(1),
  DIRECTORY(2),
  SYMLINK(3),
  SPECIAL(4),
  UNKNOWN(5),
  SOCKET(6),
  CHAR_DEVICE(7),
  BLOCK_DEVICE(8),
  FIFO(9);
  
  private byte byteValue;
  
  FileType(int byteValue) {
    this.byteValue = (byte)byteValue;
  }
  
  public int byteValue() {
    return this.byteValue;
  }
  
  private static FileType[] typeMap = null;
  /**
   * The table is built on first call with the code as index, so code 0 gives null, and a code
   * above 9 or a negative one, such as -1 from read at end of stream, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static FileType valueOf(byte byteValue) {
    if (typeMap == null) {
      typeMap = new FileType[10];
      for (FileType ft : FileType.values()) {
        typeMap[ft.byteValue()] = ft;
      }
    }
    return typeMap[byteValue];
  }
  
  public static FileType readFrom(InputStream in) throws IOException {
    return FileType.valueOf((byte)in.read());
  }
  
  public void writeTo(OutputStream out) throws IOException {
    out.write(this.byteValue);
  }
  
  protected static int getSize() { return 1; }
  protected        int getRealSize() { return 1; }
}
