package arch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extension-Pair protocol definition.
 * 
 * <p><pre>
 * struct Extension-Pair
 * {
 *     UTF8-String name;
 *     UTF8-String data;
 * };
 * </pre>
 */
public class ExtensionPair extends UTF8String
{
	// An extension Data.
	private UTF8String extensionData;
	
	/**
	 * Create a new extension pair from the given name and data.
	 * @param name - the name of the extension to create.
	 * @param data - the data of the extension to create.
	 */
	public ExtensionPair(byte [] name, byte [] data)
	{
		// The superclass holds the name, and the data is a second UTF8String.
		super(name);
		extensionData = new UTF8String(data);
	}
	
	/**
	 * Constructor.
	 * @param in - the InputStream to use to create the pair.
	 * @throws IOException on a read failure.
	 */
	public ExtensionPair(InputStream in) throws IOException
	{
		// The name is read before the data, matching the field order of the struct on the stream.
		super(in);
		extensionData = new UTF8String(in);
	}
	
	/**
	 * Constructor.
	 * @param name - the name of the extension pair.
	 * @param data - the data of the extension pair.
	 */
	public ExtensionPair(String name, String data)
	{
		super(name);
		extensionData = new UTF8String(data);
	}
	
	/* (non-Javadoc)
	 * @see arch.UTF8String#toString()
	 */
	@Override
	public String toString()
	{
		String string = "";
		
		string += "Extension-Pair\n";
		string += "\tName: ";
		string += super.toString();
		string += "\n\tData: ";
		string += extensionData.toString();
		string += "\n";
		
		return string;
	}
	
	/**
	 * Obtains the minimum size of an extension pair, that is one with an empty name and empty data.
	 * @return The minimum possible size occupied by this.
	 */
	public static int getSize()
	{
		// The size of a pair with an empty name and empty data, that is, two empty UTF8Strings.
		int size = UTF8String.getSize(0);
		
		size += UTF8String.getSize(0);
		
		return size;
	}
	
	/**
	 * Obtains the real size occupied by this, the size of the name plus the size of the data.
	 * @return This's actual size.
	 */
	@Override
	public int getRealSize()
	{
		// The sum of both encoded strings, each with its own length prefix.
		int size = super.getRealSize();
		
		size += extensionData.getRealSize();
		
		return size;
	}
}
