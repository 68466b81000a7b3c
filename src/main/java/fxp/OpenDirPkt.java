package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OPENDIR - Opens a directory for reading
 */
public class OpenDirPkt extends GeneralOutPkt {
  
  private UTF8String path;
  
  /**
   * Constructor
   * 
   * @param version the Protocol version of the Packet
   * @param path the path to open for reading
   */
  public OpenDirPkt(Version version, UTF8String path) {
    super(version, PacketType.OPENDIR);
    this.path = path;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "Path: " + path.toString();
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    // The path follows the inherited fields, in the same order that getRealSize sums them.
    path.writeTo(out);
  }
  
  protected static int getSize() {
    int size = GeneralOutPkt.getSize();
    // This is the minimum size: it counts the path as an empty string, whatever path the packet
    // holds.
    size = size + UTF8String.getSize(0);
    return size;
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + path.getRealSize();
    return size;
  }
}
