/*
 * Starts real H2 TCP servers through ServerInitializer.main and checks them over JDBC. Each test
 * uses free ports and a temporary base directory. One test checks that -startAndInitialize runs
 * only the .sql files in the scripts directory, in name order, against the codeTest database as
 * user sa. The other checks that a server started with -start refuses a connection made through a
 * non-loopback IPv4 address. Each test shuts its server down in finally, so a failed assertion
 * does not leave the port bound.
 */
package com.talvobex.interview.h2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import org.h2.constant.ErrorCode;
import org.h2.tools.Server;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerInitializerTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private static String freePort() throws IOException
	{
		// Port 0 makes the system pick an unused port. The socket is closed right away so the
		// server can bind that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return(String.valueOf(port));
	}

	private static void write(File file, String text) throws IOException
	{
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@Test
	public void startAndInitializeRunsScriptsInNameOrder() throws Exception
	{
		File scripts = _folder.newFolder("scripts");
		// 02.sql inserts into the table that 01.sql creates, so it only works if 01.sql runs
		// first. notes.txt would drop the table if it ran, so reading back both rows shows both
		// the order and the filter.
		write(new File(scripts, "01.sql"), "CREATE TABLE CHECKS(ID INT PRIMARY KEY, PAY_TO VARCHAR(50));\nINSERT INTO CHECKS VALUES(1, 'Alice');\n");
		write(new File(scripts, "02.sql"), "INSERT INTO CHECKS VALUES(2, 'Bob');\n");
		write(new File(scripts, "notes.txt"), "DROP TABLE CHECKS;\n");
		String tcpPort = freePort();

		ServerInitializer.main(new String[] { "-startAndInitialize", "-tcpPort", tcpPort, "-webPort", freePort(),
				"-baseDir", _folder.newFolder("db").getAbsolutePath(), "-scriptsDirectory", scripts.getAbsolutePath(), "-userName", "sa" });
		try
		{
			Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + tcpPort + "/codeTest", "sa", "");
			ResultSet rs = con.createStatement().executeQuery("SELECT PAY_TO FROM CHECKS ORDER BY ID");
			StringBuilder payTo = new StringBuilder();
			while(rs.next())
			{
				payTo.append(rs.getString(1)).append(' ');
			}
			con.close();
			// The trailing space comes from appending a space after every row.
			assertEquals("Alice Bob ", payTo.toString());
		}
		finally
		{
			// Forces shutdown of only the server on this port; true is the force flag and false
			// limits it to this one server.
			Server.shutdownTcpServer("tcp://localhost:" + tcpPort, "", true, false);
		}
	}

	@Test
	public void startTakesNoConnectionFromAnotherHost() throws Exception
	{
		// H2 counts as local only loopback and the address that this host's name resolves to
		InetAddress other = null;
		for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			for(InetAddress address : Collections.list(ni.getInetAddresses()))
			{
				if(address instanceof Inet4Address && !address.isLoopbackAddress() && !address.equals(InetAddress.getLocalHost()))
				{
					// The last matching address wins. Any one is enough because the test needs
					// only one remote-looking route into the host.
					other = address;
				}
			}
		}
		// On a host with only loopback or its own name's address there is nothing to try, so the
		// test is skipped instead of failing.
		Assume.assumeNotNull(other);
		String tcpPort = freePort();

		ServerInitializer.main(new String[] { "-start", "-tcpPort", tcpPort, "-webPort", freePort(), "-baseDir", _folder.newFolder("db").getAbsolutePath() });
		try
		{
			DriverManager.getConnection("jdbc:h2:tcp://" + other.getHostAddress() + ":" + tcpPort + "/codeTest", "sa", "").close();
			fail("a connection through " + other + " was taken");
		}
		catch(SQLException e)
		{
			// The error code tells a refusal by the server apart from other connection failures,
			// such as an unreachable address.
			assertEquals(ErrorCode.REMOTE_CONNECTION_NOT_ALLOWED, e.getErrorCode());
		}
		finally
		{
			Server.shutdownTcpServer("tcp://localhost:" + tcpPort, "", true, false);
		}
	}
}
