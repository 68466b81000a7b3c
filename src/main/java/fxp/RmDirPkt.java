/*
 * RMDIR request: writeTo sends the GeneralOutPkt header and then the directory name, and
 * getRealSize sums the same two parts so it matches the written length.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RMDIR - Removes a directory
 * 
 * This packet is used to remove a directory from the server.
 */
public class RmDirPkt extends GeneralOutPkt {
  
  private UTF8String directoryName;
  
  public RmDirPkt(Version version, UTF8String directoryName) {
    super(version, PacketType.RMDIR);
    this.directoryName = directoryName;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    // directoryName must be non-null here and in writeTo and getRealSize, since each calls a
    // method on it.
    string = string + sep + "Directory Name: " + directoryName.toString();
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    directoryName.writeTo(out);
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + directoryName.getRealSize();
    return size;
  }
}
