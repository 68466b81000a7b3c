/*
 * Builds a MKDIR request: after the request header come the directory name as UTF-8 and the
 * attributes to apply, in that order.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>MkDirPkt</code>
 */
public class MkDirPkt extends GeneralOutPkt {
  private UTF8String directoryName;
  private Attrs      attrs;
  
  public MkDirPkt(Version version, UTF8String directoryName, Attrs attrs) {
    super(version, PacketType.MKDIR);
    this.directoryName = directoryName;
    this.attrs = attrs;
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += tab + "Directory Name: " + this.directoryName.toString();
    out += this.attrs.toStringData(tab);
    return out;
  }
  
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    this.directoryName.writeTo(out);
    this.attrs.writeTo(out);
  }

  /**
   * Sums the same three parts writeTo writes, so a change to one must be made in the other.
   */
  protected int getRealSize() {
    int size = super.getRealSize();
    size += directoryName.getRealSize();
    size += attrs.getRealSize();
    return size;
  }
}
