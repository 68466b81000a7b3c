/*
 * Builds an FSTAT request for an open handle, writing the request header, the handle and, only
 * when the version equals the current one, an attribute-flag word naming which attributes to
 * return.
 */
package fxp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>FStatPkt</code>
 */
public class FStatPkt extends GeneralOutPkt {
  private Handle handle;
  private AttrFlags attrFlags = new AttrFlags();
  
  public FStatPkt(Version version, Handle handle) {
    super(version, PacketType.FSTAT);
    this.handle = handle;
    // Default flags differ by version; the older set is kept in memory but, like any flags, is
    // never written, printed or counted for a version other than the current one.
    if (version.equals(Version.getCurrent())) {
      this.attrFlags.setFlag(AttrFlag.SIZE);
      this.attrFlags.setFlag(AttrFlag.OWNERGROUP);
      this.attrFlags.setFlag(AttrFlag.PERMISSIONS);
      this.attrFlags.setFlag(AttrFlag.ACCESSTIME);
      this.attrFlags.setFlag(AttrFlag.MODIFYTIME);
    } else {
      this.attrFlags.setFlag(AttrFlag.SIZE);
      this.attrFlags.setFlag(AttrFlag.UIDGID);
      this.attrFlags.setFlag(AttrFlag.PERMISSIONS);
      this.attrFlags.setFlag(AttrFlag.ACCESSTIME);
    }
  }
  
  public FStatPkt(Version version, Handle handle, AttrFlags attrFlags) {
    super(version, PacketType.FSTAT);
    this.handle = handle;
    this.attrFlags = attrFlags;
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += handle.toStringData(tab);
    if (version.equals(Version.getCurrent())) out += attrFlags.toStringData(tab);
    return out;
  }
  
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    handle.writeTo(out);
    if (version.equals(Version.getCurrent())) attrFlags.writeTo(out);
  }
  
  /**
   * Must test the version the same way as writeTo so the size matches the bytes written.
   */
  protected int getRealSize() {
    int size = super.getRealSize();
    size += handle.getRealSize();
    if (version.equals(Version.getCurrent())) size += attrFlags.getRealSize();
    return size;
  }
}
