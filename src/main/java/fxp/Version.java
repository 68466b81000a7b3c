package fxp;

import arch.Uint32;

/**
 * The SFTP protocol version.
 * 
 * Packets are written in the forms of the current version when
 * their version is at least the current one, in the version 3 forms otherwise.
 */
public class Version extends Uint32 {
  
  private static final long serialVersionUID = 1L;
  /**
   * The highest version this client offers; VersionPkt lowers it to the server's.
   */
  private static final int current = 6;
  
  /** The newest version this client speaks */
  public static Version getCurrent() {
    return new Version();
  }
  
  public Version() {
    super(current);
  }

  public Version(int version) {
    super(version);
  }

  protected String toStringData(String sep) {
    return sep + "Version: " + toString();
  }
  
  @Override
  public boolean equals(Object other) {
    // Equal by number alone, and hashCode agrees with this.
    return (other instanceof Version) && ((Version) other).value == value;
  }
  
  @Override
  public int hashCode() {
    // The value came from an int, so the cast loses nothing.
    return (int) value;
  }
  
  @Override
  public int getRealSize() {
    return super.getRealSize();
  }
}
