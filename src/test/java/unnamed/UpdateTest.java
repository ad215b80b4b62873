/*
 * Tests the About screen's update search against a local HTTP server that serves a JAD whose
 * MIDlet-Version each test chooses. The MIDlet is started from its own JAD at version 1.2.9, with
 * an Update-JAD-URL pointing at that server, so every search compares the served version with
 * 1.2.9. served is written by the test thread and read by the server's handler thread, hence
 * volatile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateTest {

	/** The version that the update site serves, or null for a 404. */
	static volatile String served;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the operating system pick a free port, which is read back below to build the
		// JAD URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/app.jad", exchange -> {
			byte[] jad = served == null ? new byte[0] : ("MIDlet-Name: Test\nMIDlet-Version: " + served + "\n").getBytes();
			// When there is no version, the reply is a 404 with no body; -1 tells HttpServer that
			// the response has no body.
			exchange.sendResponseHeaders(served == null ? 404 : 200, jad.length == 0 ? -1 : jad.length);
			OutputStream out = exchange.getResponseBody();
			out.write(jad);
			out.close();
		});
		server.start();
		File jad = File.createTempFile("app", ".jad");
		Files.write(jad.toPath(), ("MIDlet-Name: Test\nMIDlet-Version: 1.2.9\nMIDlet-Description: About text\n"
				+ "Update-JAD-URL: http://localhost:" + server.getAddress().getPort() + "/app.jad\n").getBytes());
		// Takes effect only if no earlier test class has already started the MIDlet in this JVM,
		// since Phone.start boots it just once.
		Phone.start("--propertiesjad", jad.getPath());
	}

	/** Searches for an update with the site serving version, and returns the status text. */
	static String search(String version) throws Exception {
		served = version;
		Phone.home();
		Phone.command("About");
		Form about = Phone.await(UpdateForm.class);
		// The first item shows the name and version taken from the started JAD.
		assertEquals("Test 1.2.9\n", ((StringItem) about.get(0)).getText());
		Phone.command("Update");
		// Waits up to 1 s for Update to leave the About screen, then takes the status item of the
		// form that replaced it.
		for (int i = 0; i < 100 && Phone.current() == about; i++) {
			Thread.sleep(10);
		}
		Form form = (Form) Phone.current();
		StringItem status = (StringItem) form.get(0);
		Phone.command("Search");
		// Polls for up to 3 s until the status shows one of the three final texts: latest version
		// installed, a new version, or the network error.
		for (int i = 0; i < 300 && !status.getText().startsWith("Installed") && !status.getText().startsWith("A new")
				&& !status.getText().startsWith("Program"); i++) {
			Thread.sleep(10);
		}
		return status.getText();
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		// 1.10.0 beats 1.2.9 because the fields compare as numbers, 10 against 2, not as text.
		assertEquals("A new version: 1.10.0\nCurrent version: 1.2.9", search("1.10.0"));
		Phone.command("Download");
		Phone.command("Back");
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		assertEquals("Installed latest version", search("1.2.9"));
		Phone.command("Back");
	}

	@Test
	public void missingJadIsANetworkError() throws Exception {
		assertTrue(search(null).startsWith("Program file not found or error occurred in the network"));
		Phone.command("Back");
	}
}
