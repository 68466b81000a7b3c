/*
 * READ request: after the GeneralOutPkt header it writes the handle, the 64-bit offset and the
 * 32-bit length, in that order.
 */
package fxp;

import arch.Uint32;
import arch.Uint64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * READ - Reads from an open file
 * 
 * Reads up to len bytes at the given offset of the file
 * identified by the handle.
 */
public class ReadPkt extends GeneralOutPkt {
  private Handle handle;
  private Uint64 offset;
  private Uint32 len;

  public ReadPkt(Version version, Handle handle, Uint64 offset, Uint32 len) {
    super(version, PacketType.READ);
    this.handle = handle;
    this.offset = offset;
    this.len = len;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + handle.toStringData(sep);
    string = string + sep + "Offset: " + offset.toString();
    string = string + sep + "Len: " + len.toString();
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    handle.writeTo(out);
    offset.writeTo(out);
    len.writeTo(out);
  }
  
  /**
   * Adds up exactly the parts writeTo writes. A field added to one method must be added to the
   * other, or the computed size no longer matches the bytes sent.
   */
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + handle.getRealSize();
    size = size + offset.getRealSize();
    size = size + len.getRealSize();
    return size;
  }
}
