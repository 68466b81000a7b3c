/*
 * Packet that can both be written and parsed: from a byte array it reads the type byte, builds the
 * packet for that type and then calls the subclass readFrom on the rest.
 */
package fxp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>IOPkt</code>
 */
public abstract class IOPkt extends OutputPkt {
  protected IOPkt(Version version, byte[] ba) throws IOException {
    this(version, new ByteArrayInputStream(ba));
  }
  
  private IOPkt(Version version, InputStream in) throws IOException {
    this(version, PacketType.readFrom(in));
    this.readFrom(in);
  }
  
  protected IOPkt(Version version, PacketType myType) {
    super(version, myType);
  }
  
  protected abstract void readFrom(InputStream in) throws IOException;
  
  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Any IOException is discarded and the bytes written before it are returned.
    try {
      writeTo(out);
    } catch (IOException e) {}
    return out.toByteArray();
  }
  
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
  }
}
