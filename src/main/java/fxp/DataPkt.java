/*
 * Parses a DATA reply: after the request ID come the file bytes as a binary string and, for
 * versions at least the current one, an optional end-of-file boolean that otherwise stays false.
 */
package fxp;

import arch.BinaryString;
import arch.Bool;
import arch.Bytes;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>DataPkt</code>
 */
public class DataPkt extends GeneralInPkt {
  private BinaryString data;
  private boolean eof;
  
  public DataPkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  /**
   * Fields set here must have no initializers, since this runs inside the superclass constructor
   * and an initializer would overwrite the result afterwards.
   */
  protected void readFrom(InputStream in) throws IOException {
    super.readFrom(in);
    this.data = new BinaryString(in);
    if ((version.compareTo(Version.getCurrent()) >= 0) && (in.available() > 0)) this.eof = Bool.booleanValue(in);
    // Leftover bytes are printed as text and hex, then read off the stream.
    if (in.available() > 0) {
      System.out.println("Unexepected data at end of data packet");
      byte[] ba = new byte[in.available()];
      in.read(ba);
      System.out.println("Data (char): " + Bytes.toCharString(ba, 50));
      System.out.println("Data (hex): " + Bytes.toHexString(ba, 50));
    }
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += tab + "Data: " + data.toString(50);
    return out;
  }
  
  public static int getSize() {
    int size = GeneralOutPkt.getSize();
    size += BinaryString.getSize(0);
    return size;
  }
  
  public byte[] getData() {
    return data.getByteArray();
  }
  
  public boolean isEOF() { return eof; }
}
