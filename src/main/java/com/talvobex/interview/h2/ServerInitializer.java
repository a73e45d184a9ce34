/*
 * Starts an H2 TCP server and an H2 web server from command-line options, and can then load the
 * database by running SQL scripts. main parses the flags into this object's fields and derives the
 * JDBC URL from the TCP port. It then calls startServer, and for the initialize option also
 * initializeServer. initializeServer connects through that TCP URL, so it relies on startServer
 * running first. If either step throws, main stops whichever servers were created; on success they
 * stay running.
 */
package com.talvobex.interview.h2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.h2.Driver;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * 
 * Handy class to start the H2 database TCP and Web Servers.  It also allows
 * users to initialize the database instance with a set of SQL Scripts.
 * 
 *
 */
public class ServerInitializer {
	
	/**
	 * Option names that main uses both to register the command-line flags and to read their values
	 * back.
	 */
	public static final String SCRIPTS_DIRECTORY = "scriptsDirectory";
	public static final String USER_NAME = "userName";
	public static final String START = "start";
	public static final String START_AND_INITIALIZE = "startAndInitialize";
	
	public static final String TCP_PORT = "tcpPort";
	public static final String WEB_PORT = "webPort";
	public static final String DATABASE_FILE_DIRECTORY = "baseDir";
	
	private static Logger _logger = Logger.getLogger("ServerInitializer");
	
	private String _scriptsDirectory;
	private String _jdbcURL;
	private String _userName;
	/**
	 * Null until startServer creates them; main's error path stops only the ones that are
	 * non-null.
	 */
	private Server _webServer;
	private Server _tcpServer;

	private String _tcpPort;
	private String _webPort;
	
	private String _baseDir;
	
	/**
	 * Used when -tcpPort or -webPort is not given on the command line.
	 */
	private static final String DefaultTcpPort = "9092";
	private static final String DefaultWebPort = "8082";
	
	static
	{
		// Runs once when the class loads, so the handler is in place before main logs anything.
		_logger.addHandler(new ConsoleHandler());
	}
	
	
	public static void main(String[] args) throws SQLException {
		
		
		Options options = new Options();
		options.addOption(SCRIPTS_DIRECTORY, true, "Location of the startup SQL Scripts");
		options.addOption(USER_NAME, true, "Database user name");
		options.addOption(START, false, "Just Starts the Server");
		options.addOption(START_AND_INITIALIZE, false, "Starts and Initializes the Server");
		options.addOption(TCP_PORT, true, "The Port to run the TCP Server On");
		options.addOption(WEB_PORT, true, "The Port to run the Web Server On");
		options.addOption(DATABASE_FILE_DIRECTORY,true, "Where the database files are located");

		BasicParser parser = new BasicParser();
		
		CommandLine cl = null;
		
		try{
			cl = parser.parse( options, args);
		}
		catch(ParseException pe)
		{
			// A parse error becomes unchecked and ends main before any server is created.
			throw(new IllegalArgumentException(pe));
		}
		
		ServerInitializer si = new ServerInitializer();
		
		// The scripts directory, user name and base directory stay null when their options are
		// absent.
		si.setScriptsDirectory(cl.getOptionValue(SCRIPTS_DIRECTORY));
		si.setUserName(cl.getOptionValue(USER_NAME));
		
		si.setTcpPort(cl.getOptionValue(TCP_PORT) != null ? cl.getOptionValue(TCP_PORT) : DefaultTcpPort);
		si.setWebPort(cl.getOptionValue(WEB_PORT) != null ? cl.getOptionValue(WEB_PORT) : DefaultWebPort);
		si.setBaseDir(cl.getOptionValue(DATABASE_FILE_DIRECTORY));
		
		si.setJdbcURL("jdbc:h2:tcp://localhost:" + si.getTcpPort() + "/codeTest");
		
		try {
			
			// START is tested first, so when both flags are given only the servers start and no
			// scripts run.
			if(cl.hasOption(START))
			{
				si.startServer();
			}
			else if(cl.hasOption(START_AND_INITIALIZE))
			{
				si.startServer();
				si.initializeServer();
			}
			else
			{
				throw(new IllegalArgumentException("No valid start option was specified: start or startAndInitialize"));
			}
			
		} catch (Exception e) {

			// Also reached when neither flag is given, and then neither server exists to stop.
			e.printStackTrace();
			
			_logger.info("Shutting down TCP Server....");
			if(si._tcpServer != null)
			{
				si._tcpServer.stop();
			}
			_logger.info("Shutting down TCP Server....Complete");

			_logger.info("Shutting down Web Server....");
			if(si._webServer != null)
			{
				si._webServer.stop();
			}
			_logger.info("Shutting down Web Server....Complete");

		}
	}

	protected void startServer() throws SQLException
	{
		_logger.info("Starting TCP Server.....");
		
		try{
			
			_tcpServer = Server.createTcpServer(new String[]
			      { "-tcpPort", getTcpPort(),
					"-baseDir", getBaseDir()
					} );
			_tcpServer.start();
	
			_logger.info("Starting TCP Server...JDBC Driver : org.h2.Driver");
			_logger.info("Starting TCP Server...JDBC URL : " + getJdbcURL());
			_logger.info("Starting TCP Server.....Complete : " + _tcpServer.getURL());
		}
		catch(SQLException sqle)
		{
			_logger.info("TCP Server is already running on port " + getTcpPort());
			_logger.info("TCP Server...JDBC Driver : org.h2.Driver");
			_logger.info("TCP Server...JDBC URL : " + getJdbcURL());
		}
		
		_logger.info("Starting Web Server.....");

		try
		{
			_webServer = Server.createWebServer( new String []
			                                          { "-log", "true", "-webPort", getWebPort(),"-baseDir", getBaseDir()
			                                        });
			_webServer.start();
			_logger.info("Starting WEB Server.....Complete : " + _webServer.getURL());
		}
		catch(SQLException sqle1)
		{
			_logger.info("Web Server is already running on port " + getWebPort());
		}
	}
	
	protected void initializeServer() throws SQLException, IOException
	{
		_logger.info("Intializing database with scripts in : " + getScriptsDirectory() + " Directory");
		
		// With no scripts directory, or a path that is not a directory, the method only logs.
		File file = getScriptsDirectory() != null ? new File(getScriptsDirectory()) : null;
		
		Connection con = null;
		
		if ( file != null && file.isDirectory() ){
			
			try
			{
				con = getConnection();
				
				// Each statement commits as the script runs, so statements that succeeded before a
				// failing one are kept.
				con.setAutoCommit(true);
				
				File[] files = file.listFiles();
				// File sorts by pathname, so 01_schema.sql runs before 02_data.sql; the file order
				// sets the script order.
				Arrays.sort(files);
	
				for(int i=0;i < files.length;i++)
				{
					// Matches ".sql" anywhere in the name, not only at the end.
					if(files[i].getName().indexOf(".sql") != -1)
					{
						_logger.info("Executing SQL Script : " + files[i].getAbsolutePath() + ".....");
						FileReader reader = new FileReader(files[i]);
						try
						{
							// If a script fails, the finally still closes the reader, and the
							// exception reaches main, which stops the servers.
							RunScript.execute(con, reader);
						}
						finally
						{
							reader.close();
						}
	        			_logger.info("Executing SQL Script : " + files[i].getAbsolutePath() + ".....Complete");
					}
				}
			
			}
			finally
			{
				if(con != null)
				{
					try{
					con.close();
					}catch(SQLException sqle)
					{
						// A failure on close is only printed, so it cannot replace an exception
						// already leaving the try block.
						sqle.printStackTrace(); // just squelch
					}
				}
			}
			
		}

	}

	protected Connection getConnection() throws SQLException
	{
		// Registers the H2 driver again on each call before connecting.
		DriverManager.registerDriver( new Driver() );
							
		// Connects with the configured user name and a null password.
		Connection con = DriverManager.getConnection(getJdbcURL(), getUserName(), null);
	
		return(con);
	}
	
	public String getBaseDir()
	{
		return(_baseDir);
	}
	public void setBaseDir(String dir)
	{
		this._baseDir = dir;
	}
	
	public String getJdbcURL() {
		return _jdbcURL;
	}

	public void setJdbcURL(String _jdbcurl) {
		this._jdbcURL = _jdbcurl;
	}

	public String getScriptsDirectory() {
		return _scriptsDirectory;
	}

	public void setScriptsDirectory(String directory) {
		this._scriptsDirectory = directory;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String name) {
		this._userName = name;
	}

	public String getTcpPort() {
		return _tcpPort;
	}

	public void setTcpPort(String port) {
		this._tcpPort = port;
	}

	public String getWebPort() {
		return _webPort;
	}

	public void setWebPort(String port) {
		this._webPort = port;
	}

}
