/*
 * Parses a HANDLE reply: the request ID, then a handle that later requests such as FSTAT write
 * back to name the open file.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>HandlePkt</code>
 */
public class HandlePkt extends GeneralInPkt {
  /**
   * Assigned in readFrom during the superclass constructor, so it must have no initializer.
   */
  private Handle handle;
  
  protected HandlePkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  protected void readFrom(InputStream in) throws IOException {
    super.readFrom(in);
    this.handle = new Handle(in);
  }
  
  public Handle getHandle() { return this.handle; }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += this.handle.toStringData(tab);
    return out;
  }
}
