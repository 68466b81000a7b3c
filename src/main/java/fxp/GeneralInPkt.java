/*
 * Base for replies that carry a request ID right after the type byte; subclasses call
 * super.readFrom first so the ID is parsed before their own fields.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>GeneralInPkt</code>
 */
public abstract class GeneralInPkt extends InputPkt {
  protected RequestID requestID;

  protected GeneralInPkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  protected void readFrom(InputStream in) throws IOException {
    this.requestID = new RequestID(RequestID.longValue(in));
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += this.requestID.toStringData(tab);
    return out;
  }
  
  public long getRequestID() { return this.requestID.longValue(); }
}
