/*
 * One name in a NAME reply: file name, optional long name and attributes.
 */
package fxp;

import arch.UTF8String;

public class NameEntry {
  
  private UTF8String fileName;
  private UTF8String longName;
  private Attrs attrs;

  public NameEntry(UTF8String fileName, UTF8String longName, Attrs attrs) {
    this.fileName = fileName;
    this.longName = longName;
    this.attrs = attrs;
  }
  
  public UTF8String getFileName()          { return this.fileName; }
  /**
   * Newer versions send no long name, so the file name is returned in its place; toStringData
   * prints a long name only when one exists.
   */
  public UTF8String getLongName()          { return (this.longName != null ? this.longName : this.fileName); }
  public Attrs      getAttrs()            { return this.attrs; }
  
  public String toStringData(String tab) {
    String tab2 = tab + '\t';
    String out = tab + "Name Entry: ";
    out += tab2 + "File name: " + this.fileName;
    if (this.longName != null) out += tab2 + "Long name: " + this.longName;
    out += this.attrs.toStringData(tab2);
    return out;
  }
}
