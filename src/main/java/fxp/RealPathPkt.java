/*
 * REALPATH request that can carry a control byte and extra path parts. The constructors chain so
 * each sets originalPath, with control defaulting to noCheck and composePath staying null unless
 * one is passed. writeTo, getRealSize and toStringData all skip the compose parts when composePath
 * is null.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RealPath Packet
 * <p>
 * Asks the server to canonicalize a path name to an absolute path.
 * Written as:
 * 
 *     string     original-path
 *     byte       control
 *     string     compose-path[]
 */
public class RealPathPkt extends GeneralOutPkt {
  
  /**
   * The three named control values; the constructors accept any byte, not just these.
   */
  public static byte noCheck = 1;
  public static byte statIf = 2;
  public static byte statAlways = 3;
  
  private UTF8String originalPath;
  private byte control = noCheck;
  private UTF8String[] composePath;
  
  public RealPathPkt(Version version, UTF8String originalPath) {
    super(version, PacketType.REALPATH);
    this.originalPath = originalPath;
  }
  
  public RealPathPkt(Version version, UTF8String originalPath, byte control) {
    this(version, originalPath);
    this.control = control;
  }
  
  public RealPathPkt(Version version, UTF8String originalPath, UTF8String[] composePath) {
    this(version, originalPath);
    this.composePath = composePath;
  }
  
  /**
   * A single compose name is wrapped in a one-element array, so writeTo treats it like the array
   * form.
   */
  public RealPathPkt(Version version, UTF8String originalPath, byte control, UTF8String composeName) {
    this(version, originalPath, control);
    this.composePath = new UTF8String[1];
    this.composePath[0] = composeName;
  }
  
  public RealPathPkt(Version version, UTF8String originalPath, byte control, UTF8String[] composePath) {
    this(version, originalPath, control);
    this.composePath = composePath;
  }
  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "Original Path: " + originalPath;
    string = string + sep + "Control: " + control;
    if (this.composePath != null) {
      for (UTF8String path : composePath) {
        string = string + sep + "Compose Path: " + path;
      }
    }
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    originalPath.writeTo(out);
    // The control byte is written in every case, as noCheck when no constructor argument set it.
    // No count precedes the compose parts; each follows the previous one directly.
    out.write(control);
    if (this.composePath != null) {
      for (UTF8String path : composePath) {
        path.writeTo(out);
      }
    }
  }
  
  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    // Example: an original path of real size n and two compose parts of sizes a and b give the
    // header size plus n + 1 + a + b.
    size = size + originalPath.getRealSize() + 1; // the control byte
    if (this.composePath != null) {
      for (UTF8String path : composePath) {
        size = size + path.getRealSize();
      }
    }
    return size;
  }
}
