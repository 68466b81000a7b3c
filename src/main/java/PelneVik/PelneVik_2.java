package PelneVik;

import arch.Bytes;

import com.ibm.iDoctor.util.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import ssh.CommandExecution;
import ssh.Connection;

import util.AppException;

/**
 * Issues a srtring of commands to a Linux or Unix system using an openSSH connection
 * 
 * <p>Issues a series of linux/unix commands to an actual Linux or Unix machine using a openSSH connection through an action script
 * The action script includes a command to send and a commnd to wait before sending any more commands to the system
 * This allows you to wait for a process to complete.
 * ie. changes a property in 1 command then issues a command to restart a process, waits for the script to finish then issue a command to verify the change.
 * The script must include SEND commands followed by the command to send on a single line
 * Spaces or blank lines will not be found by the application.
 * Example commands:
	SEND <<ENDSCRIPT>>
	This ends the script
	SEND <<WAIT>>
	This writes the log, deletes the script file and waits for the .GO file before reading the script file again
	SEND echo $LOCPATH
	This sends the action to the system to issue the command echo $LOCPATH  ( prints the locale path on Unix systems )
 */
public class PelneVik_2
{
	private static Log log	= null;
    /**
     * The intVersion field below joins characters 1-2, 4-5 and 7 onward of this string, so
     * "V00.01.10" becomes "000110" and parses to 110. The string must keep this layout, or
     * Integer.valueOf throws and class initialization fails.
     */
    private static String version = "V00.01.10";
    // numeric form of the version string
    private static int intVersion = Integer.valueOf(version.substring(1,3) + version.substring(4,6) + version.substring(7));
	
	// the system name or IP to connect to
    protected static String m_strSystemName = "";
    
    // the name and path of the script file 
    protected static String m_strScriptFile = "";
    
    // the name and path of the script file with a .GO on the end of the script file
    protected static String m_strScriptFileGO = "";
    
    // the name and path of the log file
    protected static String m_strLogFile = "";
    
    // the name and path of the Putty Key file to use for authentication
    protected static String m_strKeyFile = "";
	
    // contains all the data to write to the log file
    protected static String m_strLogOutput = "";
	
	// contains the current Script data
	protected static String m_strScript = "";
	
	// contains the user name to use
	protected static String m_strUser = "";
	
	// contains the password of the user
	protected static String m_strPassword  = "";
    
	// End line delimeter
	protected static String newline= System.getProperty("line.separator");
	
    // the connection to the system using the connect method
    protected static Connection m_conn = null;

    /**
     * A connection timeout to be used.
     */
    
    protected static int SOCK_TIMEOUT = 10 * 6;
    
	/**
	 * Main controlling method for PelneVik
	 * 
	 * @param args Parameters can be passed on the commadn line for command processing
	 * Command Line : PelneVik system user password scriptfile logfile keyfile
	 */
	public static void main(String[] args)
	{
		// Initialize Logging
		try {
			// If logging cannot be set up, the program still runs and log stays null.
			log = Log.on("IBM", "iDoctor", "PelneVik.log", false,"PelneVik",true,true);
        } 
		catch (FileNotFoundException e) {
        	System.err.println("Error: Unable to set up logging");
        	e.printStackTrace();
        }
		
		// display the code version
		System.out.println("PelneVik - " + version);
	
		// parse the command line parameters
		if(args.length < 5)
		{
			// issue error on incorrect parameter usage
			System.err.println("Incorrect number of parameters.  Need at least 5 parameters:  system, user, password (or passphrase if using keyfile), input file, output file, putty .ppk keyfile");
			System.err.println("PelneVik parameters provided:");
			// Index 2 is the password, so it is masked when the arguments are echoed.
			for(int i=0;i<args.length;i++)
			{
				// the third parameter is the password and is not printed
				System.err.println("\tParm: " + (i == 2 ? "********" : args[i]));
			}
			// exit writes the log file before terminating, so this error also reaches the output
			// file. Return codes used: 1 arguments, 2 unknown host, 3 I/O or authentication, 4
			// empty script, 6 connect failure, 7 key file, 8 key authentication.
			exit(1);
		}
		
		m_strSystemName = args[0];
		m_strUser = args[1];
		m_strPassword = args[2];
		m_strScriptFile = args[3];
		// The .GO file is only a signal for a WAIT and its contents are never read. The script is
		// always read from the script file itself.
		m_strScriptFileGO = args[3] + ".GO";  // signal to begin processing
		m_strLogFile = args[4];
		
		System.err.println("PelneVik parameters:");
		System.err.println("\tHostName:\t\t" + m_strSystemName);
		// The hex dump shows every byte, so stray spaces or control characters in the host name
		// and user become visible.
		System.err.println("\tHostName:\t\t" + Bytes.toHexString(m_strSystemName.getBytes()));
		System.err.println("\tUser:\t\t\t" + m_strUser);
		System.err.println("\tUser:\t\t\t" + Bytes.toHexString(m_strUser.getBytes()));
		System.err.println("\tPassword hash:\t" + m_strPassword.hashCode());
		System.err.println("\tScript, Input File:\t" + m_strScriptFile);
		System.err.println("\tOutput File:\t" + m_strLogFile);
		
		if(args.length >= 6)
		{
			m_strKeyFile = args[5];
			System.err.println("\tKey File:\t" + m_strKeyFile);
		}
		
		// Trimming makes a whitespace-only key argument count as absent, which selects password
		// login in connect().
		m_strKeyFile = m_strKeyFile.trim();
		
        // connect to the system
		connect();
		
		// ReadTextFile returns an empty string both for a missing file and for an empty one, so
		// both end with return code 4.
		m_strScript = ReadTextFile(m_strScriptFile);
		if(m_strScript.equals(""))
		{
			AddOutput("Error: The script file "  + m_strScriptFile + " is either empty or could not be found.\r\n");
			exit(4);
		}
		
		String strKeyData = ReadTextFile(m_strKeyFile);
		// With no key file, ReadTextFile("") cannot open anything and returns "", so this check
		// only fires when a key file was named. The connection has already been made at this
		// point.
		if(strKeyData.equals("") && !m_strKeyFile.equals(""))
		{
			AddOutput("Error: The Putty keyfile " + m_strKeyFile + " is either empty or could not be found.\r\n");
			exit(7);
		}
	
		
		
		String strSendKey = "";
		// Each pass consumes the first SEND line. The loop ends when the connection drops or no
		// SEND is left, and both cases exit with 0.
		while (m_conn.isConnected())
		{
			// see if a send statement is found in the buffer.  read until all commands are processed
			int iPos = m_strScript.indexOf("SEND ");
			int iEnd = -1;
			if (iPos != -1){
				
				// Every line from ReadTextFile ends with the line separator, so a separator is
				// always found after a SEND taken from that text. The command is the rest of that
				// line after "SEND ".
				iEnd = m_strScript.indexOf(newline,iPos);
				strSendKey = m_strScript.substring(iPos + 5,iEnd);
				m_strScript = m_strScript.substring(iEnd + 1);
					
				if(strSendKey.equals("<<ENDSCRIPT>>"))
				{
					CreateLogFile();
					exit(0);
				}
				else if (strSendKey.equals("<<WAIT>>")){
					// Create Log File witout the WAIT line
					CreateLogFile();

					// Clearing the script keeps the wait loop below polling. Clearing the log
					// means the next log file holds only the next batch's output, because
					// CreateLogFile overwrites the file.
					m_strScript = "";
					m_strLogOutput = "";
					strSendKey = "";
					// Delete the text file
					DeleteFile(m_strScriptFile);
					// wait for the file second script file to be created before continuing the script
					File f = new File(m_strScriptFileGO);
					// Polls every 250 ms with no time limit. Once the .GO file exists, the script
					// file is re-read, and polling continues while it is still empty or missing.
					while (m_strScript.equals("")){
						// sleep for 250 ms
						 try{Thread.sleep(250);}catch(Exception ex){;}
						 if (f.exists()){
							 // get the file info and start processing
							 	m_strScript = ReadTextFile(m_strScriptFile);
						 }
					}
				}
				else{
				
					// The command is echoed to the log before it runs, so its output and any
					// failure follow its own line.
					AddOutput("> " + strSendKey + newline);
					// -------------------  sending file to the connection  ----------------------
					try
					{
						// send action
						CommandExecution command = m_conn.execCommand(strSendKey);
						// log what the command printed, also when it failed
						AddOutput(command.getStdout() + newline);
						// Both streams are logged, so the error output of a failed command appears
						// too.
						AddOutput(command.getStderr() + newline);
						
						
					}
					catch (IOException e)
					{
						System.err.println("Error issuing the command " + strSendKey);
						AddOutput("IOException occurred when issuing the command " + strSendKey);
						e.printStackTrace();
						
						try{
							// close the connection
							m_conn.close();
						}
						catch(Exception ex){
							
						}
						// The failed command is not sent again; after reconnecting, the loop
						// resumes with the next SEND. connect() terminates the program if it
						// cannot connect.
						connect();
					}
					
				}	
			}
			else break; // no SEND line is left
		}
		exit(0);  
	}
	
	/**
	 * Connects to the system using the system name specified in the command line
	 */
	protected static void connect(){
		// reset the current connection variable
		m_conn = null; 
		
		// connect to the specified SSH server

		try
		{
			// An empty key file name selects password login. Otherwise the password is passed
			// along with the key file as its passphrase.
			if (m_strKeyFile.equals(""))
			{
				// Connect using user name and password 
				m_conn = new Connection(m_strSystemName,m_strUser,m_strPassword,SOCK_TIMEOUT);
			}
			else {
				// Connect using Putty key file
				m_conn = new Connection(m_strSystemName,m_strUser,m_strKeyFile,m_strPassword,SOCK_TIMEOUT);
			}
			if (m_conn.isConnected() ){
			    AddOutput("Connected to " + m_strSystemName );
			}
			else{
				// A connection that is created but not connected does not end the program here.
				// The main loop then stops because isConnected() is false.
				AddOutput("Error: Not connected to " + m_strSystemName);
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			System.err.println("Could not connect to the System " + m_strSystemName);
			exit(2);
		}
		catch (ConnectException e){
			System.err.println(e);
			e.printStackTrace();
			System.err.println("A firewall or proxy server may be blocking access to system " + m_strSystemName);
			exit(6);
		}
		catch (IOException e)
		{
			// UnknownHostException and ConnectException are IOExceptions, so their catches must
			// stay above this one. Java rejects a subclass catch placed after its superclass.
			System.err.println(e);
			e.printStackTrace();
			System.err.println("Authentication with the System " + m_strSystemName + " failed.");
			exit(3);
		}
		catch (GeneralSecurityException ge){
			System.err.println(ge);
			ge.printStackTrace();
			System.err.println("Authentication with the System " + m_strSystemName + " using keyfile " + m_strKeyFile + " failed.");
			exit(8);
		}
		catch (AppException ae){
			System.err.println(ae);
			ae.printStackTrace();
			System.err.println("Authentication with the System " + m_strSystemName + " using keyfile " + m_strKeyFile + " failed.");
			exit(8);
		}
		
	
	}
	/**
	 * Writes the log file and exits the application
	 * 
	 * @param rc Return Code form the application.  0 indicates success
	 */
	private static void exit(int rc)
	{
		// write the log file out
		AddOutput("PelneVik exiting with return code: " + String.valueOf(rc));
		// The log is written before System.exit, since nothing after that call runs.
		CreateLogFile();
		
		System.exit(rc);
	}
	
	/**
	 * Reads in the specified text file and returnst he data from it.
	 * 
	 * @param strPath Path and name of the file to read in
	 * @return Returns the contents of the file
	 */
	private static String ReadTextFile(String strPath)
	 {
			// Returns "" if the file cannot be opened, and whatever was read before an I/O error
			// otherwise. Each line, including the last, gets the platform line separator, whatever
			// terminator the file used.
			BufferedReader reader = null;
			StringBuilder output = new StringBuilder("");
			try{
				// read the input stream
				reader = new BufferedReader( new FileReader(strPath));
				String line = null;
				while ((line = reader.readLine()) != null){
					output.append(line).append(newline);
				}
			}
			catch(IOException ioe){
				// ignore, return whatever was read
			}
			finally{
				try{
					if (reader !=null){
						reader.close();	
					}
				}
				catch(IOException ioeclose){
						ioeclose.printStackTrace();
				}
					
				}
			// return the text from the file
			return output.toString();
				    
	 }

	/**
	 * Creates a file with the log data.  This will delete the file if it exists then write out the log data to the file
	 *  
	 * @return Returns true on success or false on failure
	 */
	private static boolean CreateLogFile()
	{ 
		// Delete output file if it already exists
		DeleteFile(m_strLogFile);
				
		// Write the m_strOutput data to the file
		try (BufferedWriter out = new BufferedWriter(new FileWriter(m_strLogFile))){
		    // The whole accumulated output is written at once, so the file holds only what was
		    // gathered since m_strLogOutput was last reset.
		    out.write(m_strLogOutput);
		}
		catch (IOException e){
			System.err.println(e.toString());
			return false;
		}
		// return true if successful
		return true;
	}
	
	/**
	 * Deletes a file
	 *  
	 * @param strPath The path and file name to delete
	 * @return Returns true if the file was successfully deleted otherwise it returns false
	 */
	private static boolean DeleteFile(String strPath)
	{ 
	try{
		   File file = new File(strPath);
		   // File.delete also returns false when the file did not exist, so false does not always
		   // mean an error.
		   if(file.delete()){
			      System.out.println(strPath + " deleted");
			      return true;
			    }
			    else{
			      System.out.println("DeleteFile function failed on"+ strPath);
			      return false;
			    }
		   
		}
		 
		catch (Exception e) { //Catch exception if any
		   e.printStackTrace();
		}
		return false;
	}
		
	
	/**
	 * Adds out data to the m_strLogOutput string that will be written to the log file. 
	 *  
	 * @param data The data to add to the string
	 */
	private static void AddOutput(String data){
		// replace all newline with newline
		data = data.replaceAll("\n", newline);
		// output data to standard out
		System.out.println(data);
		// Newlines in data are converted to the platform separator, but none is appended, so
		// callers add their own.
		m_strLogOutput += data;
	}

}
