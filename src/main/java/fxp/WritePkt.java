/*
 * Builds a write request that puts a block of bytes at an offset of an open file; writeTo sends
 * the handle, the offset and the data after the base class's fields.
 */
package fxp;

import arch.BinaryString;
import arch.Uint64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * WRITE - Writes to an open file
 * 
 * Writes the data at the given offset of the file
 * identified by the handle.
 */
public class WritePkt extends GeneralOutPkt {
  private Handle handle;
  private Uint64 offset;
  private BinaryString data;

  public WritePkt(Version version, Handle handle, Uint64 offset, byte[] data) {
    super(version, PacketType.WRITE);
    this.handle = handle;
    this.offset = offset;
    this.data = new BinaryString(data);
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + handle.toStringData(sep);
    string = string + sep + "Offset: " + offset.toString();
    string = string + sep + "Data: " + data.toString(50);
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    handle.writeTo(out);
    offset.writeTo(out);
    data.writeTo(out);
  }
  
  /**
   * The result is a constant: BinaryString.getSize(0) stands in for the data, so the sum never
   * depends on any packet's data.
   */
  public static int getSize() {
    int size = GeneralOutPkt.getSize();
    size += Handle.getSize();
    size += Uint64.getSize();
    size += BinaryString.getSize(0);
    return size;
  }
}
