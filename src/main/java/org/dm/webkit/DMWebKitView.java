package org.dm.webkit;

import com.apple.eawt.CocoaComponent;

/**
 * Base of the web view: messages to the native view, scripts run in its page, and re-rendering.
 */
public abstract class DMWebKitView extends CocoaComponent
{
	// message 8 runs a script in the page, message 9 shows the document again
	static final int RUN_JS = 8;
	static final int RE_RENDER_DOCUMENT = 9;

	public void sendMessage(int messageID)
	{
		sendMessage(messageID, null);
	}

	/**
	 * Runs the script in the loaded page from any thread. Its value comes back as JavaScript
	 * writes it, and "" where the script throws or gives null or undefined.
	 */
	public String runJS(String script)
	{
		// Slot 0 carries the script and slot 1 the answer, which the message handler overwrites;
		// whatever slot 1 holds afterwards is returned.
		String[] scriptAndResult = { script, "" };
		sendMessage(RUN_JS, scriptAndResult);
		return scriptAndResult[1];
	}

	public void reRenderDocument()
	{
		sendMessage(RE_RENDER_DOCUMENT);
	}
}
