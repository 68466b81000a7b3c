package trans;

import arch.Bytes;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the Class for the Unknown packet.  This is a simple wrapper
 * class so we don't have to deal with unknown packets in a casual
 * manner.
 */
public class UnknownPkt extends InputPkt
{
  /**
   * The data we read from the package.
   */
  private byte[] data;

  /**
   * The constructor that passes the data to the base class.
   * @param ba an array of bytes representing the data to be read.
   * @throws IOException if a failure occurs reading in the packet.
   */
  protected UnknownPkt(byte[] ba) throws IOException
  {
    super( ba );
  }

  /**
   * Read the array information from the packet to a buffer array.
   * @param in an instance of an InputStream class.
   * @throws IOException if a failure occurs reading in the packet.
   */
  @Override
  protected void readFrom(InputStream in) throws IOException
  {
    // data takes its size from in.available(), so it holds every remaining byte only when the
    // stream reports its full remainder, as a ByteArrayInputStream does.
    data = new byte[in.available()];
    in.read(data);
  }

  /**
   * This method will display the Hex output of the packet received.
   * Good for debugging unknown packets.
   * @param sep - the separator to be used for line breaks.
   * @return the string representation of the data.
   */
  @Override
  protected String toStringData( String sep )
  {
    // The dump adds the raw bytes both as characters and as hex after the base class fields, so an
    // unrecognised message can still be inspected.
    return new StringBuilder( super.toStringData( sep ) ).
                   append( sep ).
                   append( "Data as Char: " ).
                   append( Bytes.toCharString( data, 50 ) ).
                   append( sep ).
                   append( "Data in Hex: " ).
                   append( Bytes.toHexString( data, 50 ) ).toString();
  }
}
