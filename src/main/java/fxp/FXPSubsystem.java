/*
 * Runs the "sftp" subsystem over an SSH connection: the constructor turns on tracing and sends an
 * init packet, and the VERSION reply sets the version used for every later packet. writePkt
 * serializes a packet onto the channel, readPkt reads one channel message and builds the matching
 * reply object by its type byte, and writeRead pairs the two for request and reply.
 */
package fxp;

import arch.Bytes;
import arch.Uint32;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import ssh.Connection;
import ssh.Subsystem;

public class FXPSubsystem extends Subsystem {
  private static final String name = "sftp";
  private Version             version;
  private Connection          connection;
  
  public FXPSubsystem(Connection connection) throws IOException {
    super(connection, FXPSubsystem.name, null);
    this.version = new Version();
    this.connection = connection;
    connection.setTracing(true);
    writeRead(new ClientInitPkt(this.version)); // exchange latest version
  }
  
  public InputPkt writeRead(OutputPkt pkt) throws IOException {
    writePkt(pkt);
    return readPkt();
  }
  
  public void writePkt(OutputPkt pkt) throws IOException {
    if (connection.isTracing()) System.out.println(pkt);
    super.write(pkt.toByteArray());
  }
  
  public InputPkt readPkt() throws IOException {
    InputPkt pkt = null;
    byte[] data = super.read();
    
    if (data == null) throw new IOException("InputPkt.readPkt, super.read() returned null.  Connection most likely was closed.");
    
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    // The length field is consumed here; the mark and reset around the type let each packet
    // constructor read the type byte again itself.
    Uint32 length = new Uint32(in);
    in.mark(0);
    PacketType packetType = PacketType.readFrom(in);
    in.reset();
    VersionPkt versionPkt;
    switch (packetType) {
      case VERSION:
        pkt = versionPkt = new VersionPkt(version, in);
        version = versionPkt.getVersion();
        break;
      case STATUS:
        pkt = new StatusPkt(version, in);
        break;
      case HANDLE:
        pkt = new HandlePkt(version, in);
        break;
      case DATA:
        pkt = new DataPkt(version, in);
        break;
      case NAME:
        pkt = new NamePkt(version, in);
        break;
      case ATTRS:
        pkt = new AttrsPkt(version, in);
        break;
      // Other types return null after dumping the first bytes to standard error.
      default:
        System.err.println("Unimplemented SSH FTP Packet Type: " + packetType);
        System.err.println("Packet Length: " + length);
        System.err.println("Channel Data: " + Bytes.toHexString(data, 50));
        System.err.println("Channel Data: " + Bytes.toCharString(data, 50));
    }
    if (connection.isTracing()) System.out.println(pkt);
    return pkt;
  }
  
  public Version getVersion()             { return this.version; }
  
  /**
   * Payload room per message is the channel's limit less the fixed packet overhead.
   */
  public long    getMaxWritePktDataSize() { return this.channel.getMaxOutDataSize() - WritePkt.getSize(); }
  public long    getMaxDataPktDataSize()  { return this.channel.getMaxInDataSize()  - DataPkt.getSize(); }
  
  /**
   * A fixed 16384-byte limit less the DATA overhead, for use without a channel.
   */
  public static long getMaxDataSize()  { return 16384 - DataPkt.getSize(); }
}
