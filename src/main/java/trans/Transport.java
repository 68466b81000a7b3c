package trans;

import arch.Bytes;
import arch.MsgID;
import arch.Uint32;

import connect.ChannelClosePkt;
import connect.ChannelDataPkt;
import connect.ChannelEOFPkt;
import connect.ChannelExtendedDataPkt;
import connect.ChannelFailurePkt;
import connect.ChannelOpenConfirmationPkt;
import connect.ChannelOpenFailurePkt;
import connect.ChannelRequestPkt;
import connect.ChannelSuccessPkt;
import connect.ChannelWindowAdjustPkt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;

import userauth.UserAuthBannerPkt;
import userauth.UserAuthFailurePkt;
import userauth.UserAuthPasswdChangeReqPkt;
import userauth.UserAuthPkOkPkt;
import userauth.UserAuthSuccessPkt;

import util.Trace;

/**
 * Transport Protocol Packet reader/writer.
 * This class will handle creating packets prior to the decryption
 * phase and after the encryption phase when creating/reading
 * packets.
 */
public class Transport
{
  /**
   * Message ID value representing DISCONNECT.
   */
  private final static byte DISCONNECT = MsgID.DISCONNECT.toByte();

  /**
   * Randomization class.
   */
  private final static Random random_ = new Random();

  /**
   * Value of trace mode.
   */
  private boolean tracing_ = false;

  /**
   * State connected flag.
   */
  private volatile boolean connected_ = true;

  /**
   * Decryption object.  This is required to decipher the incoming
   * packets.
   */
  private Cipher decipher_ = null;

  /**
   * We need to know the block size of this cipher. We either use
   * a default size of 8, or an updated value.
   */
  private int blockSize_ = 8;

  /**
   * The associated Client message authentication code (MAC)
   */
  private Mac clientmac_= null;

  /**
   * The associated Server message authentication code (MAC)
   */
  private Mac servermac_ = null;

  /**
   * The associated Server MAC size.
   */
  private int servermacSize_ = 0;

  /**
   * Transport input stream.  This will be the SSH to Server
   * (SERVER->CLIENT) socket channel.
   */
  private InputStream in_ = null;

  /**
   * Transport output stream.  This will be the SSh to Server
   * (CLIENT->SERVER) socket channel
   */
  private OutputStream out_ = null;

  /**
   * CIpher Output stream.
   */
  private CipherOutputStream cout_ = null;

  /**
   * Client to Server message Sequence Number.  This is used when
   * creating a new packet from the Remote Client.
   */
  private Uint32 outputSeqNum_ = new Uint32(0);

  /**
   * Server to Client message Sequence Number. This is used when
   * processing a packet from the Server.
   */
  private Uint32 inputSeqNum_ = new Uint32(0);

  /**
   * Buffer holding the decrypted bytes of an incoming packet.
   */
  private ByteArrayOutputStream baosClear_ = new ByteArrayOutputStream();

  /**
   * Buffer holding the encrypted bytes of an incoming packet.
   */
  private ByteArrayOutputStream baosCrypt_ = new ByteArrayOutputStream();

  /**
   * Buffer receiving the encrypted bytes and MAC of an outgoing packet.
   */
  private ByteArrayOutputStream baosOutput_ = new ByteArrayOutputStream();

  /**
   * A work array for reading packets.
   */
  private byte[] workarrayIn_ = new byte[1024];

  /**
   * A work array for writing packets.
   */
  private byte[] workarrayOut_ = new byte[1024];

  /**
   * Constructor
   * @param in the input stream used to read remotely sent data.
   * @param out the output stream used to write remote data.
   */
  public Transport( InputStream in, OutputStream out )
  {
    in_ = in;
    out_ = out;
  }

  /**
   * Get the Block Size.
   * @return an int value within this class from the cipher size.
   * If no block size value is available from a cipher specification,
   * the minimum block size is 8 bytes.
   */
  public int getBlockSize( )
  {
    return blockSize_;
  }

  /**
   * Query the connection status.
   */
  public boolean isConnected( )
  {
    return connected_;
  }

  /**
   *  Query the current tracing state.
   */
  public boolean isTracing( )
  {
    return tracing_;
  }

  /**
   * Reads in the next packet from the channel.
   * @return the newly read instance of Payload packet.
   * @throws IOException if communication fails.
   */
  public PayloadPkt read( ) throws IOException
  {
    return read( false );
  }

  /**
   * Reads in the next packet from the channel.
   * @param useOverload using overload processing.
   * @return the newly read instance of Payload packet.
   * @throws IOException if communication fails.
   */
  public PayloadPkt read( boolean useOverload ) throws IOException
  {
    PayloadPkt payloadPkt = null;
    MsgID msgID = null;
    // readers wait on the input stream, so that a writer is not held up
    synchronized ( in_ )
    {
      // IGNORE, DEBUG and GLOBAL_REQUEST packets are dropped here. Each still used up an input
      // sequence number and a MAC check in readPacket.
      do
      {
        // We may have some of the following packets to ignore.
        payloadPkt = readPacket(useOverload);
        msgID = payloadPkt.getMsgID( );
      } while ( msgID == MsgID.IGNORE ||
                msgID == MsgID.DEBUG || msgID == MsgID.GLOBAL_REQUEST );
    }

    return payloadPkt;
  }

  /**
   * Set the cipher parameters for the transport layer.
   * @param encCipher the encryption cipher.
   * @param decCipher the decryption cipher.
   * @param clientMacGen the client to server MAC.
   * @param serverMacGen the server to client MAC.
   */
  public synchronized void setCipherParms( Cipher    encCipher,
                                           Cipher    decCipher,
                                           Mac clientMacGen,
                                           Mac serverMacGen )
  {
    decipher_ = decCipher;
    clientmac_ = clientMacGen;
    servermac_ = serverMacGen;
    // A nonzero size is what turns on MAC checking in readPacket, so servermacGen must not be
    // null.
    servermacSize_ = servermac_.getMacLength();

    blockSize_ = encCipher.getBlockSize();
    // A cipher that is not a block cipher reports block size 0, so padding and the first read
    // never use less than 8 bytes.
    blockSize_ = blockSize_ > 8 ? blockSize_ : 8;

    // Ciphertext is collected in baosOutput_ rather than sent directly, so that write can append
    // the MAC and send both together.
    cout_ = new CipherOutputStream(baosOutput_, encCipher);
  }

  /**
   * Set the state of the trace flag. Allows an application to
   * set the state of the tracing while the connection is up and
   * running.
   * @param tracing a boolean value indicating whether the tracing
   *        state is enabled.
   * @return the prior state of tracing.
   */
  public boolean setTracing( boolean tracing )
  {
    boolean value = tracing_;
    tracing_ = tracing;
    return value;
  }

  /**
   * Writes the output packet to the Connection socket.
   * @param packet the packet being asked to be sent.
   * @return the packet that was sent.
   * @throws IOException if communication fails.
   */
  public synchronized OutputPkt write( OutputPkt packet )
                               throws IOException
  {
    if( !connected_ )
      throw new IOException( "Transport Connection closed" );

    byte[] payload = packet.toByteArray( );

    // calculate the padding needed to make the whole packet
    // a multiple of the block size, with at least 8 bytes of padding

    final int PACKET_LENGTH =  4;    // packet_length field
    final int PADDING_LENGTH = 1;    // padding_length field
    final int PAYLOAD =        payload.length;
    final int RANDOM_PADDING = 0;

    final int PAD_START = PACKET_LENGTH +
                          PADDING_LENGTH +
                          PAYLOAD;

    // Pad so that length field, padding_length byte, payload and padding fill whole blocks, with
    // at least 8 padding bytes. With block size 8 and a 10-byte payload, PAD_START is 15 and 15 %
    // 8 = 7, giving 1; that is under 8, so it becomes 9, and 4 + 1 + 10 + 9 = 24 bytes.
    int padding_length = blockSize_ - PAD_START % blockSize_;
    if ( padding_length < 8 ) padding_length += blockSize_;

    // packet_length excludes its own 4-byte field, so the bytes sent before the MAC are
    // PACKET_LENGTH + packet_length.
    int packet_length = PADDING_LENGTH + PAYLOAD + padding_length + RANDOM_PADDING;

    // The payload must hold at least the message ID byte. A DISCONNECT is still sent, and the
    // streams are closed once it is out.
    connected_ = payload[0] != DISCONNECT;

    if ( workarrayOut_.length < packet_length + PACKET_LENGTH )
      workarrayOut_ = new byte[ PACKET_LENGTH + packet_length ];
    // The whole array is filled with random bytes first; the header and payload then overwrite its
    // start, so the trailing padding_length bytes stay random.
    random_.nextBytes( workarrayOut_ );

    Uint32.toByteArray( packet_length, workarrayOut_, 0 );
    workarrayOut_[PACKET_LENGTH] = (byte)padding_length;

    System.arraycopy( payload, 0, workarrayOut_, PACKET_LENGTH + PADDING_LENGTH, payload.length );
    // last padding_length bytes is random padding characters

    byte[] mac = null;

    // Only this packet's ciphertext and MAC may be in the buffer when it is written out.
    baosOutput_.reset();

    // The sequence number advances for every packet, encrypted or not, so the MAC uses the right
    // number once keys are set.
    final Uint32 seqNum = outputSeqNum_.postIncrement();

    if( cout_ != null )
    {
      // The MAC covers the sequence number and the whole plaintext packet from the length field
      // through the padding. It is computed before encryption.
      clientmac_.update( seqNum.toByteArray() );
      clientmac_.update( workarrayOut_, 0, PACKET_LENGTH + packet_length );

      mac = clientmac_.doFinal();

      // The packet is a whole number of cipher blocks, so the flush pushes all of its ciphertext
      // into baosOutput_ ahead of the MAC.
      cout_.write( workarrayOut_, 0, PACKET_LENGTH + packet_length );
      cout_.flush();
      // The MAC follows the ciphertext unencrypted. Both go out in one write.
      baosOutput_.write( mac );

      out_.write( baosOutput_.toByteArray() );
    }
    else
    {
      // This is used before setCipherParms: the packet is sent in clear with no MAC.
      out_.write( workarrayOut_, 0, PACKET_LENGTH + packet_length );
    }

    out_.flush();

    if ( tracing_ )
    {
      trace( "Write Packet",
             packet_length,
             padding_length,
             packet.getMsgID(),
             seqNum,
             payload,
             mac,
             packet );
    }
    // After a DISCONNECT both streams are closed, and later reads and writes throw IOException
    // because connected_ is false.
    if( !connected_ )
    {
      out_.close();
      if (cout_ != null)
      {
        cout_.close();
      }
      in_.close();
      cout_ = null;
    }

    return packet;
  }

  /**
   * Reads in the next packet from the channel.
   * @param useOverload using overload processing.
   * @return the newly read instance of Payload packet.
   * @throws IOException if communication fails.
   */
  private PayloadPkt readPacket( boolean useOverload ) throws IOException
  {
    if( !connected_ )
      throw new IOException( "Transport Connection closed" );

    // The sequence number is taken before any bytes are read, so it advances even if this read
    // then fails.
    final Uint32 seqNum = inputSeqNum_.postIncrement();

    if( servermac_ != null )
    {
      // Sequence Number is the always first part of Mac computation.
      servermac_.update( seqNum.toByteArray() );
    }

    // The packet is parsed from cin, which is replaced below by a
    // stream over the (decrypted) packet bytes.
    InputStream cin = in_;

    baosCrypt_.reset();
    baosClear_.reset();

    if( decipher_ == null )
    {
      // non-encrypted packet
      readFully( cin, workarrayIn_, 0, 4 );
      final int buflen = (int) Uint32.longValue( workarrayIn_ );

      // The work array grows to fit the packet and keeps the 4 length bytes already read.
      if( (buflen+4) > workarrayIn_.length )
      {
        // create a new work array to handle this packet
        final byte[] temparray = new byte[ buflen + 4 ];
        System.arraycopy( workarrayIn_, 0, temparray, 0, 4 );
        workarrayIn_ = temparray;
      }

      int bytesRead = 0;
      int read;
      while ( bytesRead < buflen )
      {
        read = in_.read( workarrayIn_,
                         bytesRead + 4,
                         buflen - bytesRead );
        if ( read != -1 )
        {
          bytesRead += read;
        }
        else throw new EOFException( "Unexpected EOF on Read." );
      }

      if( servermac_ != null )
        servermac_.update( workarrayIn_ );

      // cin replays the length field and body, so the shared parsing below sees the same layout as
      // in the encrypted case.
      cin = new ByteArrayInputStream( workarrayIn_, 0, buflen + 4 );
    }
    else
    {
      // encrypted packet

      byte[] data = new byte[blockSize_];
      // The length field sits inside the first encrypted block, so exactly one block is read and
      // deciphered before the rest of the packet size is known.
      readFully( in_, data, 0, blockSize_ );

      baosCrypt_.write( data );

      data = decipher_.update( data, 0, blockSize_ );

      // bufLen includes the 4-byte length field itself.
      final int bufLen = (int) Uint32.longValue( data ) + 4;

      // This bounds the allocation below. A length field with the top bit set becomes negative
      // after the int cast and is rejected here.
      if ( bufLen < 0 || bufLen > 35000 )
      {
        throw new IOException( "Buffer Length out of range: " + bufLen );
      }
      baosClear_.write( data, 0, blockSize_ );

      // With block size 16 and a length field of 28, bufLen is 32, so 16 more bytes are read. If
      // the packet fits in the first block, nothing more is read.
      if ( bufLen > blockSize_ )
      {
        data = new byte[bufLen - blockSize_];

        int bytesRead = 0;
        int read;
        while ( bytesRead < data.length )
        {
          read = in_.read( data,
                           bytesRead,
                           data.length - bytesRead );
          if ( read != -1 )
          {
            bytesRead += read;
          }
          else throw new EOFException( "Unexpected EOF on Read." );
        }

        baosCrypt_.write( data );

        data = decipher_.update( data, 0, data.length );

        baosClear_.write( data, 0, data.length );
      }

      data = baosClear_.toByteArray();

      // The MAC covers the decrypted packet including its length field, after the sequence number
      // added above.
      if( servermac_ != null )
        servermac_.update( data );

      cin = new ByteArrayInputStream( data, 0, data.length );
    }

    // The length is parsed again from cin, which in both paths starts at the packet's length
    // field.
    final int packet_length = (int) Uint32.longValue( cin );

    final int padding_length = cin.read();

    // packet_length counts the padding_length byte, payload and padding. For example, 20 with 9
    // padding bytes leaves a 10-byte payload.
    byte[] payload = new byte[packet_length - padding_length - 1];
    byte[] padding = new byte[padding_length];

    // cin is a ByteArrayInputStream over the full packet, so each read returns all the bytes
    // requested.
    cin.read( payload, 0, payload.length );
    cin.read( padding, 0, padding.length );

    byte[] mac = null;
    if( servermacSize_ > 0 )
    {
      mac = new byte[servermacSize_];
      // The MAC is not encrypted and follows the packet, so it is read from the raw stream.
      readFully( in_, mac, 0, servermacSize_ );

      // doFinal also resets the Mac, ready for the next packet's sequence number.
      byte[] expected = servermac_.doFinal();
      if( !Arrays.equals( mac, expected ) )
      {
        throw new IOException( "Unexpected MAC" );
      }
    }

    // The first payload byte is the message ID, so an empty payload cannot be parsed.
    final MsgID msgID = MsgID.valueOf( payload[ 0 ] );

    PayloadPkt payloadPkt = null;

    switch( msgID )
    {
      case DISCONNECT:
        // Disconnect Message.
        payloadPkt = new DisconnectPkt( payload );

        // Disconnect was received, so turn off connected_ flag.
        connected_ = false;
        break;

      case IGNORE:
        // Ignore Message.
        payloadPkt = new IgnorePkt( payload );
        break;

      case DEBUG:
        // Debug Message.
        payloadPkt = new DebugPkt( payload );
        break;

      case SERVICE_ACCEPT:
        // Service Accept packet.
        payloadPkt = new ServiceAcceptPkt( payload );
        break;

      case KEXINIT:
        // Create a Key Exchange INIT packet.
        payloadPkt = new KexInitPkt( payload );
        break;

      case NEWKEYS:
        // Create a NewKeys packet.
        payloadPkt = new NewKeysPkt( payload );
        break;

      case KEXDH_REPLY:
        // This is technically a RETURN packet in the DH key exchange.
        payloadPkt = new KexDHReplyPkt( payload );
        break;

      case USERAUTH_FAILURE:
        // The User Authentication Failure packet.
        payloadPkt = new UserAuthFailurePkt( payload );
        break;

      case USERAUTH_SUCCESS:
        // The User Authentication Success packet.
        payloadPkt = new UserAuthSuccessPkt( payload );
        break;

      case USERAUTH_BANNER:
        // The User Authentication Banner packet.
        payloadPkt = new UserAuthBannerPkt( payload );
        break;

      // This message number is shared by two messages. The caller's useOverload picks the
      // public-key reply over the password-change request.
      case USERAUTH_CHANGEREQ:
        // Depending on the calling parent (public key vs password) we
        // will create different packets.
        if ( useOverload )
        {
          payloadPkt = new UserAuthPkOkPkt( payload );
        }
        else
        {
          payloadPkt = new UserAuthPasswdChangeReqPkt( payload );
        }
        break;

      case CHANNEL_OPEN_CONFIRMATION:
        payloadPkt = new ChannelOpenConfirmationPkt( payload );
        break;

      case CHANNEL_OPEN_FAILURE:
        payloadPkt = new ChannelOpenFailurePkt( payload );
        break;

      case CHANNEL_WINDOW_ADJUST:
        payloadPkt = new ChannelWindowAdjustPkt( payload );
        break;

      case CHANNEL_DATA:
        payloadPkt = new ChannelDataPkt( payload );
        break;

      case CHANNEL_EXTENDED_DATA:
        payloadPkt = new ChannelExtendedDataPkt( payload );
        break;

      case CHANNEL_EOF:
        payloadPkt = new ChannelEOFPkt( payload );
        break;

      case CHANNEL_CLOSE:
        payloadPkt = new ChannelClosePkt( payload );
        break;

      case CHANNEL_REQUEST:
        // Return the instance of the target object.
        payloadPkt = ChannelRequestPkt.getInstance( payload );
        break;

      case CHANNEL_SUCCESS:
        payloadPkt = new ChannelSuccessPkt( payload );
        break;

      case CHANNEL_FAILURE:
        payloadPkt = new ChannelFailurePkt( payload );
        break;

      default:
        // Unrecognised message IDs are wrapped rather than rejected, so the reader keeps going.
        payloadPkt = new UnknownPkt( payload );
    }

    if ( tracing_ )
    {
      trace( "Read Packet",
             packet_length,
             padding_length,
             msgID,
             seqNum,
             payload,
             mac,
             payloadPkt );
    }

    return payloadPkt;
  }

  /**
   * Reads len bytes into ba from off, in as many reads as the stream needs.
   * @param in the stream to read.
   * @param ba the array to fill.
   * @param off where in ba to start.
   * @param len the number of bytes to read.
   * @throws EOFException if the stream ends first.
   */
  private static void readFully( InputStream in, byte[] ba, int off, int len )
                                 throws IOException
  {
    int bytesRead = 0;
    // InputStream.read may return fewer bytes than asked, so the loop runs until len bytes arrive.
    while ( bytesRead < len )
    {
      int read = in.read( ba, off + bytesRead, len - bytesRead );
      if ( read == -1 ) throw new EOFException( "Unexpected EOF on Read." );
      bytesRead += read;
    }
  }

  /**
   * Display a packet trace.
   * @param operation the type of operation being performed.
   * @param packetLength the length of the packet to be traced.
   * @param paddingLength the length of the padded data.
   * @param msgID the message ID to be traced.
   * @param seqNum the sequence number on the packet.
   * @param payload the data that is the bulk component of the packet.
   * @param mac the MAC data (only if it exists).
   * @param payloadPkt the instance representation of the packet data
   *        (derived or created).
   */
  private void trace( String operation,
                      int packetLength,
                      int paddingLength,
                      MsgID msgID,
                      Uint32 seqNum,
                      byte[] payload,
                      byte[] mac,
                      PayloadPkt payloadPkt )
  {
    final String sep = "\n\t";

    StringBuilder builder = new StringBuilder();

    builder.append( "BinaryPacket: " + sep );
    builder.append( "Packet Length: " + packetLength + sep );
    builder.append( "Padding Length: " + paddingLength + sep );
    builder.append( "" + msgID + sep );
    builder.append( "Message Number: " + seqNum + sep );
    builder.append( "Payload (bytes): \n\t" +
                    Bytes.toHexString( payload, payload.length ) );

    if( mac != null )
    {
      builder.append( sep +
                      "MAC: \n\t" +
                      Bytes.toHexString( mac ) );
    }
    Trace.logInfo( operation );
    System.out.println("===================");
    // The packet and hex dump go to standard output, separate from the Trace log entry.
    System.out.println(payloadPkt);
    System.out.println(builder.toString());
    System.out.println("===================");
  }
}
