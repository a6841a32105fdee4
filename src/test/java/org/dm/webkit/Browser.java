/*
 * Test helper shared by BrowseTest and DomTest. view starts the program in this JVM and makes a
 * temp directory for pages; everything printed to System.out is copied into out while still
 * reaching the console. Load completion is detected by counting "JAVA finishURLLoading" in out, so
 * finish records the count before its action and polls until it grows. Swing access goes through
 * onEdt, which runs the call on the AWT thread and rethrows its exception on the caller's thread.
 */
package org.dm.webkit;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program once through WebKitJava.main and drives its URL field and buttons.
 */
final class Browser
{
	/**
	 * StringBuffer is synchronized, so prints from the program's threads and reads from the test
	 * thread can overlap.
	 */
	static final StringBuffer out = new StringBuffer();
	private static Path site;

	/**
	 * Synchronized so that two callers cannot both see webKitView null and start the program
	 * twice.
	 */
	static synchronized WebKitJava view() throws Exception
	{
		if (WebKitJava.webKitView == null)
		{
			PrintStream console = System.out;
			// System.out is replaced before main runs, so the program's output is captured from
			// the start.
			System.setOut(new PrintStream(new OutputStream()
			{
				public void write(int b)
				{
					// Single bytes go through the array form, so both the console and out receive
					// them.
					write(new byte[] { (byte) b }, 0, 1);
				}
				public void write(byte[] b, int off, int len)
				{
					console.write(b, off, len);
					out.append(new String(b, off, len, StandardCharsets.UTF_8));
				}
			}, true));
			site = Files.createTempDirectory("site");
			WebKitJava.main(new String[0]);
		}
		return WebKitJava.webKitView;
	}

	/** Writes a page (or any file) into the test site and gives its file: URL. */
	static String page(String name, byte[] content) throws Exception
	{
		// Calling view() first makes sure site exists before a file is written into it.
		view();
		return Files.write(site.resolve(name), content).toUri().toString();
	}

	static String page(String name, String html) throws Exception
	{
		return page(name, html.getBytes(StandardCharsets.UTF_8));
	}

	static int finishes()
	{
		// The limit -1 keeps trailing empty pieces, so the count is right even when out ends with
		// the marker. For example, "a JAVA finishURLLoading" splits into 2 pieces, giving 1.
		return out.toString().split("JAVA finishURLLoading", -1).length - 1;
	}

	/** Types the URL in the field and presses Enter. */
	static void enter(String url) throws Exception
	{
		WebKitJava view = view();
		onEdt(() -> {
			view.urlStringTextField.setText(url);
			// postActionEvent fires the field's action listeners, as pressing Enter does.
			view.urlStringTextField.postActionEvent();
			return null;
		});
	}

	/** Runs the action and waits until the page it loads has finished. */
	static void finish(Callable<?> action) throws Exception
	{
		int before = finishes();
		action.call();
		waitFor(() -> finishes() > before);
		// An empty call on the AWT thread lets events queued before it run, so later callbacks
		// such as the history-button updates are applied when finish returns.
		onEdt(() -> null);
	}

	static void load(String url) throws Exception
	{
		finish(() -> {
			enter(url);
			return null;
		});
	}

	static void click(String text) throws Exception
	{
		onEdt(() -> {
			// find gives null when no button has that text, so the click then throws a
			// NullPointerException, which onEdt rethrows.
			find(view().getOwner(), text).doClick();
			return null;
		});
	}

	private static AbstractButton find(Container container, String text)
	{
		// Depth-first search; the first button in component order with that exact text wins.
		for (Component c : container.getComponents())
		{
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			{
				return (AbstractButton) c;
			}
			AbstractButton found = c instanceof Container ? find((Container) c, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> call) throws Exception
	{
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// invokeAndWait throws an Error when called on the AWT thread itself, so onEdt must be
		// called from another thread.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				// The exception is kept and thrown again below on the calling thread, instead of
				// reaching invokeAndWait.
				failure[0] = e;
			}
		});
		if (failure[0] != null)
		{
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 50 ms for up to 20 seconds; the condition is checked before each sleep, so
		// one that is already true returns at once.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50))
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out");
			}
		}
	}
}
