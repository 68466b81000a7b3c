/*
 * STAT request for a path, with attribute flags sent only when the version equals the current one.
 * toStringData, writeTo and getRealSize all use that same equality test.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * STAT - Retrieves file attributes
 * 
 * The attribute flags are only sent for the current protocol version.
 */
public class StatPkt extends GeneralOutPkt {
  private UTF8String path;
  private AttrFlags attrFlags = new AttrFlags();
  
  public StatPkt(Version version, UTF8String path) {
    super(version, PacketType.STAT);
    this.path = path;
    
    // With no flags given, the current version asks for size, owner and group, permissions, access
    // time and modify time. Other versions get size, UIDGID, permissions and access time, a set
    // writeTo leaves out because the version is not current.
    if (version.equals(Version.getCurrent())) {
      attrFlags.setFlag(AttrFlag.SIZE);
      attrFlags.setFlag(AttrFlag.OWNERGROUP);
      attrFlags.setFlag(AttrFlag.PERMISSIONS);
      attrFlags.setFlag(AttrFlag.ACCESSTIME);
      attrFlags.setFlag(AttrFlag.MODIFYTIME);
    } else {
      attrFlags.setFlag(AttrFlag.SIZE);
      attrFlags.setFlag(AttrFlag.UIDGID);
      attrFlags.setFlag(AttrFlag.PERMISSIONS);
      attrFlags.setFlag(AttrFlag.ACCESSTIME);
    }
  }
  
  /**
   * The caller's flags replace the default set and, like it, are sent only when the version is
   * current.
   */
  public StatPkt(Version version, UTF8String path, AttrFlags attrFlags) {
    super(version, PacketType.STAT);
    this.path = path;
    this.attrFlags = attrFlags;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "Path: " + path;     
    if (version.equals(Version.getCurrent())) {
      string = string + attrFlags.toStringData(sep);    
    }
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    path.writeTo(out);
    if (version.equals(Version.getCurrent())) {
      attrFlags.writeTo(out);
    }
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + path.getRealSize();
    if (version.equals(Version.getCurrent())) {
      size = size + attrFlags.getRealSize();
    }
    return size;
  }
}
