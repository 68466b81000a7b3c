/*
 * Base for requests that carry a request ID after the inherited header, in writeTo, in the size
 * sum and in the text form.
 */
package fxp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>GeneralOutPkt</code>
 */
public abstract class GeneralOutPkt extends OutputPkt {
  protected RequestID requestID = null;
  
  protected GeneralOutPkt(Version version, PacketType packetType) {
    this(version, packetType, true);
  }
  
  /**
   * With genRequestID false the ID stays null until reuse is called; writeTo, getRealSize and
   * toStringData all dereference it, so that call must come first.
   */
  protected GeneralOutPkt(Version version, PacketType packetType, boolean genRequestID) {
    super(version, packetType);
    if (genRequestID) this.requestID = new RequestID();
  }
  
  /**
   * Advances an existing ID with setToNext, or creates one when none was made.
   */
  protected void reuse() {
    if (this.requestID != null) this.requestID.setToNext();
    else                        this.requestID = new RequestID();
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += this.requestID.toStringData(tab);
    out += this.version.toStringData(tab);
    return out;
  }
  
  
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    this.requestID.writeTo(out); // Request ID
  }
  
  protected static int getSize() {
    int size = OutputPkt.getSize();
    size += 4; // Request ID
    return size;
  }
  
  protected        int getRealSize() {
    int size = super.getRealSize();
    size += this.requestID.getRealSize();
    return size;
  }
  
  public long getRequestID() { return this.requestID.longValue(); }
}
