/*
 * End-to-end tests of the browser window, built on the Browser helpers. Pages are written to a
 * temp directory and loaded by file URL, buttons are pressed by their labels, and a load counts as
 * done when a new finishURLLoading line shows up in the captured output. Every test except the
 * first shares one program instance, so history and the status line carry over between tests. The
 * first test runs the program in a child JVM, so that closing its window can end that process
 * without ending the test JVM.
 */
package org.dm.webkit;

import static org.dm.webkit.Browser.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BrowseTest
{
	/** Run in its own JVM by the test below: starts the program and closes its window. */
	public static void main(String[] args) throws Exception
	{
		WebKitJava.main(args);
		Frame frame = WebKitJava.webKitView.getOwner();
		// Sends WINDOW_CLOSING as a user's close would; the test below expects the process then to
		// exit with code 0.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}

	@Test
	public void closingTheWindowEndsTheProgram() throws Exception
	{
		// Runs the same java executable with the same class path, so the main above runs in a
		// separate JVM.
		Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), BrowseTest.class.getName()).inheritIO().start();
		try
		{
			// waitFor gives false if the process is still running after 60 seconds, which fails
			// the test instead of hanging it.
			assertTrue(program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
		}
		finally
		{
			// Kills the child if an assertion failed while it was alive; after a normal exit this
			// has no effect.
			program.destroyForcibly();
		}
	}

	@Test
	public void enterLoadsThePageWithTitleUrlAndIcon() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 16x16 PNG, so a width of 16 below shows the icon was read from icon.png.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		page("icon.png", png.toByteArray());
		String url = page("icon.html", "<html><head><title>Icon page</title><link rel='icon' href='icon.png'></head><body>x</body></html>");
		WebKitJava view = view();
		// A stale status is set first, so the last check shows that a successful load clears it.
		onEdt(() -> {
			view.statusMessageLabel.setText("stale");
			return null;
		});
		load(url);
		assertEquals("Icon page", view.getOwner().getTitle());
		assertEquals(url, view.urlStringTextField.getText());
		assertEquals(16, view.iconHolder.bim.getWidth());
		assertEquals("", view.statusMessageLabel.getText());
	}

	@Test
	public void failedLoadShowsDescriptionAndUrlUntilTheNextLoad() throws Exception
	{
		// gone.html is written only to get the site directory's URL; swapping the name gives the
		// URL of a file that was never written.
		String missing = page("gone.html", "").replace("gone.html", "missing.html");
		WebKitJava view = view();
		onEdt(() -> {
			view.urlStringTextField.setText(missing);
			return null;
		});
		click("Reload");
		waitFor(() -> String.valueOf(view.statusMessageLabel.getText()).endsWith(" " + missing));
		// The status must hold more than a space and the URL, so a description has to come before
		// it.
		assertTrue(view.statusMessageLabel.getText().length() > missing.length() + 1);
		load(page("ok.html", "<title>ok</title>"));
		assertEquals("", view.statusMessageLabel.getText());
	}

	@Test
	public void backAndForwardFollowTheHistory() throws Exception
	{
		WebKitJava view = view();
		load(page("first.html", "<title>first</title>"));
		load(page("second.html", "<title>second</title>"));
		assertTrue(view.backButton.isEnabled());
		assertFalse(view.forwardButton.isEnabled());
		// finish waits for the next finishURLLoading, so the title is checked only after going
		// back has loaded first.html.
		finish(() -> {
			click("<");
			return null;
		});
		assertEquals("first", view.getOwner().getTitle());
		// The history buttons change through a later AWT callback, so their state is polled
		// instead of asserted at once.
		waitFor(() -> view.forwardButton.isEnabled());
		finish(() -> {
			click(">");
			return null;
		});
		assertEquals("second", view.getOwner().getTitle());
		waitFor(() -> !view.forwardButton.isEnabled());
		assertTrue(view.backButton.isEnabled());
	}

	@Test
	public void stopCancelsASlowLoad() throws Exception
	{
		// The latch shows the request has reached the server, so Stop is clicked while the load is
		// still underway.
		CountDownLatch asked = new CountDownLatch(1);
		// Port 0 takes any free port; it is read back from the server's address when the URL is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.countDown();
			try
			{
				Thread.sleep(3000);
				byte[] body = "<title>slow</title>".getBytes();
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			catch (Exception e)
			{
				// the browser has gone
			}
			exchange.close();
		});
		server.start();
		try
		{
			WebKitJava view = view();
			int before = finishes();
			enter("http://127.0.0.1:" + server.getAddress().getPort() + "/slow.html");
			assertTrue(asked.await(20, TimeUnit.SECONDS));
			click("Stop");
			// Waits 5 seconds, longer than the handler's 3-second delay, so a load that was not
			// cancelled would have finished by now.
			Thread.sleep(5000);
			assertEquals(before, finishes());
			assertNotEquals("slow", view.runJS("document.title"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void hoveringALinkShowsItsUrlOnTheStatusLine() throws Exception
	{
		WebKitJava view = view();
		String target = page("target.html", "");
		load(page("link.html", "<body style='margin:0'><a id='l' href='target.html' style='font-size:40px'>link</a></body>"));
		// With body margin 0 and a 40px font, the point 20,20 in from the view's top left lies on
		// the link, and 200,200 lies off it.
		Point origin = onEdt(view::getLocationOnScreen);
		Robot robot = new Robot();
		robot.mouseMove(origin.x + 20, origin.y + 20);
		waitFor(() -> target.equals(view.statusMessageLabel.getText()));
		robot.mouseMove(origin.x + 200, origin.y + 200);
		waitFor(() -> view.statusMessageLabel.getText() == null || view.statusMessageLabel.getText().isEmpty());
	}

	@Test
	public void highlightWordWrapsTheFirstMatchOfEachTextNode() throws Exception
	{
		WebKitJava view = view();
		load(page("words.html", "<body><p>a Grokker b Grokker<b>Grokker</b></p><p>Grokker</p></body>"));
		// An empty word must leave the body unchanged.
		view.highlightWord("");
		assertEquals("<p>a Grokker b Grokker<b>Grokker</b></p><p>Grokker</p>", view.runJS("document.body.innerHTML"));
		view.highlightWord("Grokker");
		// Only the first Grokker of each text node is wrapped. The second one in "a Grokker b
		// Grokker" stays plain, while those inside <b> and in the second <p> are separate text
		// nodes and are each wrapped.
		assertEquals("<p>a <font color=\"yellow\">Grokker</font> b Grokker<b><font color=\"yellow\">Grokker</font></b></p><p><font color=\"yellow\">Grokker</font></p>",
				view.runJS("document.body.innerHTML"));
	}

	@Test
	public void iconHolderMovesIntoTheContainerOnce() throws Exception
	{
		WebKitJava view = view();
		JPanel panel = new JPanel();
		onEdt(() -> {
			view.setContainerForIconHolder(panel);
			// Called twice with the same panel; the panel must still hold exactly one component,
			// the icon holder.
			view.setContainerForIconHolder(panel);
			return null;
		});
		assertEquals(1, panel.getComponentCount());
		assertSame(view.iconHolder, panel.getComponent(0));
	}
}
