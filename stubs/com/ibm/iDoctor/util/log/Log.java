// Stand-in for IBM iDoctor's log (com.ibm.iDoctor.util.log), which no registry serves:
// only the member PelneVik calls, opening the named log file in the working directory.
package com.ibm.iDoctor.util.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Log
{
	// The opened log file.
	private final PrintStream out;

	private Log(PrintStream out)
	{
		this.out = out;
	}

	/**
	 * Open the log file <i>fileName</i> in the working directory.
	 * @param company - the maker of the product.
	 * @param product - the product that logs.
	 * @param fileName - the name of the log file.
	 * @param append - true to add to an existing file, false to write it anew.
	 * @param component - the part of the product that logs.
	 * @param info - log information messages.
	 * @param errors - log error messages.
	 * @return The opened log.
	 * @throws FileNotFoundException if the file cannot be opened.
	 */
	public static Log on(String company, String product, String fileName, boolean append,
			String component, boolean info, boolean errors) throws FileNotFoundException
	{
		return new Log(new PrintStream(new FileOutputStream(fileName, append), true));
	}
}
