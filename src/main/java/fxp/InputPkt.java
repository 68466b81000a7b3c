/*
 * Base for received packets: the constructor reads the type byte, then calls the subclass
 * readFrom, which runs before subclass field initializers and constructor bodies.
 */
package fxp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>InputPkt</code>
 */
public abstract class InputPkt extends Packet {
  protected InputPkt(Version version, byte[] ba) throws IOException {
    this(version, new ByteArrayInputStream(ba));
  }
  
  protected InputPkt(Version version, InputStream in) throws IOException {
    super(version, PacketType.readFrom(in));
    this.readFrom(in);
  }
  
  protected abstract void readFrom(InputStream in) throws IOException;
  
  protected String toStringData(String tab) {
    return super.toStringData(tab);
  }
}
