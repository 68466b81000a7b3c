/*
 * Request identifier drawn from one static counter shared by every instance.
 */
package fxp;

import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

public class RequestID extends Uint32 {
  
  private static final long serialVersionUID = 1L;
  private static Uint32 nextID = new Uint32(0);
  
  /**
   * Assigns the next value from the shared counter; bytes is cleared together with value, dropping
   * whatever the inherited field held for the old ID.
   */
  public void setToNext() {
    bytes = null;
    value = nextID.postIncrementValue();
  }
  
  public RequestID() {
    super(nextID.postIncrement());
  }

  public RequestID(long longValue) {
    super(longValue);
  }

  public static long longValue(InputStream in) throws IOException {
    return Uint32.longValue(in);
  }

  protected String toStringData(String sep) {
    return sep + "Request ID: " + toString();
  }
  
  @Override
  public int getRealSize() {
    return super.getRealSize();
  }
}
