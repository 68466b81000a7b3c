package trans;

import arch.Bytes;
import arch.MsgID;
import arch.Uint32;
import arch.Uint64;

import java.io.OutputStream;
import java.util.Random;

import util.SubArray;
import util.WrappableByteArray;

/**
 * An OutputStream that follows the conventions for creating an SSH
 * Binary Packet.
 * 
 */
public class BinaryPacket extends OutputStream implements WrappableByteArray {
	private static final Random random = new Random();

	/**
	 * Layout of ba: a 4-byte sequence number at 0, the 4-byte packet length at 4, the
	 * padding-length byte at 8, then the payload from 9 with the message ID first, then the
	 * padding.
	 */
	private static final int sequenceNumberOffset = 0;
	private static final int packetLengthOffset = 4;
	private static final int paddingLengthOffset = 4 + 4;
	private static final int payloadOffset = 4 + 4 + 1;

	private static final int minimumPad = 4;
	private static final int paddingLengthSize = 1;
	/**
	 * Packet length field plus padding-length byte plus minimum padding: 4 + 1 + 4 = 9.
	 */
	private static final int packetOverhead = 4 + paddingLengthSize + minimumPad;

	private final int blockSize;

	private final byte[] ba;
	private int offset = payloadOffset;
	private int packetLength = 0;
	private int paddingLength = 0;
	private long sequenceNumber = 0;
	private int payloadLength = 0;

	/**
	 * 
	 * Constructs a BinaryPacket with the default packet length.
	 * 
	 * @param blockSize
	 *            - the maximum number of bytes encrypted together at a time
	 */
	public BinaryPacket(int blockSize) {
		this.blockSize = blockSize;
		ba = new byte[35000];
	}

	/**
	 * 
	 * Constructs a BinaryPacket with enough space for size bytes.
	 * 
	 * @param blockSize
	 * @param size
	 */
	public BinaryPacket(int blockSize, int size) {
		this.blockSize = blockSize;
		// 4 bytes for the sequence number, the payload, the 9 bytes of overhead, and room for up
		// to one more block of padding.
		ba = new byte[4 + size + packetOverhead + blockSize]; // sequence number, and padding of up to a block more
	}

	/**
	 * Does nothing in BinaryPacket.
	 */
	@Override
	public void close() {
	}

	/**
	 * Calculates the padding size based on the block size, and written
	 * contents. This should be called before the BinaryPacket is sent; the
	 * padding of an earlier flush is replaced, not counted as payload.
	 */
	@Override
	public void flush() {
		// Subtracting the previous paddingLength lets flush run twice in a row without the old
		// padding being counted as payload.
		payloadLength = offset - paddingLength - payloadOffset;
		int dataSize = payloadOffset + payloadLength;
		// dataSize includes the 4 sequence-number bytes, and the added 4 offsets them. As a
		// result, length field plus packetLength is always a multiple of blockSize, with 5 to
		// blockSize+4 padding bytes. Example: blockSize 8, payload 10 gives dataSize 19 and
		// padding 8-3+4 = 9. packetLength is then 20, and 4 + 20 = 24.
		paddingLength = blockSize - dataSize % blockSize + minimumPad;

		// Get the random padding
		byte[] padding = new byte[paddingLength];
		random.nextBytes(padding);

		// Counts the padding-length byte, the payload and the padding, but not the length field
		// itself or the sequence number.
		packetLength = payloadLength + paddingLength + 1;
		Uint32.toByteArray(packetLength, ba, packetLengthOffset);
		// Stored as a single byte, so blockSize + 4 must stay below 256.
		ba[paddingLengthOffset] = (byte) paddingLength;

		// Write the random padding after the payload
		int paddingOffset = payloadOffset + payloadLength;
		System.arraycopy(padding, 0, ba, paddingOffset, paddingLength);
		// After flush, length() covers everything from the sequence number through the padding.
		offset = paddingOffset + paddingLength;
	}

	/**
	 * Copies the bytes into the packet, keeping track of how many bytes were
	 * written.
	 * 
	 * @param b
	 *            : the array of bytes to write.
	 */
	@Override
	public void write(byte[] b) {
		System.arraycopy(b, 0, ba, offset, b.length);
		offset += b.length;
	}

	/**
	 * Copies part of the bytes into the packet, keeping track of how many
	 * bytes were written.
	 * 
	 * @param b
	 *            : the array of bytes to write.
	 * @param off
	 *            : the offset to start from in the array of bytes.
	 * @param len
	 *            : the number of bytes to write.
	 */
	@Override
	public void write(byte[] b, int off, int len) {
		System.arraycopy(b, off, ba, offset, len);
		offset += len;
	}

	/**
	 * Writes a single byte into the packet, keeping track of how many bytes
	 * were written.
	 * 
	 * @param b
	 *            : the byte to write, as an int.
	 */
	@Override
	public void write(int b) {
		ba[offset++] = (byte) b;
	}

	/**
	 * Writes the contents of a Uint32 to the data.
	 * 
	 * @param uint
	 */
	public void write(Uint32 uint) {
		uint.toByteArray(ba, offset);
		offset += Uint32.size;
	}

	/**
	 * Writes the contents of a Uint64 to the data.
	 * 
	 * @param uint
	 */
	public void write(Uint64 uint) {
		uint.toByteArray(ba, offset);
		offset += Uint64.size;
	}

	/**
	 * Sets the sequence number of the packet.
	 * 
	 * @param sequenceNumber
	 *            : the sequence number of the packet.
	 */
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
		Uint32.toByteArray(sequenceNumber, ba, sequenceNumberOffset);
	}

	/**
	 * Rewinds to an empty payload so the buffer can be reused. The header bytes and the sequence
	 * number stay as they are until overwritten.
	 */
	public void reset() {
		offset = payloadOffset;
		paddingLength = 0;
	}

	/**
	 * Hands out a view of the next len bytes and counts them as written. The last argument is the
	 * capacity left in ba.
	 */
	public SubArray allocate(int len) {
		SubArray subArray = new SubArray(this, ba, offset, len, ba.length
				- offset);
		offset += len;
		return subArray;
	}

	/**
	 * Gets the SSH Message Identification Number from the ID byte of the
	 * payload.
	 * 
	 * @return the raw ID byte.
	 */
	public int getMsgIDByte() {
		return ba[payloadOffset];
	}

	/**
	 * Gets the SSH Message Identification Number from the ID byte of the
	 * payload.
	 * 
	 * @return the MsgID of the payload.
	 */
	public MsgID getMsgID() {
		return MsgID.valueOf(ba[payloadOffset]);
	}

	/**
	 * Sets the SSH Message Identification number on the ID byte of this packet
	 * payload.
	 * 
	 * @param msgID
	 *            : MsgID of the MsgID desired.
	 */
	public void setMsgID(MsgID msgID) {
		ba[payloadOffset] = msgID.toByte();

		// On an empty packet, setting the ID also counts its byte as written. Otherwise only the
		// existing first byte is overwritten.
		if (offset == payloadOffset)
			offset += 1;
	}

	/**
	 * Gets the number of bytes used in the internal array, header included.
	 * 
	 * @return the current write offset.
	 */
	public int length() {
		return offset;
	}

	/**
	 * Gets the internal representation of the packet.
	 */
	public byte[] bytes() {
		return ba;
	}

	/**
	 * Returns a String representation, with all hex values and character values
	 * of the payload, with the header information as well.
	 */
	public String toString(String prefix) {
		// Flushing here recomputes the header and writes fresh random padding into the buffer.
		this.flush();

		StringBuilder sb = new StringBuilder(prefix);
		StringBuilder subPrefix = new StringBuilder(prefix.length() + 1);
		subPrefix.append(sb);
		subPrefix.append('\t');

		sb.append("BinaryPacket:");
		sb.append(subPrefix);
		sb.append("Packet Length: ");
		sb.append(packetLength);
		sb.append(subPrefix);
		sb.append("Padding Length: ");
		sb.append(paddingLength);
		sb.append(this.getMsgID().toString(subPrefix));
		sb.append(subPrefix);
		sb.append("Message ID: ");
		sb.append(getMsgID());
		sb.append(subPrefix);
		sb.append("Message Number: ");
		sb.append(sequenceNumber);
		sb.append(subPrefix);
		sb.append("Payload: ");
		sb.append(Bytes.toCharString(ba, payloadOffset, payloadLength,
				payloadLength));
		sb.append(subPrefix);
		sb.append("Payload: ");
		sb.append(Bytes.toHexString(ba, payloadOffset, payloadLength,
				payloadLength));

		return sb.toString();
	}

	public String toString(String prefix, byte[] mac) {
		if (mac != null) {
			StringBuilder sb = new StringBuilder(toString(prefix));
			sb.append(prefix);
			sb.append('\t');
			sb.append("MAC: ");
			sb.append(Bytes.toHexString(mac));
			return sb.toString();
		} else
			return toString(prefix);
	}

	@Override
	public String toString() {
		return this.toString("\n", null);
	}

	/**
	 * Counts len bytes as written without copying anything.
	 */
	public void consume(int len) {
		offset += len;

	}

}
