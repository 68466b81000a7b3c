/*
 * Unit tests for the transport and encoding layers that need no server. They cover algorithm
 * choice from KEXINIT name lists, key derivation, the wire forms of mpint, name-list, integers,
 * booleans and strings, and the framing, encryption and threading of Transport. In-memory streams
 * stand in for the socket, and trickle makes them return one byte per read, so any reader that
 * assumes a full read fails. The encrypted helper builds Transports with identical keys, IVs and
 * MAC keys, so one can read what another wrote.
 */
package trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import arch.BinaryString;
import arch.Bool;
import arch.Int64;
import arch.MPInt;
import arch.MsgID;
import arch.NameList;
import arch.Uint16;
import arch.Uint32;
import arch.Uint64;

import connect.ChannelWindowAdjustPkt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ProtocolRulesTest {

	@Test
	public void kexInitSelectsTheClientsFirstCommonName() throws Exception {
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		// The server KEXINIT payload is the message ID, a 16-byte cookie and ten name lists in
		// protocol order. It ends with five bytes: first_kex_packet_follows and a reserved uint32.
		server.write(MsgID.KEXINIT.toByte());
		server.write(new byte[16]);
		String[] lists = {"curve25519-sha256,diffie-hellman-group14-sha1", "ssh-ed25519,ssh-rsa",
				"aes256-ctr", "aes128-ctr,aes128-cbc", "hmac-sha1,hmac-sha2-256", "hmac-sha1", "none", "none", "", ""};
		for (String list : lists) {
			new NameList(list).writeTo(server);
		}
		server.write(new byte[5]);
		KexInitPkt serverPkt = new KexInitPkt(server.toByteArray());
		KexInitPkt client = new KexInitPkt();

		// The server lists curve25519-sha256 first, yet group14 is chosen, so the client's order
		// and offer decide, not the server's.
		assertEquals("diffie-hellman-group14-sha1", client.getSelectedValue(serverPkt, KexInitNameListID.kex_algorithms));
		assertEquals("aes128-cbc", client.getSelectedValue(serverPkt, KexInitNameListID.encryption_algorithms_server_to_client));
		assertEquals("hmac-sha2-256", client.getSelectedValue(serverPkt, KexInitNameListID.mac_algorithms_client_to_server));
		// The server offers only aes256-ctr client to server, and the client's list has no match,
		// so the result is null rather than an exception.
		assertNull(client.getSelectedValue(serverPkt, KexInitNameListID.encryption_algorithms_client_to_server));
	}

	@Test
	public void keyGenLengthensAKeyPastOneDigest() throws Exception {
		MPInt k = new MPInt(new BigInteger("9a378f9b2e332a7", 16));
		byte[] h = new byte[20];
		Arrays.fill(h, (byte) 1);
		byte[] sessionId = new byte[20];
		Arrays.fill(sessionId, (byte) 2);

		// The expected key is built by hand. K1 = SHA-1(K || H || 'C' || session_id) and K2 =
		// SHA-1(K || H || K1), with K hashed in its mpint encoding including the length. A 32-byte
		// key takes all 20 bytes of K1 and the first 12 of K2.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(k.toByteArray());
		sha1.update(h);
		sha1.update((byte) 'C');
		byte[] k1 = sha1.digest(sessionId);
		sha1.update(k.toByteArray());
		sha1.update(h);
		byte[] k2 = sha1.digest(k1);
		byte[] expected = Arrays.copyOf(k1, 32);
		System.arraycopy(k2, 0, expected, 20, 12);

		assertArrayEquals(expected, new KeyGen(k, h, sessionId).getKey('C', 32));
	}

	@Test
	public void mpintAndNameListEncodings() throws Exception {
		// Zero is an mpint with length 0 and no bytes. 0x80 gains a leading zero byte so its top
		// bit is not read as a sign, giving length 2.
		assertArrayEquals(new byte[] {0, 0, 0, 0}, new MPInt(0).toByteArray());
		assertArrayEquals(new byte[] {0, 0, 0, 2, 0, (byte) 0x80}, new MPInt(0x80).toByteArray());
		// The value has 15 hex digits, so it takes eight bytes with a leading 0x09.
		byte[] encoded = {0, 0, 0, 8, 0x09, (byte) 0xa3, 0x78, (byte) 0xf9, (byte) 0xb2, (byte) 0xe3, 0x32, (byte) 0xa7};
		assertEquals(new BigInteger("9a378f9b2e332a7", 16), new MPInt(new ByteArrayInputStream(encoded)));

		assertArrayEquals(new byte[] {0, 0, 0, 9, 'z', 'l', 'i', 'b', ',', 'n', 'o', 'n', 'e'},
				new NameList("zlib,none").toByteArray());
		assertArrayEquals(new byte[] {0, 0, 0, 0}, new NameList("").toByteArray());
		assertArrayEquals(new String[] {"zlib", "none"},
				new NameList(new ByteArrayInputStream(new NameList("zlib,none").toByteArray())).getNames());
	}

	@Test
	public void transportFramesAnUnencryptedPacketBothWays() throws Exception {
		ChannelWindowAdjustPkt packet = new ChannelWindowAdjustPkt(new Uint32(3), new Uint32(1000));
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// A Transport with no cipher set writes length, padding length, payload and padding in the
		// clear, so the assertions below can take the frame apart.
		new Transport(new ByteArrayInputStream(new byte[0]), wire).write(packet);

		byte[] bytes = wire.toByteArray();
		byte[] payload = packet.toByteArray();
		// bytes[4] is padding_length. packet_length excludes its own four bytes, and the whole
		// frame must be a multiple of eight with at least four bytes of padding.
		int padding = bytes[4];
		assertEquals(bytes.length - 4, Uint32.longValue(bytes));
		assertEquals(0, bytes.length % 8);
		assertTrue(padding >= 4);
		assertEquals(bytes.length - 5 - padding, payload.length);
		assertArrayEquals(payload, Arrays.copyOfRange(bytes, 5, 5 + payload.length));

		// Reading the frame back checks that its message ID maps to ChannelWindowAdjustPkt and
		// that the fields survive.
		Transport reader = new Transport(new ByteArrayInputStream(bytes), new ByteArrayOutputStream());
		ChannelWindowAdjustPkt read = (ChannelWindowAdjustPkt) reader.read();
		assertEquals(1000, read.getBytesToAdd().longValue());
	}

	private static Transport encrypted(InputStream in, ByteArrayOutputStream out) throws Exception {
		// Index 0 encrypts and computes the outgoing MAC, and index 1 decrypts and checks the
		// incoming MAC. Both CTR counters start from the same IV, so a second Transport built here
		// decrypts the first one's output.
		Cipher[] ciphers = new Cipher[2];
		Mac[] macs = new Mac[2];
		for (int i = 0; i < 2; i++) {
			ciphers[i] = Cipher.getInstance("AES/CTR/NoPadding");
			ciphers[i].init(i == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
			macs[i] = Mac.getInstance("HmacSHA1");
			macs[i].init(new SecretKeySpec(new byte[20], "HmacSHA1"));
		}
		Transport transport = new Transport(in, out);
		transport.setCipherParms(ciphers[0], ciphers[1], macs[0], macs[1]);
		return transport;
	}

	@Test
	public void transportReadsAnEncryptedPacketFromShortReads() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		encrypted(new ByteArrayInputStream(new byte[0]), wire).write(new ChannelWindowAdjustPkt(new Uint32(3), new Uint32(1000)));
		// With one byte per read, the reader must gather each cipher block and the full MAC itself
		// before decrypting and checking.
		Transport reader = encrypted(trickle(wire.toByteArray()), new ByteArrayOutputStream());
		assertEquals(1000, ((ChannelWindowAdjustPkt) reader.read()).getBytesToAdd().longValue());
	}

	@Test(timeout = 10000)
	public void transportWritesWhileAReaderWaits() throws Exception {
		// A reader blocks on the empty pipe while this thread writes. If write waited on the
		// blocked read, the 10-second timeout would fail the test. Closing the pipe afterwards
		// ends the read with an exception, which the thread swallows.
		PipedOutputStream server = new PipedOutputStream();
		final Transport transport = new Transport(new PipedInputStream(server), new ByteArrayOutputStream());
		Thread reader = new Thread() {
			public void run() {
				try {
					transport.read();
				} catch (Exception e) {
				}
			}
		};
		reader.start();
		// This polls until the reader is parked. PipedInputStream waits in timed intervals, so
		// TIMED_WAITING counts as well as WAITING.
		while (reader.getState() != Thread.State.WAITING && reader.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		transport.write(new ChannelWindowAdjustPkt(new Uint32(3), new Uint32(1000)));
		server.close();
	}

	@Test
	public void msgIdSixtyReadsAsChangeRequest() throws Exception {
		// Message number 60 is used by both USERAUTH_PK_OK and the password change request.
		// Reading 60 gives the change-request constant, while PK_OK still writes 60.
		assertEquals(MsgID.USERAUTH_CHANGEREQ, MsgID.readFrom(new ByteArrayInputStream(new byte[] {60})));
		assertEquals(60, MsgID.USERAUTH_PK_OK.toByte());
	}

	/** A stream that hands out one byte a read, as a socket may. */
	static InputStream trickle(byte[] bytes) {
		return new ByteArrayInputStream(bytes) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Only the bulk read is capped to one byte per call, and the single-byte read is
				// left as it is.
				return super.read(b, off, Math.min(len, 1));
			}
		};
	}

	@Test
	public void numbersAndStringsAreReadWholeFromShortReads() throws Exception {
		byte[] eight = {1, 2, 3, 4, 5, 6, 7, 8};
		// Values are big-endian: the first two, four or eight bytes form each number, read through
		// the trickling stream.
		assertEquals(0x0102, Uint16.longValue(trickle(eight)));
		assertEquals(0x01020304L, Uint32.longValue(trickle(eight)));
		assertEquals(0x0102030405060708L, Uint64.longValue(trickle(eight)));
		assertEquals(0x0102030405060708L, Int64.longValue(trickle(eight)));
		assertArrayEquals("abc".getBytes(), new BinaryString(trickle(new byte[] {0, 0, 0, 3, 'a', 'b', 'c'})).getByteArray());
		try {
			// The length says three but only one byte follows, so reading must end in EOFException
			// instead of returning a shorter string.
			new BinaryString(new ByteArrayInputStream(new byte[] {0, 0, 0, 3, 'a'}));
			fail("a string cut short was read");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void boolsAreEqualByValue() {
		Object yes = new Bool(true);
		assertEquals(Bool.TRUE, yes);
		// new Bool(true) and new Bool((byte) 1) collapse into one set entry, so equals and
		// hashCode go by value; with FALSE the set holds two.
		assertEquals(2, new HashSet<Bool>(Arrays.asList(new Bool(true), new Bool((byte) 1), Bool.FALSE)).size());
	}

	@Test
	public void binaryStringsKeepToTheirPartOfTheArray() {
		byte[] ba = {1, 2, 3, 4, 5};
		// The arguments are a start and an exclusive end, so clear zeroes indices 2 to 4 and
		// leaves the rest of the array alone.
		new BinaryString(ba, 2, 5).clear();
		assertArrayEquals(new byte[] {1, 2, 0, 0, 0}, ba);

		BinaryPacket packet = new BinaryPacket(8);
		packet.write(new byte[3]); // the payload so far ends at byte 12
		BinaryString data = new BinaryString(packet); // its length at 12, its data from 16
		assertEquals(16, data.allocate(2).start);
	}

	@Test
	public void binaryPacketPadsOnceToTheBlockSize() {
		BinaryPacket packet = new BinaryPacket(16, 7);
		packet.setMsgID(MsgID.CHANNEL_DATA);
		packet.write(new byte[6]);
		packet.flush();
		int length = packet.length();
		assertEquals(0, (length - 4) % 16); // the sequence number aside, whole blocks
		// toString runs between the two flushes, and the unchanged length shows that padding is
		// added only once.
		packet.toString();
		packet.flush();
		assertEquals(length, packet.length());
	}
}
