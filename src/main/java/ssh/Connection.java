package ssh;

import arch.BinaryString;
import arch.MPInt;
import arch.MsgID;
import arch.UTF8String;

import connect.ChannelNumbers;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import trans.DisconnectPkt;
import trans.DisconnectRC;
import trans.IdentificationString;
import trans.KexDHInitPkt;
import trans.KexDHReplyPkt;
import trans.KexInitNameListID;
import trans.KexInitPkt;
import trans.KeyGen;
import trans.NewKeysPkt;
import trans.OutputPkt;
import trans.PayloadPkt;
import trans.SSH_RSA_KeySpecParameters;
import trans.ServiceName;
import trans.ServiceRequestPkt;
import trans.Transport;

import userauth.PrivateKeyFile;
import userauth.UserAuthFailurePkt;
import userauth.UserAuthRequestPkt;

import util.AppException;
import util.Trace;

/*=============================================================================
 * The Connection class is the primary class for establishing
 * an SSH2 connection to an SSH server.  It is responsible for setting up a 
 * TCP connection to the SSH server and executing the SSH protocol defined
 * in the package "trans" to agree on cryptographic algorithms and generate
 * a shared secret.  Once this is done packets will be encrypted / decrypted
 * automatically as they are sent to / received from the host.
 * Once the connection has been established it is ready to authenticate an 
 * SSH client so that it can be used by the remote host.  The actual 
 * authentication is done automatically within the contructor of the connection.
 * 
 * Authentication with user / password and with a public key is supported.
 * 
 * Once the connection has been established it can be used for
 *  -  executing commands on the host
 *  -  starting a subsystem 
 * =============================================================================
 */
public class Connection
{
	/**
	 * The property is read once, when the class loads. Changing it later has no effect on new
	 * connections.
	 */
	public static final String PROPERTY_TRACING = "com.ibm.ssh.trace";

	// Default connection timeout
	private static int defaultSocketTimeout_ = 30;
	
	private static final int PORT_SSH = 22;
	
	// Default trace option, may be overridden by the system property
	private static boolean defaultTraceOption_ = false;
	
	static
	{
		String value = System.getProperty(PROPERTY_TRACING);
		if (value != null)
		{
			// parseBoolean yields true only for "true" in any letter case. Every other value turns
			// tracing off.
			defaultTraceOption_ = Boolean.parseBoolean(value);
		}
	}
	
	private Socket socket_;
	private Transport transport_;
	private DisconnectRC disconnectRC_ = DisconnectRC.BY_APPLICATION;
	private ChannelNumbers channelNumbers_;
	private boolean connected_ = false;
	/**
	 * Each connection copies the default when it is created, and setTracing changes only this
	 * connection.
	 */
	private boolean tracing_ = defaultTraceOption_;
	private byte[] H_;

	/**************************************************************************
	 * Constructs a connection to an SSH server using userID and password. 
	 * @param serverName
	 * @param userid
	 * @param password
	 * @throws UnknownHostException
	 * @throws IOException
	 **************************************************************************
	 */
	public Connection(String serverName, String userid, String password,int timeout) 
		throws UnknownHostException, IOException
	{
		this(serverName,timeout);
		// Any failure during authentication closes the connection before the exception propagates.
		// Rethrowing the caught Exception compiles because the try block can throw only this
		// constructor's declared exceptions or unchecked ones.
		try
		{
			authenticateUser(userid,password);
		}
		catch(Exception e)
		{
			close();
			throw e;
		}
	}

	/**************************************************************************
	 * Constructs a connection to an SSH server using userID and password. 
	 * @param serverName
	 * @param userid
	 * @param password
	 * @throws UnknownHostException
	 * @throws IOException
	 **************************************************************************
	 */
	public Connection(String serverName, String userid, String password) 
		throws UnknownHostException, IOException
	{
		// The default timeout of 30 seconds is used.
		this(serverName,userid,password,defaultSocketTimeout_);
	}

	/**************************************************************************
	 * Constructs a connection to an SSH server using publicKey authentication.
	 * @param serverName
	 * @param userid
	 * @param pemFile
	 * @param password
	 * @throws IOException
	 * @throws AppException
	 * @throws GeneralSecurityException 
	 **************************************************************************
	 */
	public Connection(String serverName, String userid, String pemFile, 
			String password, int socketTimeout) 
		throws IOException, AppException, GeneralSecurityException
	{
		this(serverName,socketTimeout);
		// Same cleanup as the password constructor: close, then rethrow the original exception.
		try
		{
			authenticatePublicKey(userid,pemFile,password);
		}
		catch(Exception e)
		{
			close();
			throw e;
		}
	}

	/**************************************************************************
	 * Constructs a connection to an SSH server using publicKey authentication.
	 * @param serverName
	 * @param userid
	 * @param pemFile
	 * @param password
	 * @throws IOException
	 * @throws AppException
	 * @throws GeneralSecurityException 
	 **************************************************************************
	 */
	public Connection(String serverName, String userid, String pemFile, String password) 
		throws IOException, AppException, GeneralSecurityException
	{
		this(serverName,userid,pemFile,password,defaultSocketTimeout_);
		
	}

	/**************************************************************************
	 * Close the SSH connection.
	 * @throws IOException
	 **************************************************************************
	 */
	public void close() throws IOException
	{
		close(DisconnectRC.BY_APPLICATION,"Normal Application Termination");
	}

	/**************************************************************************
	 * Execute a command on the SSH server.
	 * @param cmd The command
	 * @return A CommandExecution object.
	 * @throws IOException
	 **************************************************************************
	 */
	public CommandExecution execCommand(String cmd) throws IOException
	{
		return new CommandExecution(this,cmd,null);
	}
	
	/**************************************************************************
	 * Query the channel numbers used by this connection. 
	 * @return The current set of channel numbers
	 **************************************************************************
	 */
	public ChannelNumbers getChannelNumbers()
	{
		return channelNumbers_;
	}
	
	/**************************************************************************
	 * Query if the connection is still open.
	 * @return True if connected
	 **************************************************************************
	 */
	public boolean isConnected()
	{
		return connected_;
	}
	
	/**************************************************************************
	 * Query if tracing is active.
	 * @return true if tracing active
	 **************************************************************************
	 */
	public boolean isTracing()
	{
		return tracing_;
	}
	
	/**************************************************************************
	 * Read a packet from the connection.
	 * @return The packet read
	 * @throws EOFException
	 * @throws IOException
	 **************************************************************************
	 */
	public PayloadPkt read() throws IOException
	{
		// Only end of stream closes the connection here, with CONNECTION_LOST. Other IOExceptions,
		// including read timeouts, propagate and leave the connection open.
		PayloadPkt payloadPkt = null;
		try
		{
			payloadPkt = transport_.read();
		}
		catch(EOFException eofe)
		{
			close(DisconnectRC.CONNECTION_LOST,eofe.getLocalizedMessage());
			throw eofe;
		}
		return payloadPkt;
	}

	/**************************************************************************
	 * Set the trace status for future packets.  
	 * @param newTracing
	 **************************************************************************
	 */
	public void setTracing(boolean newTracing)
	{
		tracing_ = newTracing;
		// transport_ is always set once construction has succeeded, because the handshake throws
		// otherwise.
		transport_.setTracing(newTracing);
	}
	
	/**************************************************************************
	 * Start a subsystem on the SSH server
	 * @param subsystemName The name of the subsystem
	 * @throws IOException
	 **************************************************************************
	 */
	public Subsystem startSubsystem(String subsystemName) throws IOException
	{
		return new Subsystem(this,subsystemName,null);
	}
	
	/*************************************************************************
	 * Set the socket read timeout in milliseconds
	 * @param timeout
	 *************************************************************************
	 */
	public void setTimeout(int timeout)
	{
		try {
			// Unlike the constructors, this method takes milliseconds. Failures are printed rather
			// than thrown, so the previous timeout stays in effect.
			socket_.setSoTimeout(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**************************************************************************
	 * Write a packet to the connection.
	 * @param pkt The packet to be written
	 * @return The OutputPacket that was sent
	 * @throws IOException
	 **************************************************************************
	 */
	public OutputPkt write(OutputPkt pkt) throws IOException
	{
		transport_.write(pkt);
		// connected_ follows the transport's state after each write. Reads change it only through
		// close on end of stream.
		connected_ = transport_.isConnected();
		return pkt;
	}
	
	/**************************************************************************
	 * Implement the client side of a SSH connection using the Transport
	 * layer code.
	 **************************************************************************
	 */
	private Connection(String serverName,int socketTimeout) throws IOException
	{
		PayloadPkt pkt = null;
		
		channelNumbers_ = new ChannelNumbers();
		// The socket is created outside the try block, so a failed connect leaves nothing to
		// close.
		socket_ = new Socket(serverName,PORT_SSH);
		
		try
		{
			// The timeout is given in seconds and converted to milliseconds, so 30 becomes 30000.
			// A negative value keeps the socket's default, and zero makes reads wait without
			// limit.
			if (socketTimeout>=0)
			{
				socket_.setSoTimeout(socketTimeout*1000);
			}
			
			// OK, server is up and listening on the port, get the streams
			InputStream  in = socket_.getInputStream();
			OutputStream out = socket_.getOutputStream();
		
			// Step 1 - Send identification string 
			IdentificationString clientIdString = new IdentificationString(out);
			if (tracing_)
			{
				Trace.logInfo("Client ID: " + clientIdString.toString());
			}
			// Step 2 - Read the identification string from the server
			IdentificationString serverIdString = new IdentificationString(in);
			if (tracing_)
			{
				Trace.logInfo("Server ID: " + serverIdString.toString());
			}

			// Set up the transport layer on the socket streams
			transport_ = new Transport(in,out);
			transport_.setTracing(tracing_);
			
			// The server protocol version must be compatible with ours
			if (! serverIdString.isCompatible())
			{
				disconnectRC_=DisconnectRC.PROTOCOL_VERSION_NOT_SUPPORTED;
				transport_.write(new DisconnectPkt(disconnectRC_,
						   "Server SSH Protocol Version must be " 
						   + clientIdString.getProtocolVersion()));
				throw new IOException(disconnectRC_.name());
			}

			// Keep the ID strings - we need these in the Hash function used 
			// for key exchange
			UTF8String V_C = clientIdString.getIdString();
			UTF8String V_S = serverIdString.getIdString();
		
			// Step 3 - Send our KeyExchangeInitiation packet to server with our
			// preferred options and then read server key negotiation packet
			KexInitPkt kexPktOut = new KexInitPkt();
			// I_C is taken from the very packet object that is written next, so the hash covers
			// the packet that was sent rather than a second one built separately.
			BinaryString I_C = new BinaryString(kexPktOut.toByteArray());
			transport_.write(kexPktOut);
			pkt = transport_.read();
			
			if (pkt.getMsgID() != MsgID.KEXINIT)
			{
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,"KEXINIT message expected"));
				throw new IOException(disconnectRC_.name());
			}
			KexInitPkt kexPktIn = (KexInitPkt) pkt;
			BinaryString I_S = new BinaryString(kexPktIn.toByteArray());
			
			// Step 4 - We now have the lists of server and client algorithms
			// understood by each party. This will enable us to extract the
			// strings that were selected that we will need to perform the 
			// diffie-hillman key negotiation logic.
					
			String keyExchangeMech = 
				kexPktOut.getSelectedValue(kexPktIn,
					KexInitNameListID.kex_algorithms);
			String hostKeyAlgorithm =
				kexPktOut.getSelectedValue(kexPktIn,
					KexInitNameListID.server_host_key_algorithms);
			String clientEncString = 
				kexPktOut.getSelectedValue(kexPktIn, 
					KexInitNameListID.encryption_algorithms_client_to_server);
			String serverEncString = 
				kexPktOut.getSelectedValue(kexPktIn, 
					KexInitNameListID.encryption_algorithms_server_to_client);
			String clientMACString = 
				kexPktOut.getSelectedValue(kexPktIn, 
					KexInitNameListID.mac_algorithms_client_to_server);
			String serverMACString = 
				kexPktOut.getSelectedValue(kexPktIn, 
					KexInitNameListID.mac_algorithms_server_to_client);
			String clientCompress =
				kexPktOut.getSelectedValue(kexPktIn,
					KexInitNameListID.compression_algorithms_client_to_server);
			String serverCompress =
				kexPktOut.getSelectedValue(kexPktIn,
					KexInitNameListID.compression_algorithms_server_to_client);
		
			if( tracing_ )
			{
				Trace.logInfo("KEX Algorithm:               " 
									+ keyExchangeMech);
				Trace.logInfo("Host Key Algorithm:          " 
									+ hostKeyAlgorithm);
				Trace.logInfo("Encryption Client to Server: " 
									+ clientEncString);
				Trace.logInfo("Encryption Server to Client: " 
									+ serverEncString);
				Trace.logInfo("MAC Client to Server:        " 
									+ clientMACString);
				Trace.logInfo("MAC Server to Client:        " 
									+ serverMACString);
				Trace.logInfo("Client Compression:          " 
									+ clientCompress);
				Trace.logInfo("Server Compression:          " 
									+ serverCompress);
			}	
			// A null selection means the client and server lists had no name in common for that
			// direction.
			if (clientEncString == null || serverEncString == null)
			{
				disconnectRC_ = DisconnectRC.KEY_EXCHANGE_FAILED;
				transport_.write(new DisconnectPkt(disconnectRC_,
									"No common encryption algorithm."));
				throw new IOException(disconnectRC_.name());		
			}
			if (clientMACString == null || serverMACString == null)
			{
				disconnectRC_ = DisconnectRC.KEY_EXCHANGE_FAILED;
				transport_.write(new DisconnectPkt(disconnectRC_,
									"No common MAC algorithm."));
				throw new IOException(disconnectRC_.name());		
			}
			
			/*****************************************************************
			 * The diffie-hillmann key exchange algorithm relies on the two 
			 * communicating parties agreeing on a generator 'g' and a large
			 * prime number 'p' (the 2048 bit group defined below).
			 * 
			 * 1.   The client generates a *secret* random number x such as
			 *      1 < x < q, where q = (p-1)/2.
			 * 
			 * 2.   It sends e = (g^x) mod p to the server, and the server
			 *      sends back f = (g^y) mod p for its own secret y.
			 *        
			 * 3.   Both sides then calculate the same shared secret
			 *        K = (f^x) mod p = (e^y) mod p
			 *      without x or y ever being sent.
			 * 
			 *******************************************************************
			 */
			
			// generate random number such as 1 < x < subgroupOrder 
			SecureRandom srand = new SecureRandom();
			BigInteger x = null;
			// Rejection sampling: each draw is uniform in [0, 2^b), where b is the bit length of
			// subgroupOrder, and it is retried while x <= 1 or x >= subgroupOrder. Since
			// subgroupOrder is at least 2^(b-1), at least half of all draws are kept, so on
			// average the loop needs no more than two rounds.
			do 
			{
				x = new BigInteger(subgroupOrder.bitLength(),srand);
			} while (BigInteger.ONE.compareTo(x)>=0
					 || x.compareTo(subgroupOrder)>=0);
			// calculate the public value e (generator raised to power x mod p)
			MPInt e = new MPInt(generator.modPow(x, prime));
			
			// Send the public value to the server
			transport_.write(new KexDHInitPkt(e));
			
			// Receive server public value f = g^y mod p from KEXDH_REPLY pkt
			// Also get the server public host/key signature
			pkt = transport_.read();
			if (pkt.getMsgID() != MsgID.KEXDH_REPLY)
			{
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,"KEXDHREPLY message expected"));
				throw new IOException(disconnectRC_.name());
			}
			KexDHReplyPkt kexDHReplyPkt = (KexDHReplyPkt) pkt;
			SSH_RSA_KeySpecParameters K_S = kexDHReplyPkt.getK_S();
			// public value sent from server
			MPInt f = kexDHReplyPkt.getf();
			// calculate secret key value 
			MPInt K = new MPInt(f.modPow(x,prime));

			//******************************************************************
			// We now need to calculate a hash value using a mixture of shared
			// values generated above
			//******************************************************************
			try
			{
				// The exchange hash H covers V_C, V_S, I_C, I_S, K_S, e, f and K in exactly this
				// order. The server hashes the same values in the same order, so reordering or
				// dropping one gives a different H and the host key signature check below fails.
				MessageDigest hash = MessageDigest.getInstance("SHA-1");
				hash.update(V_C.toByteArray());
				hash.update(V_S.toByteArray());
				hash.update(I_C.toByteArray());
				hash.update(I_S.toByteArray());
				// If we had ceritifcates we would verify here
				hash.update(K_S.toByteArray());
				hash.update(e.toByteArray());
				hash.update(f.toByteArray());
				hash.update(K.toByteArray());
				H_ = hash.digest();
			}
			catch(NoSuchAlgorithmException e1)
			{
				disconnectRC_ = DisconnectRC.KEY_EXCHANGE_FAILED;
				transport_.write(new DisconnectPkt(disconnectRC_,
						"Unexpected error: SHA-1 not supported"));
				throw new IOException(e1.getMessage());
			}

			//******************************************************************
			// The server signed H with the host key K_S: check the signature
			//******************************************************************
			try
			{
				ByteArrayInputStream signature = new ByteArrayInputStream(kexDHReplyPkt.gets().getByteArray());
				// The signature blob starts with its format name. Reading that name here only
				// advances the stream, so the next read returns the raw signature bytes that are
				// checked against H_.
				new UTF8String(signature); // the signature format, ssh-rsa
				Signature verifier = Signature.getInstance("SHA1withRSA");
				verifier.initVerify(K_S.getPublicKey());
				verifier.update(H_);
				if (!verifier.verify(new BinaryString(signature).getByteArray()))
				{
					disconnectRC_ = DisconnectRC.HOST_KEY_NOT_VERIFIABLE;
					transport_.write(new DisconnectPkt(disconnectRC_,
							"Host key signature does not verify"));
					throw new IOException(disconnectRC_.name());
				}
			}
			catch(GeneralSecurityException e1)
			{
				throw new IOException(e1.getMessage());
			}

			//******************************************************************
			// Look up the MAC implementations for the agreed algorithms
			//******************************************************************
			Cipher encipher = null;
			Mac    clientMac = null;
			Mac    serverMac = null;
			try
			{
				// The MACs are looked up before NEWKEYS is sent because their output lengths set
				// the integrity key lengths below. An unknown MAC name therefore fails before any
				// new keys are announced.
				clientMac = getMacForAlgorithm(clientMACString);
			}
			catch(GeneralSecurityException e1)
			{
				throw new IOException(e1.getMessage());
			}

			try
			{
				serverMac = getMacForAlgorithm(serverMACString);
			}
			catch(GeneralSecurityException e1)
			{
				throw new IOException(e1.getMessage());
			}

			//******************************************************************
			// The NEWKEYS MSGID is a signal between server/client that they
			// are both about to activate and use encryption keys.
			// The client sends the NEWKEYS packet to the server and expects
			// the server to answer with its own NEWKEYS packet.
			//******************************************************************
			transport_.write(new NewKeysPkt());
			pkt = transport_.read();
			if (pkt.getMsgID() != MsgID.NEWKEYS)
			{
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,
						"NEWKEYS message expected"));
				throw new IOException(disconnectRC_.name());
			}

			//******************************************************************
			// We finished the key exchange protocol which agreed on ciphers,
			// MAC's and the shared secret value.  We will now use the shared
			// secret and the H value to generate 6 keys of different type and
			// apply them to the relevant cipher implementation.
			// The Key Generation algorithm is implemented in the class KeyGen
			// and is used here.
			//******************************************************************
			byte[] session_id = new byte[H_.length];
			System.arraycopy( H_, 0, session_id, 0, H_.length );
			KeyGen   keyGen = new KeyGen(K,H_,session_id);
			// generate and activate the key
			IvParameterSpec ivSpecC2S = 
				new IvParameterSpec(keyGen.getKey('A',16));
			IvParameterSpec ivSpecS2C = 
				new IvParameterSpec(keyGen.getKey('B',16));
			SecretKeySpec SecretKeyC2S = 
				new SecretKeySpec(keyGen.getKey('C',16),"AES");
			SecretKeySpec SecretKeyS2C = 
				new SecretKeySpec(keyGen.getKey('D',16),"AES");
			// Each MAC key is as long as that MAC's output, for example 20 bytes for HmacSHA1, 32
			// for HmacSHA256 and 64 for HmacSHA512.
			SecretKeySpec SecretKeysShaC2S =
				new SecretKeySpec(keyGen.getKey('E',clientMac.getMacLength()),
								  clientMac.getAlgorithm());
			SecretKeySpec SecretKeysShaS2C = 
				new SecretKeySpec(keyGen.getKey('F',serverMac.getMacLength()),
								  serverMac.getAlgorithm());
			// create and initialise the ciphers and MACs and hand them to
			// the transport layer
			try
			{
				encipher = getCipherForAlgorithm(clientEncString);
				encipher.init(Cipher.ENCRYPT_MODE,SecretKeyC2S,ivSpecC2S);
				Cipher decipher = getCipherForAlgorithm(serverEncString);
				decipher.init(Cipher.DECRYPT_MODE,SecretKeyS2C,ivSpecS2C);
				clientMac.init(SecretKeysShaC2S);
				serverMac.init(SecretKeysShaS2C);
				// The transport receives the new ciphers and MACs only after the server's NEWKEYS
				// has been read. From here on, packets in both directions use them.
				transport_.setCipherParms(encipher,decipher,clientMac,serverMac);
			}
			catch(GeneralSecurityException e1)
			{
				throw new IOException(e1.getMessage());
			}
		}
		catch ( IOException | RuntimeException e )
		{
			// Every handshake failure ends here, including security exceptions wrapped as
			// IOException. A disconnect is attempted only when the transport exists and is
			// connected, and errors while sending it are swallowed. The socket is always closed
			// before the original exception is rethrown, and connected_ stays false.
			if ( transport_ != null && transport_.isConnected() )
			{
				disconnectRC_ = DisconnectRC.BY_APPLICATION;
				try  // ignore errors as we close anyway
				{
					transport_.write(new DisconnectPkt(disconnectRC_,"Unexpected Error Occurred"));
				}
				catch(IOException ioe){}
			}
			socket_.close();
			throw e;
		}		
		// Reached only when every handshake step has succeeded.
		connected_ = true;
	}

	/**************************************************************************
	 * Authenticate using the public key authentication scheme
	 * @param userName
	 * @param keyFileName
	 * @param passphrase
	 * @throws IOException
	 * @throws AppException 
	 * @throws GeneralSecurityException 
	 **************************************************************************
	 */
	private void authenticatePublicKey(String userName, String keyFileName, String passphrase) 
		throws IOException, AppException, GeneralSecurityException
	{
		PayloadPkt pkt = null;
		try 
		{
			//******************************************************************
			// USER AUTHENTICATION CEREMONY ASSUMING METHOD IS PUBLICKEY
			// STEP 1 - Initiate user authentication ceremony
			//******************************************************************
			OutputPkt request = new ServiceRequestPkt(ServiceName.SSH_USERAUTH);
			transport_.write(request);
			pkt = transport_.read();

			// failure state
			if (pkt.getMsgID() != MsgID.SERVICE_ACCEPT)
			{
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,"SERVICE_ACCEPT message expected"));
				throw new IOException(disconnectRC_.name());
			}
			// STEP 2 - Send USERAUTH REQUEST offering the public key
			PrivateKeyFile pkf = new PrivateKeyFile(keyFileName,passphrase);
			request = new UserAuthRequestPkt(userName,pkf,null);
			transport_.write(request);
			// Read response either FAILURE or USERAUTH_PK_OK
			pkt = transport_.read(true);

			// anything other than USERAUTH_PK_OK ends the authentication
			if (pkt.getMsgID().toByte() != MsgID.USERAUTH_PK_OK.toByte()) 
			{
				if (pkt.getMsgID() == MsgID.USERAUTH_FAILURE)
				{
					UserAuthFailurePkt packet = (UserAuthFailurePkt) pkt;
					// Without partial success, the server rejected this key. With partial success,
					// further authentication would be required, and this method throws in that
					// case too.
					if (!packet.getPartialSuccess())
					{
						throw new IOException("Public key not accepted.");
					}
					throw new IOException("Authentication rejected.");
				}
				else 
				{
					disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
					transport_.write(new DisconnectPkt(disconnectRC_,"USERAUTH_FAILURE message expected"));
					throw new IOException(disconnectRC_.name());
				}
			}
			// The server says the public may be acceptable so we can now go for
			// authentication.
			request = new UserAuthRequestPkt(userName,pkf,H_);
			transport_.write(request);
			pkt = transport_.read();

			// skip an SSH banner packet
			if (pkt.getMsgID() == MsgID.USERAUTH_BANNER)
			{
				pkt = transport_.read();
			}
		
			if (pkt.getMsgID() != MsgID.USERAUTH_SUCCESS)
			{
				if (pkt.getMsgID() == MsgID.USERAUTH_FAILURE)
				{
					UserAuthFailurePkt packet = (UserAuthFailurePkt) pkt;
					if (! packet.getPartialSuccess())
					{
						throw new IOException("Public key negotiation failed.");
					}
					throw new IOException("Authentication rejected.");
				}
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,"USERAUTH_FAILURE message expected"));
				throw new IOException(disconnectRC_.name());
			}
		}
		catch(EOFException eofe)
		{
			close(DisconnectRC.CONNECTION_LOST,eofe.getLocalizedMessage());
			throw eofe;
		}
	}
	
	/**************************************************************************
	 * This routine is responsible for the part of the conversation needed to
	 * authenticate the user with user name and password.
	 * 
	 * @param user_name
	 * @param password
	 * @throws IOException 
	 **************************************************************************
	 */
	private void authenticateUser(String user_name,String password) 
		throws IOException
	{
		PayloadPkt pkt = null;
		try 
		{
			//******************************************************************
			// USER AUTHENTICATION CEREMONY ASSUMING METHOD IS PASSWORD
			// STEP 1 - Initiate user authentication ceremony
			//******************************************************************
			OutputPkt request = new ServiceRequestPkt(ServiceName.SSH_USERAUTH);
			transport_.write(request);
			pkt = transport_.read();

			// failure state
			if (pkt.getMsgID() != MsgID.SERVICE_ACCEPT)
			{
				disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
				transport_.write(new DisconnectPkt(disconnectRC_,"SERVICE_ACCEPT message expected"));
				throw new IOException(disconnectRC_.name());
			}
	
			// STEP 2 - Send the password USERAUTH REQUEST
			request = new UserAuthRequestPkt(user_name,password,null);
			transport_.write(request);
			// Read response either SUCCESS, FAILURE or CHANGEREQ
			pkt = transport_.read();
		
			// skip an SSH banner packet
			if (pkt.getMsgID() == MsgID.USERAUTH_BANNER)
			{
				pkt = transport_.read();
			}
		
			if (pkt.getMsgID() != MsgID.USERAUTH_SUCCESS)
			{
				switch( pkt.getMsgID())
				{
					case USERAUTH_FAILURE :
					{
						UserAuthFailurePkt packet = (UserAuthFailurePkt) pkt;
						if (! packet.getPartialSuccess())
						{
							throw new IOException("Password incorrect for user.");
						}
						throw new IOException("Authentication rejected.");
					}
					case USERAUTH_CHANGEREQ :
					{
						throw new IOException("User needs to change password.");
					}
					default :
					{
						disconnectRC_ = DisconnectRC.PROTOCOL_ERROR;
						transport_.write(new DisconnectPkt(disconnectRC_,"USERAUTH_xxxx message expected"));
						throw new IOException(disconnectRC_.name());
					}
				}
			}
		}
		catch(EOFException eofe)
		{
			close(DisconnectRC.CONNECTION_LOST,eofe.getLocalizedMessage());
			throw eofe;
		}
	}

	/**************************************************************************
	 * Close the SSH connection.
	 * @param disconnectRC_ The disconnect reason code.
	 * @param description Freeform string describing the situation.
	 * @throws IOException
	 **************************************************************************
	 */
	private void close(DisconnectRC disconnectRC_,String description) throws IOException
	{
		if (transport_ != null)
		{
			// Errors sending the disconnect are ignored so that the socket is still closed. For
			// the same reason, calling close more than once does no harm.
			try  // ignore errors as we close anyway
			{
				transport_.write(new DisconnectPkt(disconnectRC_,description));
			}
			catch(IOException ioe){}
		}
		// stop reading from SSH client Socket
		socket_.close();
		connected_ = false;
	}

	/**************************************************************************
	 * This method maps the name of a cipher algorithm name that was agreed on 
	 * between client and server to a valid JCA name.
	 * @param algorithmName The SSH algorithm name
	 * @return A javax.crypto.Cipher object that implements the algorithm.
	 * @throws GeneralSecurityException No suitable implementation found
	 **************************************************************************
	 */
	private Cipher getCipherForAlgorithm(String algorithmName) 
		throws GeneralSecurityException
	{
		final String NAME_AES128_CTR = "aes128-ctr";
		final String NAME_AES128_CBC = "aes128-cbc";
		final String CIPHER_AES128_CTR = "AES/CTR/NoPadding";
		final String CIPHER_AES128_CBC = "AES/CBC/NoPadding";

		String cipherName = null;
		
		// Only these two SSH names map to a JCA cipher. Any other agreed name throws, and the
		// handshake turns that into an IOException. NoPadding means the cipher adds no padding of
		// its own.
		if (algorithmName.equals(NAME_AES128_CBC))
		{
			cipherName = CIPHER_AES128_CBC;
		}
		if (algorithmName.equals(NAME_AES128_CTR))
		{
			cipherName = CIPHER_AES128_CTR;
		}
		if ( cipherName == null )
		{
			throw new GeneralSecurityException("Unknown algorithm: " + algorithmName);
		}
		return Cipher.getInstance(cipherName);
	}

	/**************************************************************************
	 * This method maps the name of a cipher MAC name that was agreed on 
	 * between client and server to a valid JCA name.
	 * @param algorithmName The SSH MAC algorithm name
	 * @return A javax.crypto.Mac object that implements the algorithm.
	 * @throws GeneralSecurityException No suitable implementation found
	 **************************************************************************
	 */
	private Mac getMacForAlgorithm(String algorithmName) throws GeneralSecurityException
	{
		final String NAME_HMAC_SHA512 = "hmac-sha2-512";
		final String NAME_HMAC_SHA256 = "hmac-sha2-256";
		final String NAME_HMAC_MD5  = "hmac-md5";
		final String NAME_HMAC_SHA1 = "hmac-sha1";
		final String MAC_HMAC_SHA512 = "HmacSHA512";
		final String MAC_HMAC_SHA256 = "HmacSHA256";
		final String MAC_HMAC_MD5  = "HmacMD5";
		final String MAC_HMAC_SHA1 = "HmacSHA1";

		String macName = null;
		// Names are compared exactly, so at most one branch matches, and unknown names throw.
		if (algorithmName.equals(NAME_HMAC_MD5))
		{
			macName = MAC_HMAC_MD5;
		}
		if (algorithmName.equals(NAME_HMAC_SHA1))
		{
			macName = MAC_HMAC_SHA1;
		}
		if (algorithmName.equals(NAME_HMAC_SHA512))
		{
			macName = MAC_HMAC_SHA512;
		}
		if (algorithmName.equals(NAME_HMAC_SHA256))
		{
			macName = MAC_HMAC_SHA256;
		}
		if ( macName == null )
		{
			throw new GeneralSecurityException("Unknown algorithm: " + algorithmName);
		}
		return Mac.getInstance(macName);
	}

	/**************************************************************************
	 * The hexadecimal value of the prime used for Diffie-Hillman key
	 * exchange.
	 **************************************************************************
	 */
	private static final String pString =
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74" +
		"020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437" +
		"4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
		"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05" +
		"98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB" +
		"9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
		"E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718" +
		"3995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";

	/**************************************************************************
	 * The prime used for Diffie-Hillman key exchange.
	 **************************************************************************
	 */
    private static final BigInteger prime
    	=  new BigInteger(pString,16);                                     

	/**************************************************************************
	 * The order of the subgroup, (prime-1)/2.
	 **************************************************************************
	 */
    private static final BigInteger subgroupOrder 
    	= prime.shiftRight(1);    
   
	/**************************************************************************
	 * The generator used for Diffie-Hillman key exchange.
	 **************************************************************************
	 */
    private static final BigInteger generator 
    	= BigInteger.valueOf(2);
}
