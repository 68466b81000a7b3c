/*
 * Adds a request ID to IOPkt: a new ID is generated when a packet is built for sending, writeTo
 * puts it after the inherited header, and readFrom rebuilds it from a value read off the stream.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>GeneralIOPkt</code>
 */
public abstract class GeneralIOPkt extends IOPkt {
  protected RequestID requestID;
  
  protected GeneralIOPkt(Version version, PacketType myType) {
    super(version, myType);
    this.requestID = new RequestID();
  }
  
  protected GeneralIOPkt(Version version, byte[] ba) throws IOException {
    super(version, ba);
  }
  
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    this.requestID.writeTo(out); // Request ID
  }
  
  protected void readFrom(InputStream in) throws IOException {
    this.requestID = new RequestID(RequestID.longValue(in));
  }
  
  public long getRequestID() { return this.requestID.longValue(); }
}
