/*
 * REMOVE request: writeTo sends the GeneralOutPkt header followed by the filename, and getRealSize
 * adds the filename's real size to the header's so it matches those bytes.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * REMOVE - Deletes a file
 * 
 * This packet is used to delete a file on the server.
 */
public class RemovePkt extends GeneralOutPkt {
  
  private UTF8String filename;
  
  public RemovePkt(Version version, UTF8String filename) {
    super(version, PacketType.REMOVE);
    this.filename = filename;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "File Name: " + filename.toString();
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    filename.writeTo(out);
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + filename.getRealSize();
    return size;
  }
}
