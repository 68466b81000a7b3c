package fxp;

import arch.ExtensionPair;
import arch.Uint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * VERSION - the server's answer to INIT
 * 
 * Holds the protocol version of the server and the extensions it supports.
 */
public class VersionPkt extends InputPkt {
  private Version serverVersion;
  private ExtensionPair[] extensions;
  
  public VersionPkt(Version version, InputStream in) throws IOException {
    super(version, in);
  }
  
  protected void readFrom(InputStream in) throws IOException {
    // The server's version is the first uint32 of the packet.
    this.serverVersion = new Version((int) Uint32.longValue(in));
    List<ExtensionPair> pairs = new ArrayList<ExtensionPair>();
    // Everything after the version is extension pairs up to the end of the packet. A version-only
    // packet gives an empty array.
    while (in.available() > 0) {
      pairs.add(new ExtensionPair(in));
    }
    this.extensions = pairs.toArray(new ExtensionPair[pairs.size()]);
  }
  
  /** The version both sides use: the lower of the client's and the server's */
  public Version getVersion() {
    // With client 6 and server 3 this gives 3. When the two are equal, it returns the client's own
    // object.
    return (serverVersion.compareTo(version) < 0) ? serverVersion : version;
  }
  
  protected String toStringData(String tab) {
    String out = super.toStringData(tab);
    out += tab + "Server Version: " + this.serverVersion;
    for (ExtensionPair extension : this.extensions) {
      out += tab + extension;
    }
    return out;
  }
}
