/*
 * Base for packets the client sends. writeTo emits the one-byte packet type, and subclasses call
 * super.writeTo before appending their own fields, so the type byte leads. toByteArray runs
 * writeTo into an in-memory buffer and returns its contents.
 */
package fxp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import trans.Byteable;

public abstract class OutputPkt extends Packet implements Byteable {

  protected OutputPkt(Version version, PacketType packetType) {
    super(version, packetType);
  }

  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream(32764);
    try {
      writeTo(out);
    } catch (IOException e) {
      
    }
    return out.toByteArray();
  }
  
  protected String toStringData(String sep) {
    return super.toStringData(sep);
  }
  
  protected void writeTo(OutputStream out) throws IOException {
    getPacketType().writeTo(out);
  }

  protected static int getSize() {
    return Packet.getSize();
  }
  
  @Override
  protected int getRealSize() {
    return super.getRealSize();
  }  
}
