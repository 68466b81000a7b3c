/*
 * Builds the OPEN request for a file. Only the flag form the packet's version sends is guaranteed
 * to be filled in: desiredAccess and oFlags when the version compares at least equal to the
 * current one, pFlags otherwise. The other form can stay null. toStringData, writeTo and
 * getRealSize branch on the same compareTo test, so the printed fields, the bytes written and the
 * computed size stay in step.
 */
package fxp;

import arch.UTF8String;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OPEN - opens or creates a file for reading or writing
 * 
 * Newer protocol versions send the desired access and open flags,
 * older ones send the pflags; each constructor derives the other form
 * when the packet's version needs it.
 */
public class OpenPkt extends GeneralOutPkt {
  private UTF8String filename;
  private OFlags oFlags;
  private ACEMask desiredAccess = null;
  /**
   * Left null by the first constructor when the version is current or newer; no method reads it on
   * that path.
   */
  private PFlags pFlags;
  private Attrs attrs;
  
  public OpenPkt(Version version, UTF8String filename, ACEMask desiredAccess, OFlags oFlags, Attrs attrs) {
    super(version, PacketType.OPEN);
    
    this.filename = filename;
    this.desiredAccess = desiredAccess;
    this.oFlags = oFlags;
    this.attrs = attrs;
    
    // pFlags are built only for older versions, and desiredAccess and oFlags must then be non-null
    // because both are read here. Example: READ_DATA, WRITE_DATA and APPEND_DATA with the oFlag
    // APPEND_DATA give READ, WRITE and APPEND.
    if (version.compareTo(Version.getCurrent()) < 0) {
      pFlags = new PFlags();
      
      if (desiredAccess.contains(ACEMaskFlag.READ_DATA) || desiredAccess.contains(ACEMaskFlag.READ_ATTRIBUTES))
        pFlags.setFlag(PFlag.READ);
      
      if (desiredAccess.contains(ACEMaskFlag.WRITE_DATA) || desiredAccess.contains(ACEMaskFlag.WRITE_ATTRIBUTES))
        pFlags.setFlag(PFlag.WRITE);
      
      // APPEND is set only when WRITE was derived just above, the append right is requested and an
      // append open flag is present; either APPEND_DATA or APPEND_DATA_ATOMIC is enough.
      if ((pFlags.contains(PFlag.WRITE)) && desiredAccess.contains(ACEMaskFlag.APPEND_DATA) && (oFlags.contains(OFlag.APPEND_DATA) || oFlags.contains(OFlag.APPEND_DATA_ATOMIC)) )
        pFlags.setFlag(PFlag.APPEND);

      if (oFlags.contains(OFlag.OPEN_OR_CREATE)) {
        pFlags.setFlag(PFlag.CREAT);
      }
      
      if (oFlags.contains(OFlag.TRUNCATE_EXISTING))
        pFlags.setFlag(PFlag.TRUNC);
        
      if (oFlags.contains(OFlag.CREATE_TRUNCATE)) {
        pFlags.setFlag(PFlag.CREAT);
        pFlags.setFlag(PFlag.TRUNC);
      }
        
      if (oFlags.contains(OFlag.CREATE_NEW)) {
        pFlags.setFlag(PFlag.CREAT);
        pFlags.setFlag(PFlag.EXCL);
      }
    }
  }
  
  public OpenPkt(Version version, UTF8String filename, PFlags pFlags, Attrs attrs) {
    super(version, PacketType.OPEN);
    
    this.filename = filename;
    this.pFlags = pFlags;
    this.attrs = attrs;
    
    // The reverse mapping runs only for current or newer versions. For older ones, oFlags and
    // desiredAccess stay null and pFlags is sent as given.
    if (version.compareTo(Version.getCurrent()) >= 0) {
      oFlags = new OFlags();
      desiredAccess = new ACEMask();
      
      if (pFlags.contains(PFlag.READ)) {
        desiredAccess.setFlag(ACEMaskFlag.READ_DATA);
        desiredAccess.setFlag(ACEMaskFlag.READ_ATTRIBUTES);
      }
      
      if (pFlags.contains(PFlag.WRITE)) {
        desiredAccess.setFlag(ACEMaskFlag.WRITE_DATA);
        desiredAccess.setFlag(ACEMaskFlag.WRITE_ATTRIBUTES);
      }
      
      // APPEND also grants the write rights, even when WRITE itself is absent.
      if (pFlags.contains(PFlag.APPEND)) {
        desiredAccess.setFlag(ACEMaskFlag.WRITE_DATA);
        desiredAccess.setFlag(ACEMaskFlag.WRITE_ATTRIBUTES);
        desiredAccess.setFlag(ACEMaskFlag.APPEND_DATA);
        oFlags.setFlag(OFlag.APPEND_DATA);
        oFlags.setFlag(OFlag.APPEND_DATA_ATOMIC);
      }
      
      // Exactly one open mode is picked. With CREAT, TRUNC is checked before EXCL, so CREAT, TRUNC
      // and EXCL together give CREATE_TRUNCATE. Without CREAT, only TRUNC maps to anything
      // (TRUNCATE_EXISTING), and EXCL alone is dropped.
      if (pFlags.contains(PFlag.CREAT)) {
        if (pFlags.contains(PFlag.TRUNC))
          oFlags.setFlag(OFlag.CREATE_TRUNCATE);
        else if (pFlags.contains(PFlag.EXCL))
          oFlags.setFlag(OFlag.CREATE_NEW);
        else
          oFlags.setFlag(OFlag.OPEN_OR_CREATE);
      } else {
        if (pFlags.contains(PFlag.TRUNC))
          oFlags.setFlag(OFlag.TRUNCATE_EXISTING);
      }
    }
  }

  
  protected String toStringData(String sep) {
    String string = super.toStringData(sep);
    string = string + sep + "FileName: " + filename.toString();
    if (version.compareTo(Version.getCurrent()) >= 0) {
      string = string + desiredAccess.toStringData(sep);
      string = string + oFlags.toStringData(sep);
    } else {
      string = string + pFlags.toStringData(sep);
    }
    string = string + attrs.toStringData(sep);
    return string;
  }
  
  @Override
  protected void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    filename.writeTo(out);
    if (version.compareTo(Version.getCurrent()) >= 0) {
      desiredAccess.writeTo(out);
      oFlags.writeTo(out);
    } else {
      pFlags.writeTo(out);
    }
    attrs.writeTo(out);
  }
  
  /**
   * Gives the smallest encoded length for a version without needing an instance. It adds the
   * header, a filename measured by UTF8String.getSize(0), and then either two 4-byte fields for
   * current or newer versions or one 4-byte pflags field otherwise. Attrs.getSize for that version
   * comes last.
   */
  protected static int getSize(Version version) {
    int size = GeneralOutPkt.getSize();
    size = size + UTF8String.getSize(0);
    if (version.compareTo(Version.getCurrent()) >= 0) {
      size = size + 4; // desiredAccess
      size = size + 4;  // oflag
    } else {
      size = size + 4;
    }
    size = size + Attrs.getSize(version);
    return size;
  }

  @Override
  protected int getRealSize() {
    int size = super.getRealSize();
    size = size + filename.getRealSize();
    if (version.compareTo(Version.getCurrent()) >= 0) {
      size = size + desiredAccess.getRealSize();
      size = size + oFlags.getRealSize();
    } else {
      size = size + pFlags.getRealSize();
    }
    size = size + attrs.getRealSize();
    return size;
  }  
}
