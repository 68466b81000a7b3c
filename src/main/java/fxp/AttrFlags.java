/*
 * Holds a set of attribute flags, either empty or read from a stream by the base class, and prints
 * each set flag after one heading, in the order AttrFlag declares them.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;

public class AttrFlags extends Flags<AttrFlag> {

  private static final long serialVersionUID = 1L;
  
  public AttrFlags(InputStream in) throws IOException {
    super(in);
  }
  
  public AttrFlags() {
    super();
  }
  
  public String toStringData(String sep) {
    String string = sep + "Attribute Flags:";
    for (AttrFlag flag : AttrFlag.values()) {
      if (contains(flag)) {
        string = string + sep + flag;
      }
    }
    return string;
  }
}
