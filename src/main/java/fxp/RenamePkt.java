package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Renaming a File
 * 
 * The fields in this request have the following meanings:
 * 
 *    oldname           is the name of an existing file.
 *    newname           is the new name for the file.
 *    flags             only sent for the current protocol version
 *    
 *  byte          SSH_FXP_RENAME
 *  uint32        request-id
 *  UTF8String      oldname
 *  UTF8String      newname
 *  uint32        flags
 */
public class RenamePkt extends GeneralOutPkt {
  
  UTF8String oldName;
  UTF8String newName;
  
  /**
   * Empty by default, so the three-argument constructor sends no flag bits for the current
   * version.
   */
  RenameFlags flags = new RenameFlags();
  
  public RenamePkt(Version version, UTF8String oldName, UTF8String newName, RenameFlags flags) {
    this(version, oldName, newName);
    this.flags = flags;
  }
  
  public RenamePkt(Version version, UTF8String oldName, UTF8String newName) {
    super(version, PacketType.RENAME);
    this.oldName = oldName;
    this.newName = newName;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "Old Name: " + oldName;
    string = string + sep + "New Name: " + newName;
    if (version.equals(Version.getCurrent())) {
      string = string + flags.toStringData(sep);
    }
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    oldName.writeTo(out);
    newName.writeTo(out);
    // Flags are sent only when the version equals the current one exactly; both older and newer
    // versions omit them. toStringData and getRealSize use the same test and must stay in step
    // with it.
    if (version.equals(Version.getCurrent())) {
      flags.writeTo(out);
    }
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + oldName.getRealSize();
    size = size + newName.getRealSize();
    if (version.equals(Version.getCurrent())) {
      size = size + flags.getRealSize();
    }
    return size;
  }
}
