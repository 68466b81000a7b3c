/*
 * Tests the SFTP packets in two ways: one test runs a full file round trip against a live server,
 * and the rest build packets or hand-made byte streams in memory to check how the version 3 and
 * version 6 forms are written, read and sized. The streams are assembled field by field with the
 * same Uint32, Uint64 and UTF8String writers the packets use.
 */
package fxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arch.Int64;
import arch.UTF8String;
import arch.Uint32;
import arch.Uint64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ssh.Connection;

public class FXPSubsystemTest {
	static final Version V3 = new Version(3);
	static final Version V6 = new Version(6);

	/**
	 * Throws ClassCastException, and so fails the test, when the reply is not a status packet.
	 */
	private static void assertStatus(long code, InputPkt pkt) {
		assertEquals(code, ((StatusPkt) pkt).getStatusCode());
	}

	/** SFTP on the OpenSSH host started by src/test/sshd/start.sh, whose internal-sftp answers version 3. */
	@Test(timeout = 60000)
	public void sftpRoundTrip() throws Exception {
		Connection connection = new Connection("127.0.0.1", "pelnevik", "pelnevik-test");
		FXPSubsystem sftp = new FXPSubsystem(connection);
		// The agreed version is the lower of the client's 6 and the server's, so every packet
		// below is built for version 3.
		Version v = sftp.getVersion();
		assertEquals(V3, v);

		// Resolving "." gives the login's home directory; the new directory's name takes the
		// nanosecond clock so repeated runs do not collide.
		String home = ((NamePkt) sftp.writeRead(new RealPathPkt(v, new UTF8String(".")))).getFileName().toString();
		UTF8String dir = new UTF8String(home + "/fxp-" + System.nanoTime());
		UTF8String file = new UTF8String(dir + "/file.txt");
		assertStatus(0, sftp.writeRead(new MkDirPkt(v, dir, new Attrs(v))));

		PFlags create = new PFlags();
		create.setFlag(PFlag.WRITE);
		create.setFlag(PFlag.CREAT);
		create.setFlag(PFlag.TRUNC);
		Handle handle = ((HandlePkt) sftp.writeRead(new OpenPkt(v, file, create, new Attrs(v)))).getHandle();
		assertStatus(0, sftp.writeRead(new WritePkt(v, handle, new Uint64(0), "hello sftp".getBytes())));
		assertEquals(10, ((AttrsPkt) sftp.writeRead(new FStatPkt(v, handle))).getFileSize());
		assertStatus(0, sftp.writeRead(new ClosePkt(v, handle)));

		// These are the version 6 flags; built for version 3, OpenPkt turns read access with
		// open-existing into the version 3 read flag.
		ACEMask read = new ACEMask();
		read.setFlag(ACEMaskFlag.READ_DATA);
		OFlags existing = new OFlags();
		existing.setFlag(OFlag.OPEN_EXISTING);
		handle = ((HandlePkt) sftp.writeRead(new OpenPkt(v, file, read, existing, new Attrs(v)))).getHandle();
		DataPkt data = (DataPkt) sftp.writeRead(new ReadPkt(v, handle, new Uint64(0), new Uint32(100)));
		assertEquals("hello sftp", new String(data.getData()));
		// Offset 10 is the end of the 10-byte file, so the reply is status 1 instead of data.
		assertStatus(1, sftp.writeRead(new ReadPkt(v, handle, new Uint64(10), new Uint32(100)))); // end of file
		assertStatus(0, sftp.writeRead(new ClosePkt(v, handle)));
		assertEquals(10, ((AttrsPkt) sftp.writeRead(new StatPkt(v, file))).getFileSize());

		handle = ((HandlePkt) sftp.writeRead(new OpenDirPkt(v, dir))).getHandle();
		List<String> names = new ArrayList<String>();
		for (NameEntry entry : ((NamePkt) sftp.writeRead(new ReadDirPkt(v, handle))).getNameList()) {
			names.add(entry.getFileName().toString());
		}
		assertTrue(names.toString(), names.contains("file.txt"));
		assertStatus(0, sftp.writeRead(new ClosePkt(v, handle)));

		UTF8String moved = new UTF8String(dir + "/moved.txt");
		// Cleanup runs in order: rename, remove the file, remove the now empty directory, then a
		// stat of the removed file must fail.
		assertStatus(0, sftp.writeRead(new RenamePkt(v, file, moved)));
		assertStatus(0, sftp.writeRead(new RemovePkt(v, moved)));
		assertStatus(0, sftp.writeRead(new RmDirPkt(v, dir)));
		assertStatus(2, sftp.writeRead(new StatPkt(v, moved))); // no such file
		connection.close();
	}

	/**
	 * Copies the four bytes starting at offset and decodes them with Uint32.longValue to read one
	 * flag word.
	 */
	private static long uint32At(byte[] ba, int offset) {
		return Uint32.longValue(new byte[] {ba[offset], ba[offset + 1], ba[offset + 2], ba[offset + 3]});
	}

	/**
	 * The flags start at 1 type byte + 4 request id + 4 length + 1 for "f" = 10; in the version 6
	 * form the open flags follow the 4-byte access mask, at 14.
	 */
	@Test
	public void openTurnsEachFormIntoTheOther() {
		// type, request id, filename "f": the flags start at byte 10
		ACEMask write = new ACEMask();
		write.setFlag(ACEMaskFlag.WRITE_DATA);
		OFlags truncate = new OFlags();
		truncate.setFlag(OFlag.CREATE_TRUNCATE);
		byte[] v3 = new OpenPkt(V3, new UTF8String("f"), write, truncate, new Attrs(V3)).toByteArray();
		// WRITE_DATA with CREATE_TRUNCATE becomes 0x02 | 0x08 | 0x10 = 0x1A.
		assertEquals(0x02 | 0x08 | 0x10, uint32At(v3, 10)); // WRITE, CREAT, TRUNC

		ACEMask read = new ACEMask();
		read.setFlag(ACEMaskFlag.READ_DATA);
		OFlags existing = new OFlags();
		existing.setFlag(OFlag.OPEN_EXISTING);
		v3 = new OpenPkt(V3, new UTF8String("f"), read, existing, new Attrs(V3)).toByteArray();
		assertEquals(0x01, uint32At(v3, 10)); // READ alone

		PFlags pFlags = new PFlags();
		pFlags.setFlag(PFlag.WRITE);
		pFlags.setFlag(PFlag.CREAT);
		pFlags.setFlag(PFlag.EXCL);
		byte[] v6 = new OpenPkt(V6, new UTF8String("f"), pFlags, new Attrs(V6)).toByteArray();
		// The version 3 flags WRITE, CREAT and EXCL map the other way: 0x002 | 0x100 = 0x102 as
		// access, and 0 as open flag.
		assertEquals(0x102, uint32At(v6, 10)); // WRITE_DATA, WRITE_ATTRIBUTES
		assertEquals(0, uint32At(v6, 14)); // CREATE_NEW
	}

	@Test
	public void attrsReadVersion3AndVersion6Blocks() throws Exception {
		ByteArrayOutputStream v3 = new ByteArrayOutputStream();
		// After flag word 0x0F come size, uid, gid, permissions and two Uint32 times: 4 + 8 + 4 +
		// 4 + 4 + 4 + 4 = 32 bytes, all of which must be consumed.
		new Uint32(0x0F).writeTo(v3); // SIZE, UIDGID, PERMISSIONS, ACCESSTIME
		new Uint64(1234).writeTo(v3);
		new Uint32(1000).writeTo(v3);
		new Uint32(1000).writeTo(v3);
		new Uint32(0644).writeTo(v3);
		new Uint32(1).writeTo(v3);
		new Uint32(2).writeTo(v3);
		ByteArrayInputStream in = new ByteArrayInputStream(v3.toByteArray());
		assertEquals(1234, new Attrs(V3, in).getSize().longValue());
		assertEquals(0, in.available());

		ByteArrayOutputStream v6 = new ByteArrayOutputStream();
		// Version 6 adds a type byte, owner and group as strings and a 64-bit time: 4 + 1 + 8 + 9
		// + 9 + 4 + 8 = 43 bytes.
		new Uint32(0x01 | 0x80 | 0x04 | 0x20).writeTo(v6); // SIZE, OWNERGROUP, PERMISSIONS, MODIFYTIME
		v6.write(2); // directory
		new Uint64(4096).writeTo(v6);
		new UTF8String("owner").writeTo(v6);
		new UTF8String("group").writeTo(v6);
		new Uint32(0755).writeTo(v6);
		new Uint64(3).writeTo(v6);
		in = new ByteArrayInputStream(v6.toByteArray());
		assertEquals(4096, new Attrs(V6, in).getSize().longValue());
		assertEquals(0, in.available());

		v6 = new ByteArrayOutputStream();
		// With SUBSECOND_TIMES a Uint32 of nanoseconds follows the 64-bit seconds: 4 + 1 + 8 + 8 +
		// 4 = 25 bytes.
		new Uint32(0x01 | 0x20 | 0x100).writeTo(v6); // SIZE, MODIFYTIME, SUBSECOND_TIMES
		v6.write(1); // regular file
		new Uint64(5).writeTo(v6);
		new Uint64(3).writeTo(v6);
		new Uint32(999999999).writeTo(v6); // nanoseconds
		in = new ByteArrayInputStream(v6.toByteArray());
		assertEquals(5, new Attrs(V6, in).getSize().longValue());
		assertEquals(0, in.available());
	}

	@Test
	public void namePktReadsVersion3AndVersion6Forms() throws Exception {
		ByteArrayOutputStream v3 = new ByteArrayOutputStream();
		// A version 3 entry holds a file name, a long name, then attributes whose flag word 0
		// means no attribute fields follow.
		v3.write(PacketType.NAME.toByte());
		new Uint32(7).writeTo(v3);
		new Uint32(1).writeTo(v3);
		new UTF8String("a.txt").writeTo(v3);
		new UTF8String("-rw-r--r-- 1 u g 0 a.txt").writeTo(v3);
		new Uint32(0).writeTo(v3);
		NameEntry entry = new NamePkt(V3, new ByteArrayInputStream(v3.toByteArray())).getNameList()[0];
		assertEquals("a.txt", entry.getFileName().toString());
		assertEquals("-rw-r--r-- 1 u g 0 a.txt", entry.getLongName().toString());

		ByteArrayOutputStream v6 = new ByteArrayOutputStream();
		v6.write(PacketType.NAME.toByte());
		new Uint32(7).writeTo(v6);
		// Version 6 entries have no long name, only a name, flag word 0 and a type byte, and an
		// end-of-list byte closes the packet; the long name read back equals the file name.
		new Uint32(2).writeTo(v6);
		for (String name : new String[] {"a.txt", "b.txt"}) {
			new UTF8String(name).writeTo(v6);
			new Uint32(0).writeTo(v6);
			v6.write(1); // regular file
		}
		v6.write(1); // end of list
		NamePkt names = new NamePkt(V6, new ByteArrayInputStream(v6.toByteArray()));
		NameEntry[] entries = names.getNameList();
		assertEquals("b.txt", entries[1].getFileName().toString());
		assertEquals("b.txt", entries[1].getLongName().toString());
		assertTrue(names.getEOL().booleanValue());

		// A version 6 DATA packet may end with an end-of-file byte after the data string.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(PacketType.DATA.toByte());
		new Uint32(7).writeTo(data);
		new UTF8String("tail").writeTo(data);
		data.write(1); // end of file
		assertTrue(new DataPkt(V6, new ByteArrayInputStream(data.toByteArray())).isEOF());
	}

	@Test
	public void sizesCountWhatIsWritten() throws Exception {
		Handle handle = new Handle(new ByteArrayInputStream(new byte[] {0, 0, 0, 2, 'h', '1'}));
		OutputPkt[] packets = {new ReadPkt(V3, handle, new Uint64(0), new Uint32(100)), new ReadDirPkt(V3, handle),
				new RealPathPkt(V6, new UTF8String("."), RealPathPkt.statIf, new UTF8String("sub"))};
		for (OutputPkt packet : packets) {
			// the 4-byte length that the subsystem writes before the packet is counted too
			assertEquals(packet.getClass().getSimpleName(), packet.toByteArray().length + 4, packet.getRealSize());
		}

		// Modify time with nanoseconds and the SUBSECOND_TIMES flag must be sized as exactly as
		// many bytes as writeTo produces.
		Attrs attrs = new Attrs(V6);
		attrs.setAttr(AttrFlag.MODIFYTIME, new Int64(3), new Uint32(999999999));
		attrs.setAttr(AttrFlag.SUBSECOND_TIMES);
		int size = attrs.getRealSize();
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		attrs.writeTo(written);
		assertEquals(written.size(), size);
	}

	/**
	 * Builds a VERSION packet with only the type byte and the server's version, no extensions, and
	 * returns the version the client would agree on.
	 */
	private static Version agreed(Version client, int server) throws IOException {
		ByteArrayOutputStream version = new ByteArrayOutputStream();
		version.write(PacketType.VERSION.toByte());
		new Uint32(server).writeTo(version);
		return new VersionPkt(client, new ByteArrayInputStream(version.toByteArray())).getVersion();
	}

	@Test
	public void versionPktAgreesTheLowerVersion() throws Exception {
		assertEquals(V3, agreed(V6, 3));
		assertEquals(V3, agreed(V3, 6));
	}
}
