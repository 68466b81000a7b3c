package fxp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * READDIR - Reads names from an open directory
 * 
 * Uses the handle obtained by opening the directory.
 */
public class ReadDirPkt extends GeneralOutPkt {
  
  /**
   * Handle obtained for a directory opened with OpenDirPkt; it is sent as given.
   */
  private Handle handle;

  /**
   * Constructor
   * 
   * @param version the Protocol version of the Packet
   * @param handle Handle from {@link OpenDirPkt}
   */
  public ReadDirPkt(Version version, Handle handle) {
    super(version, PacketType.READDIR);
    this.handle = handle;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + handle.toStringData(sep);
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    handle.writeTo(out);
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    // The size follows writeTo field by field: the inherited fields plus the handle.
    size = size + handle.getRealSize();
    return size;
  }
}
