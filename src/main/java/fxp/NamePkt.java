/*
 * Parses a NAME reply: request ID, an entry count, then that many entries, each a file name, for
 * older versions a long name, and attributes, followed for the current version by an optional
 * end-of-list boolean.
 */
package fxp;

import arch.Bool;
import arch.UTF8String;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * <code>NamePkt</code>
 */
public class NamePkt extends GeneralInPkt {
  private NameEntry[] list;
  private int         count;
  private Bool        eol; // end of list
  
  public NamePkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  protected void readFrom(InputStream in) throws IOException {
    super.readFrom(in);
    // For example a count of 5 with 3 bytes left is rejected before any array is allocated, which
    // bounds the allocation by the packet size.
    long entryCount = Uint32.longValue(in);
    // every name entry occupies at least one byte of the remaining packet data
    if (entryCount < 0 || entryCount > in.available()) {
      throw new IOException("Invalid name count in NAME packet: " + entryCount);
    }
    this.count = (int) entryCount;
    this.list = new NameEntry[this.count];
    if (this.version.compareTo(Version.getCurrent()) >= 0) {
      for (int i = 0; i < this.count; ++i) {
        list[i] = new NameEntry(new UTF8String(in), null, new Attrs(version, in));
      }
      if (in.available() > 0) eol = new Bool(in);
    } else {
      for (int i = 0; i < this.count; ++i) {
        list[i] = new NameEntry(new UTF8String(in), new UTF8String(in), new Attrs(version, in));
      }
    }
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += tab + "Count: " + count;
    for (NameEntry entry : list) {
          out += entry.toStringData(tab);
    }
    return out;
  }
  
  public NameEntry[] getNameList() { return list; }
  /**
   * Needs at least one entry; with a count of 0, list[0] throws ArrayIndexOutOfBoundsException.
   */
  public UTF8String  getFileName() { return list[0].getFileName(); }
  public Bool        getEOL()      { return eol; }  // end of list
}
