package fxp;

import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * STATUS - the result of a request
 * 
 * A status code of 0 is success, any other code a failure
 * (2: no such file), described by the message.
 */
public class StatusPkt extends GeneralInPkt {
  private Uint32     statusCode;
  private UTF8String message;
  private UTF8String languageTag;
  
  public StatusPkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  /**
   * The general fields come first, then code, message and language tag in wire order.
   */
  protected void readFrom(InputStream in) throws IOException {
    super.readFrom(in);
    this.statusCode = new Uint32(in);
    this.message = new UTF8String(in);
    this.languageTag = new UTF8String(in);
  }
  
  /**
   * 0 on success. The tests expect 1 at end of file and 2 for no such file.
   */
  public long getStatusCode() { return this.statusCode.longValue(); }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += tab + "Status Code: " + this.statusCode;
    out += tab + "Message: " + this.message;
    out += tab + "Language Tag: " + this.languageTag;
    return out;
  }
}
