package fxp;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>OFlags</code>
 */
public class OFlags extends Flags<OFlag> {
  private static final long serialVersionUID = 1L;
  
  public OFlags(InputStream in) throws IOException {
    super(in);
  }
  
  public OFlags() {
    super();
  }

  /** The first five flags are a disposition, a number in the low three bits */
  public boolean contains(OFlag flag) {
    // Example: word 10 (APPEND_DATA plus OPEN_EXISTING) has low bits 2, so OPEN_EXISTING matches
    // and CREATE_NEW does not.
    if (flag.longValue() <= OFlag.TRUNCATE_EXISTING.longValue()) return (longValue() & 7) == flag.longValue();
    return super.contains(flag);
  }

  /**
   * Every word matches exactly one disposition, so the output always names one, CREATE_NEW when
   * the low bits are 0.
   */
  public String toStringData(String tab) {
    String output = tab + "Open Flags:";
    for (OFlag flag : OFlag.values()) {
      if (this.contains(flag)) output += tab + flag;
    }
    return output;
  }
}
