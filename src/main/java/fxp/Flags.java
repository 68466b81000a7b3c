/*
 * Base for flag words held as a Uint32 that starts at zero: setFlag passes a flag's value to
 * setBits and contains tests it with the inherited contains; subclasses supply the text form.
 */
package fxp;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>Flags</code>
 */
public abstract class Flags<T extends Flag> extends Uint32 {
  private static final long serialVersionUID = 1L;
  
  protected Flags(InputStream in) throws IOException {
    super(in);
  }
  
  public Flags() {
    super(0);
  }
  
  public abstract String toStringData(String tab);
  
  public void setFlag(T bit) {
    super.setBits(bit.longValue());
  }
  
  public boolean contains(T bit) {
    return super.contains(bit.longValue());
  }
  
  public int getRealSize() { return super.getRealSize(); }
}
