/*
 * Set of Permission flags, either empty or read from a stream through the Flags constructor.
 * toStringData lists each set bit, lowest value first, under a "Permissions:" heading.
 */
package fxp;

import java.io.IOException;
import java.io.InputStream;

public class Permissions extends Flags<Permission> {
  private static final long serialVersionUID = 1L;

  public Permissions(InputStream in) throws IOException {
    super(in);
  }

  public Permissions() {
    super();
  }
  public String toStringData(String sep) {
    String string = sep + "Permissions:";
    for (Permission flag : Permission.values()) {
      if (contains(flag)) {
        string = string + sep + flag;
      }
    }
    return string;
  }
}
