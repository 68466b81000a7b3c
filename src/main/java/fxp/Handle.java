/*
 * Opaque handle returned by the server and written back in later requests, read as a binary
 * string; getSize reports BinaryString.getSize(256) as a fixed estimate.
 */
package fxp;

import arch.BinaryString;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>Handle</code>
 */
public class Handle extends BinaryString {
  public Handle(InputStream in) throws IOException {
    super(in);
  }
  
  protected String toStringData(String tab) {
    String out = tab + "Handle: " + super.toString();
    return out;
  }
  
  protected static int getSize()      { return BinaryString.getSize(256); }
  public         int getRealSize() { return super.getRealSize(); }
}
