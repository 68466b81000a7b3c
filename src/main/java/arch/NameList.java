/*
 * Parses and builds comma-separated name lists. The stream constructor splits the BinaryString
 * payload on comma bytes, the string constructor splits on comma characters, and toByteArray joins
 * the names back with commas. size holds the byte count of the joined UTF-8 form and must match
 * names for toByteArray to fill its buffer exactly.
 */
package arch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class NameList {
	
	private static final byte delimiter = (byte)',';  //comma
	
	/**
	 * length counts names and size counts bytes of the comma-joined form; for an empty list both
	 * stay 0 and names stays empty.
	 */
	private int length = 0;
	private int size = 0;
	private String[] names = new String[0];
	
	public NameList(InputStream in) throws IOException {
		BinaryString bs = new BinaryString(in);
		byte[] ba = bs.getByteArray();
		size = ba.length;
		if (size > 0) {
			// n commas give n+1 names, so "a,,b" yields three names with an empty middle one, and
			// a trailing comma yields a final empty name.
			length++;
			for (byte b : ba) {
				if (b == delimiter)
					length++;
			}
			names = new String[length];
			int namei = 0;
			int start = 0;
			int strlen = 0;
			for (int i =0; i < size; i++) {
				if (ba[i] != delimiter) {
					strlen++;
				} else {
					names[namei++] = new String(ba, start, strlen, StandardCharsets.UTF_8);
					start = i + 1;
					strlen = 0;
				}
			}
			// The last name has no comma after it, so it is taken after the loop ends.
			names[namei] = new String(ba, start, strlen, StandardCharsets.UTF_8);
		}		
	}
	
	public NameList(String string) {
		if (string.length() > 0) {
			length++;
			for (int i = 0; i < string.length(); i++) {
				if (string.charAt(i) == ',')
					length++;
			}
			names = new String[length];
			
			int startIndex = 0, endIndex = 0;
			
			// The loop runs once per comma; the text after the last comma becomes the final name.
			for (int i = 0; i < length-1; i++) {
				endIndex = string.indexOf(',',startIndex);
				names[i] = string.substring(startIndex, endIndex);
				startIndex = endIndex+1;
			}
			names[length-1] = string.substring(startIndex);
			
			size = UTF8String.getBytes(string).length;
		}
	}
	
	@Override
	public String toString() {
		String string = "";
		string += "Name-List\n";
		string += "	Number of names: ";
		string += Integer.toString(length);
		if(length > 0) {
			for(String name : names) {
				string += "\n	Name: ";
				string += name;
			}
		}
		string += "\n";
		return string;
	}
	
	public byte[] toByteArray() {
		byte[] ba = new byte[size];
		int start = 0;
		for (String s : names) {
			byte[] nameba = null;
			try {
				nameba = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				nameba = new byte[1];
			}
			System.arraycopy(nameba, 0, ba, start, nameba.length);
			start += nameba.length;
			// A comma is written only while bytes remain, so none follows the last name;
			// ["a","bc"] with size 4 gives a,bc.
			if (start < size)
				ba[start++] = delimiter;
		}
		return BinaryString.toByteArray(ba);
	}
	
	public void writeTo(OutputStream out) throws IOException {
		out.write(toByteArray());
	}

	public String[] getNames() {
		// Returns the internal array itself, so a caller's changes alter this list.
		return names;
	}

}
