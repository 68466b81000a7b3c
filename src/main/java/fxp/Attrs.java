/*
 * Holds a file's attribute set and moves it between objects and a byte stream, with a flag word
 * choosing which optional fields are present. The stream constructor, writeTo and getRealSize each
 * follow the same per-flag order of fields, so adding or moving a field means changing all three
 * together. Comparing version against Version.getCurrent() picks the layout: at the current
 * version or later a file type and 64-bit times are used; before it, ACCESSTIME carries a 32-bit
 * access and modify time pair. The SUBSECOND_TIMES flag adds a nanosecond word after each 64-bit
 * time, and setAttr fills fields and flags before a write.
 */
package fxp;

import arch.BinaryString;
import arch.ExtensionPair;
import arch.Int64;
import arch.UTF8String;
import arch.Uint32;
import arch.Uint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Attrs {
	private Version version;
	/**
	 * Decides which optional fields are read, written, counted and printed; a field is used only
	 * while its flag is set here.
	 */
	private AttrFlags validAttrFlags;
	/**
	 * Present only at the current version or later; writeTo and getRealSize use it without a null
	 * check in that case.
	 */
	private FileType type;
	private Uint64 size;
	private Uint32 uid;
	private Uint32 gid;
	private Uint64 allocationSize;
	private UTF8String owner;
	private UTF8String group;
	private Permissions permissions;
	/**
	 * Used only before the current version, where the ACCESSTIME flag carries this value followed
	 * by modifyTimeV3, each 32 bits.
	 */
	private Uint32 accessTimeV3;
	private Int64 accessTime;
	private Uint32 accessTimeNseconds;
	private Int64 createTime;
	private Uint32 createTimeNseconds;
	private Uint32 modifyTimeV3;
	private Int64 modifyTime;
	private Uint32 modifyTimeNseconds;
	private Int64 cTime;
	private Uint32 cTimeNseconds;
	private BinaryString acl;
	private Uint32 attribBits;
	private Uint32 attribBitsValid;
	private byte textHint;
	private UTF8String mimeType;
	private Uint32 linkCount;
	private BinaryString untranslatedName;
	private Uint32 extendedCount;
	private ExtensionPair extensions[];
	/**
	 * A copy of the SUBSECOND_TIMES flag, taken again from validAttrFlags whenever it is read,
	 * written or measured, so a flag set later through setAttr is honoured.
	 */
	private boolean subsecondTimes = false;

	/**
	 * Builds an empty set with no flags, ready for setAttr calls before writeTo.
	 */
	public Attrs(Version version) {
		this.version = version;

		validAttrFlags = new AttrFlags();

		// A type is required in the newer layout, so REGULAR is set as the default; older versions
		// leave type null.
		if (version.compareTo(Version.getCurrent()) >= 0) {
			type = FileType.REGULAR;
		}
	}

	/**
	 * Reads the flag word first, then the type if the version has one, then each flagged field in
	 * a fixed order. For example, with SIZE, ACCESSTIME and SUBSECOND_TIMES at the current
	 * version, the stream holds flags, type, size, access seconds and then access nanoseconds.
	 */
	public Attrs(Version version, InputStream in) throws IOException {
		this.version = version;

		validAttrFlags = new AttrFlags(in);

		if (version.compareTo(Version.getCurrent()) >= 0) {
			type = FileType.readFrom(in);
		}

		// Must be set before any time field is read, because it decides whether a nanosecond word
		// follows each one.
		subsecondTimes = validAttrFlags.contains(AttrFlag.SUBSECOND_TIMES);

		if (validAttrFlags.contains(AttrFlag.SIZE)) {
			size = new Uint64(in);
		}

		if (validAttrFlags.contains(AttrFlag.UIDGID)) {
			uid = new Uint32(in);
			gid = new Uint32(in);
		}

		if (validAttrFlags.contains(AttrFlag.ALLOCATION_SIZE)) {
			allocationSize = new Uint64(in);
		}

		if (validAttrFlags.contains(AttrFlag.OWNERGROUP)) {
			owner = new UTF8String(in);
			group = new UTF8String(in);
		}

		if (validAttrFlags.contains(AttrFlag.PERMISSIONS)) {
			permissions = new Permissions(in);
		}

		if (validAttrFlags.contains(AttrFlag.ACCESSTIME)) {
			if (version.compareTo(Version.getCurrent()) >= 0) {
				accessTime = new Int64(in);
				if(subsecondTimes) {
					accessTimeNseconds = new Uint32(in);
				}
			} else {
				// In the older layout one flag covers both times, so the modify time is read here
				// as well and not under MODIFYTIME.
				accessTimeV3 = new Uint32(in);

				modifyTimeV3 = new Uint32(in);
			}
		}

		if (validAttrFlags.contains(AttrFlag.CREATETIME)) {
			createTime = new Int64(in);
			if (subsecondTimes) {
				createTimeNseconds = new Uint32(in);
			}
		}

		if (validAttrFlags.contains(AttrFlag.MODIFYTIME)) {
			modifyTime = new Int64(in);
			if (subsecondTimes) {
				modifyTimeNseconds = new Uint32(in);
			}
		}

		if (validAttrFlags.contains(AttrFlag.CTIME)) {
			cTime = new Int64(in);
			if (subsecondTimes) {
				cTimeNseconds = new Uint32(in);
			}
		}

		if (validAttrFlags.contains(AttrFlag.ACL)) {
			acl = new BinaryString(in);
		}

		if (validAttrFlags.contains(AttrFlag.BITS)) {
			attribBits = new Uint32(in);
			attribBitsValid = new Uint32(in);
		}

		if (validAttrFlags.contains(AttrFlag.TEXT_HINT)) {
			// read() returns -1 at end of stream, which the cast turns into the byte -1 with no
			// exception.
			textHint = (byte) in.read();
		}

		if (validAttrFlags.contains(AttrFlag.MIME_TYPE)) {
			mimeType = new UTF8String(in);
		}

		if (validAttrFlags.contains(AttrFlag.LINK_COUNT)) {
			linkCount = new Uint32(in);
		}

		if (validAttrFlags.contains(AttrFlag.UNTRANSLATED_NAME)) {
			untranslatedName = new BinaryString(in);
		}

		if (validAttrFlags.contains(AttrFlag.EXTENDED)) {
			extendedCount = new Uint32(in);

			List<ExtensionPair> pairs = new ArrayList<ExtensionPair>();
			// The count read just before decides how many pairs follow; a count of zero leaves an
			// empty array.
			for (int i = 0; i < extendedCount.intValue(); i++) {
				pairs.add(new ExtensionPair(in));
			}
			extensions = pairs.toArray(new ExtensionPair[pairs.size()]);
		}
	}

	/**
	 * Builds a text dump: first every flag with true or false, then each present field. Fields
	 * come out in enum order, which need not match the order on the stream.
	 */
	public String toStringData(String sep) {
		String string = sep + "Attrs:";

		string += version.toStringData(sep);

		for (AttrFlag attrFlag : AttrFlag.values()) {
			string += sep + "Attr: " + attrFlag.toString() + ": "
					+ validAttrFlags.contains(attrFlag);
		}

		if (version.compareTo(Version.getCurrent()) >= 0) {
			string += sep + "Type: " + type.toString();
		}

		for (AttrFlag attrFlag : AttrFlag.values()) {
			if (validAttrFlags.contains(attrFlag.longValue())) {
				switch (attrFlag) {
				case SIZE: {
					string += sep + "Size: " + size.toString();
					break;
				}
				case UIDGID: {
					string += sep + "UID: " + uid.toString();
					string += sep + "GID: " + gid.toString();
					break;
				}
				case PERMISSIONS: {
					string += permissions.toStringData(sep);
					break;
				}
				case ACCESSTIME: {
					if (version.compareTo(Version.getCurrent()) >= 0) {
						string += sep + "Access Time: "
								+ accessTime.toString();
						if (subsecondTimes) {
							string += sep + "Access Time subseconds: " + accessTimeNseconds.toString();
						}
					} else {
						string += sep + "Access Time: "
								+ accessTimeV3.toString();
						string += sep + "Modify Time: "
								+ modifyTimeV3.toString();
					}
					break;
				}
				case CREATETIME: {
					string += sep + "Create Time: "
							+ createTime.toString();
					if (subsecondTimes) {
						string += sep + "Create Time subseconds: " + createTimeNseconds.toString();
					}
					break;
				}
				case MODIFYTIME: {
					string += sep + "Modify Time: "
							+ modifyTime.toString();
					if (subsecondTimes) {
						string += sep + "Modify Time subseconds: " + modifyTimeNseconds.toString();
					}
					break;
				}
				case ACL: {
					string += sep + "ACL: " + acl.toString();
					break;
				}
				case OWNERGROUP: {
					string += sep + "Owner: " + owner.toString();
					string += sep + "Group: " + group.toString();
					break;
				}
				// Only reached when the flag is set, so this always prints true.
				case SUBSECOND_TIMES: {
					string += sep + "Subsecond Times: " + subsecondTimes;
					break;
				}
				case BITS: {
					string += sep + "Attribute Bits: " + attribBits.toString();
					string += sep + "Attribute Bits Valid: " + attribBitsValid.toString();
					break;
				}
				case ALLOCATION_SIZE: {
					string += sep + "Allocation Size: " + allocationSize.toString();
					break;
				}
				case TEXT_HINT: {
					string += sep + "Text Hint: " + Byte.toString(textHint);
					break;
				}
				case MIME_TYPE: {
					string += sep + "MIME Type: " + mimeType.toString();
					break;
				}
				case LINK_COUNT: {
					string += sep + "Link Count: " + linkCount.toString();
					break;
				}
				case UNTRANSLATED_NAME: {
					string += sep + "Untranslated Name: " + untranslatedName.toString();
					break;
				}
				case CTIME: {
					string += sep + "Change Time: " + cTime.toString();
					if (subsecondTimes) {
						string += sep + "Change Time subseconds: " + cTimeNseconds.toString();
					}
					break;
				}
				case EXTENDED: {
					string += sep + "Extended Attributes: ";
					string += sep + "Extended Attribute Count: " + extendedCount.toString();
					for (int i = 0; i < extendedCount.intValue(); i++) {
						string += sep + "Extended Attribute: " + extensions[i].toString();
					}
					break;
				}
				// Catches any flag value that has no case above and notes it by name.
				default: {
					string += sep + "Unsupported Attribute Flag: " + attrFlag;
				}
				}
			}
		}

		return string;
	}

	/**
	 * Writes in exactly the order the stream constructor reads, so an Attrs written here can be
	 * read back with the same version. Every field whose flag is set must be non-null, and so must
	 * each nanosecond word when SUBSECOND_TIMES is set.
	 */
	public void writeTo(OutputStream out) throws IOException {
		validAttrFlags.writeTo(out);

		if (version.compareTo(Version.getCurrent()) >= 0) {
			type.writeTo(out);
		}

		// Taken from the flags again here, since SUBSECOND_TIMES may have been added through
		// setAttr after construction.
		subsecondTimes = validAttrFlags.contains(AttrFlag.SUBSECOND_TIMES);

		if (validAttrFlags.contains(AttrFlag.SIZE)) {
			size.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.UIDGID)) {
			uid.writeTo(out);
			gid.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.ALLOCATION_SIZE)) {
			allocationSize.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.OWNERGROUP)) {
			owner.writeTo(out);
			group.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.PERMISSIONS)) {
			permissions.writeTo(out);
		}

		// The branches must agree with the reader: older versions write the 32-bit access and
		// modify pair here.
		if (validAttrFlags.contains(AttrFlag.ACCESSTIME)) {
			if (version.compareTo(Version.getCurrent()) >= 0) {
				accessTime.writeTo(out);
				if(subsecondTimes) {
					accessTimeNseconds.writeTo(out);
				}
			} else {
				accessTimeV3.writeTo(out);

				modifyTimeV3.writeTo(out);
			}
		}

		if (validAttrFlags.contains(AttrFlag.CREATETIME)) {
			createTime.writeTo(out);
			if (subsecondTimes) {
				createTimeNseconds.writeTo(out);
			}
		}

		if (validAttrFlags.contains(AttrFlag.MODIFYTIME)) {
			modifyTime.writeTo(out);
			if (subsecondTimes) {
				modifyTimeNseconds.writeTo(out);
			}
		}

		if (validAttrFlags.contains(AttrFlag.CTIME)) {
			cTime.writeTo(out);
			if (subsecondTimes) {
				cTimeNseconds.writeTo(out);
			}
		}

		if (validAttrFlags.contains(AttrFlag.ACL)) {
			acl.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.BITS)) {
			attribBits.writeTo(out);
			attribBitsValid.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.TEXT_HINT)) {
			// write(int) keeps only the low eight bits, so the byte is written as is.
			out.write(textHint);
		}

		if (validAttrFlags.contains(AttrFlag.MIME_TYPE)) {
			mimeType.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.LINK_COUNT)) {
			linkCount.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.UNTRANSLATED_NAME)) {
			untranslatedName.writeTo(out);
		}

		if (validAttrFlags.contains(AttrFlag.EXTENDED)) {
			extendedCount.writeTo(out);
			for (int i = 0; i < extendedCount.intValue(); i++) {
				extensions[i].writeTo(out);
			}
		}
	}

	/**
	 * Gives the size with no optional field: a fixed base of 4, plus the file type's size when the
	 * version has a type.
	 */
	protected static int getSize(Version version) {
		int size = 4;

		if (version.compareTo(Version.getCurrent()) >= 0) {
			size += FileType.getSize();
		}

		return size;
	}

	/**
	 * Sums the encoded length of what writeTo would emit, using the same flag and version checks.
	 * Summing in enum order is fine because order does not change a total.
	 */
	protected int getRealSize() {
		int size = 0;

		size += validAttrFlags.getRealSize();

		// Refreshed here for the same reason as in writeTo, so the count covers the nanosecond
		// words.
		subsecondTimes = validAttrFlags.contains(AttrFlag.SUBSECOND_TIMES);

		if (version.compareTo(Version.getCurrent()) >= 0) {
			size += type.getRealSize();
		}

		for (AttrFlag attrFlag : AttrFlag.values()) {
			if (validAttrFlags.contains(attrFlag.longValue())) {
				switch (attrFlag) {
				case SIZE: {
					size += this.size.getRealSize();
					break;
				}
				case UIDGID: {
					size += uid.getRealSize();
					size += gid.getRealSize();
					break;
				}
				case PERMISSIONS: {
					size += permissions.getRealSize();
					break;
				}
				case ACCESSTIME: {
					if (version.compareTo(Version.getCurrent()) >= 0) {
						size += accessTime.getRealSize();
						if(subsecondTimes) {
							size += accessTimeNseconds.getRealSize();
						}
					} else {
						size += accessTimeV3.getRealSize();
						size += modifyTimeV3.getRealSize();
					}
					break;
				}
				case CREATETIME: {
					size += createTime.getRealSize();
					if(subsecondTimes) {
						size += createTimeNseconds.getRealSize();
					}
					break;
				}
				case MODIFYTIME: {
					size += modifyTime.getRealSize();
					if(subsecondTimes) {
						size += modifyTimeNseconds.getRealSize();
					}
					break;
				}
				case ACL: {
					size += acl.getRealSize();
					break;
				}
				case OWNERGROUP: {
					size += owner.getRealSize();
					size += group.getRealSize();
					break;
				}
				case BITS: {
					size += attribBits.getRealSize();
					size += attribBitsValid.getRealSize();
					break;
				}
				case ALLOCATION_SIZE: {
					size += allocationSize.getRealSize();
					break;
				}
				// The text hint is one raw byte with no wrapper type to ask for its size.
				case TEXT_HINT: {
					size++;
					break;
				}
				case MIME_TYPE: {
					size += mimeType.getRealSize();
					break;
				}
				case LINK_COUNT: {
					size += linkCount.getRealSize();
					break;
				}
				case UNTRANSLATED_NAME: {
					size += untranslatedName.getRealSize();
					break;
				}
				case CTIME: {
					size += cTime.getRealSize();
					if(subsecondTimes) {
						size += cTimeNseconds.getRealSize();
					}
					break;
				}
				case EXTENDED: {
					size += extendedCount.getRealSize();
					for (int i = 0; i < extendedCount.intValue(); i++) {
						size += extensions[i].getRealSize();
					}
					break;
				}
				}
			}
		}

		return size;
	}

	/**
	 * Sets a flag that needs no value, such as SUBSECOND_TIMES, which matches no case below.
	 */
	public void setAttr(AttrFlag attrFlag) {
		setAttr(attrFlag, null);
	}
	
	public void setAttr(AttrFlag attrFlag, Object obj) {
		setAttr(attrFlag, obj, null);
	}

	/**
	 * Sets the flag, then casts the objects into the fields for that flag. For time flags obj2 is
	 * the nanosecond word and may be null only while SUBSECOND_TIMES stays unset. A wrong type
	 * throws ClassCastException.
	 */
	public void setAttr(AttrFlag attrFlag, Object obj1, Object obj2) {
		// The flag is set before the casts run, so it stays set even if a cast below throws.
		validAttrFlags.setFlag(attrFlag);
		
		switch (attrFlag) {
		case SIZE: {
			size = (Uint64)obj1;
			break;
		}
		case UIDGID: {
			uid = (Uint32)obj1;
			gid = (Uint32)obj2;
			break;
		}
		case PERMISSIONS: {
			permissions = (Permissions)obj1;
			break;
		}
		case ACCESSTIME: {
			// The meaning of obj1 and obj2 depends on the version: 64-bit time and nanoseconds
			// now, but access and modify time before.
			if (version.compareTo(Version.getCurrent()) >= 0) {
				accessTime = (Int64)obj1;
				accessTimeNseconds = (Uint32)obj2;
			} else {
				accessTimeV3 = (Uint32)obj1;
				modifyTimeV3 = (Uint32)obj2;
			}
			break;
		}
		case CREATETIME: {
			createTime = (Int64)obj1;
			createTimeNseconds = (Uint32)obj2;
			break;
		}
		case MODIFYTIME: {
			modifyTime = (Int64)obj1;
			modifyTimeNseconds = (Uint32)obj2;
			break;
		}
		case ACL: {
			acl = (BinaryString)obj1;
			break;
		}
		case OWNERGROUP: {
			owner = (UTF8String)obj1;
			group = (UTF8String)obj2;
			break;
		}
		case BITS: {
			attribBits = (Uint32)obj1;
			attribBitsValid = (Uint32)obj2;
			break;
		}
		case ALLOCATION_SIZE: {
			allocationSize = (Uint64)obj1;
			break;
		}
		case TEXT_HINT: {
			// Unboxing means a null obj1 throws NullPointerException here.
			textHint = (Byte)obj1;
			break;
		}
		case MIME_TYPE: {
			mimeType = (UTF8String)obj1;
			break;
		}
		case LINK_COUNT: {
			linkCount = (Uint32)obj1;
			break;
		}
		case UNTRANSLATED_NAME: {
			untranslatedName = (BinaryString)obj1;
			break;
		}
		case CTIME: {
			cTime = (Int64)obj1;
			cTimeNseconds = (Uint32)obj2;
			break;
		}
		case EXTENDED: {
			// The count comes from the array length, so writeTo and getRealSize always see a
			// matching count; a null array throws here.
			extensions = (ExtensionPair[])obj1;
			extendedCount = new Uint32(extensions.length);
			break;
		}
		}
	}
	
	/**
	 * Replaces the type without touching any flag; writeTo needs it non-null at the current
	 * version or later.
	 */
	public void setAttr(FileType fileType) {
		type = fileType;
	}

	/**
	 * Returns null whenever the SIZE flag is unset, whatever the size field holds.
	 */
	public Uint64 getSize() {
		if(validAttrFlags.contains(AttrFlag.SIZE)) {
			return size;
		} else {
			return null;
		}
	}
}
