/*
 * Gives a flag's numeric value so Flags can set and test it in its word.
 */
package fxp;

/**
 * <code>Flag</code>
 */
public interface Flag {
  public long longValue();
}
