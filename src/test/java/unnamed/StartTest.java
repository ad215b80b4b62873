/*
 * Checks that the first screen is a folder browser listing drive roots, that c:/docs/ lists ".."
 * before a.txt, and that ".." goes back up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void browserListsRootsAndOpensFolders() throws Exception {
		Phone.start();
		Phone.write("docs/a.txt", "a".getBytes());
		FolderBrowser browser = Phone.await(FolderBrowser.class);
		assertTrue(Phone.entries(browser).contains("c:/"));
		Phone.open("c:/", "docs/");
		// The browser object is reused for each folder, so entries read after open reflect the new
		// folder's contents.
		assertEquals("[.., a.txt]", Phone.entries(browser).toString());
		Phone.open("..");
		assertTrue(Phone.entries(browser).contains("docs/"));
	}
}
