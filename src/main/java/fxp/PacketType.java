package fxp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public enum PacketType {
  /** uint32 version */
  INIT(1, 3),
  /** uint32 version */
  VERSION(2, 3),
  /** uint32 id; UTF8String filename; uint32 pflags; ATTRS attrs */
  OPEN(3, 3),
  /** uint32 id; string handle */
  CLOSE(4, 3),
  /** uint32 id; string handle; uint64 offset; uint32 len */
  READ(5,3),
  /** uint32 id; string handle; uint64 offset; string data */
  WRITE(6, 3),
  /** uint32 id; UTF8String path */
  LSTAT(7,3),
  /** uint32 id; string handle */
  FSTAT(8, 3),
  /** uint32 id; UTF8String path; ATTRS attrs */
  SETSTAT(9,3),
  /** uint32 id; string handle; ATTRS attrs */
  FSETSTAT(10,3),
  /** uint32 id; UTF8String path */
  OPENDIR(11,3),
  /** uint32 id; string handle */
  READDIR(12,3),
  /** uint32 id; UTF8String filename */
  REMOVE(13,3),
  /** uint32 id; UTF8String path; ATTRS attrs */
  MKDIR(14,3),
  /** uint32 id; UTF8String path */
  RMDIR(15,3),
  /** uint32 id; UTF8String path */
  REALPATH(16, 3),
  /** uint32 id; UTF8String path */
  STAT(17,3),
  /** uint32 id; UTF8String oldpath; UTF8String newpath */
  RENAME(18,3),
  /** uint32 id; UTF8String path */
  READLINK(19,3),
  /** uint32 id; UTF8String linkpath; UTF8String targetpath */
  SYMLINK(20,3),
  /** uint32 id; UTF8String newlinkpath; UTF8String targetpath; bool symlink */
  LINK(21,6),
  /** uint32 id; string handle; uint64 offset; uint64 length; byte mask */
  BLOCK(22,6),
  /** uint32 id; string handle; uint64 offset; uint64 length */
  UNBLOCK(23,6),
  /** uint32 id; uint32 error/status code; UTF8String error message; UTF8String language tag */
  STATUS(101,3),
  /** uint32 id; string handle */
  HANDLE(102,3),
  /** uint32 id; string data */
  DATA(103,3),
  NAME(104,3),
  ATTRS(105,3),
  /** uint32 id; string request-name */
  EXTENDED(200,3),
  EXTENDED_REPLY(201,3);

  /**
   * Lookup table indexed by the wire value; entries for unused values in the gaps stay null.
   */
  private static final PacketType[] toValueOfByte = loadToValueOfBytes();
  
  private static PacketType[] loadToValueOfBytes() {
    PacketType[] values = values();
    // The highest value should be last
    PacketType[] toValues = new PacketType[values[values.length - 1].value + 1];
    for (PacketType packetType : values) {
      toValues[packetType.value] = packetType;
    }
    return toValues;
  }

  public static PacketType valueOf(int value) {
    // Throws ArrayIndexOutOfBoundsException outside 0 to 201, and returns null for gaps such as
    // 50.
    return toValueOfByte[value];
  }

  private final int value;
  
  private Version protocolVersion;

  PacketType(int value, int version) {
    this.value = value;
    // The second argument is kept as the type's protocol version: 6 for LINK, BLOCK and UNBLOCK,
    // and 3 for all others.
    this.protocolVersion = new Version(version);
  }

  public static PacketType readFrom(InputStream in) throws IOException {
    int value = in.read();
    // read() gives -1 at end of stream; that value, out-of-range bytes and gaps all lead to the
    // IOException.
    PacketType packetType = (value >= 0 && value < toValueOfByte.length) ? toValueOfByte[value] : null;
    if (packetType == null) throw new IOException("Unknown SSH FTP packet type: " + value);
    return packetType;
  }

  public static byte toByte(PacketType packetType) {
    // Values over 127 wrap to negative numbers: EXTENDED's 200 becomes -56.
    return (byte) packetType.value;
  }

  public byte toByte() {
    return (byte)value;
  }

  public void writeTo(OutputStream out) throws IOException {
    // OutputStream.write keeps only the low 8 bits of the int, so each type takes one byte.
    out.write(value);
  }
  
  public Version getProtocolVersion() {
    return protocolVersion;
  }
  
  protected String toStringData(String sep) {
    return sep + "Packet Type: " + toString();
  }
  
  public static int getSize() {
    return 1;
  }
}
