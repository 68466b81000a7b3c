/*
 * Root of every packet, holding its type and protocol version. toString puts the simple class name
 * before the text from toStringData, where each field is prefixed with a newline and tab, so
 * subclasses extend toStringData rather than toString.
 */
package fxp;

public abstract class Packet {
  private PacketType packetType;

  protected Version version;

  public PacketType getPacketType() {
    return packetType;
  }

  protected Packet(Version version, PacketType packetType) {
    this.version = version;
    this.packetType = packetType; 
  }

  public String toString() {
    String sep = "\n\t";
    return getClass().getSimpleName() + ':' + toStringData(sep) + '\n';
  }

  protected String toStringData(String sep) {
    String string = packetType.toStringData(sep);
    string = string + version.toStringData(sep);
    return string;
  }

  protected static int getSize() {
    return 5;
  }
  
  protected int getRealSize() {
    return 5;
  }
}
