/*
 * Stand-in for Apple's com.apple.eawt.CocoaComponent together with the native WebKit view
 * (library webkitsample) that it hosted on the Mac. Neither exists on these machines, so this
 * panel shows JavaFX's WebView, itself WebKit, in a JFXPanel, carries out the messages that the
 * native view took, and calls the view's public methods back by name as the native code did.
 */
package com.apple.eawt;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public abstract class CocoaComponent extends Panel
{
	// Evaluates a script in the page's global scope and gives its value as JavaScript writes it,
	// "" for null, undefined or an exception.
	private static final String EVALUATE_AS_TEXT =
			"(function(s){try{var r=(0,eval)(s);return r==null?'':String(r);}catch(e){return '';}})";

	private final JFXPanel panel = new JFXPanel();
	private WebView webView;

	public CocoaComponent()
	{
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		Platform.setImplicitExit(false);
		Platform.runLater(this::createWebView);
	}

	/**
	 * This stub never calls createNSView, unlike Apple's class, whose peer takes its native view
	 * from it.
	 */
	public abstract int createNSView();

	/**
	 * 2 loads the URL, 4 stops loading, 5 goes back, 6 goes forward, 7 updates the cursor,
	 * 8 runs the script in message[0] and puts its value as text in message[1], and 9 shows the
	 * current document again.
	 */
	public void sendMessage(int messageID, Object message)
	{
		switch (messageID)
		{
		case 2:
			Platform.runLater(() -> webView.getEngine().load((String) message));
			break;
		case 4:
			Platform.runLater(() -> webView.getEngine().getLoadWorker().cancel());
			break;
		case 5:
		case 6:
			Platform.runLater(() -> {
				WebHistory history = webView.getEngine().getHistory();
				int step = messageID == 5 ? -1 : 1;
				int index = history.getCurrentIndex() + step;
				if (index >= 0 && index < history.getEntries().size())
				{
					history.go(step);
				}
			});
			break;
		case 7:
			SwingUtilities.invokeLater(() -> setCursor(panel.getCursor()));
			break;
		case 8:
			String[] scriptAndResult = (String[]) message;
			runAndWait(() -> scriptAndResult[1] = evaluate(scriptAndResult[0]));
			break;
		case 9:
			runAndWait(() -> webView.requestLayout());
			break;
		// Unknown message IDs are dropped here, unlike Apple's class, which hands every message to
		// the native view.
		default:
			break;
		}
	}

	private void createWebView()
	{
		webView = new WebView();
		WebEngine engine = webView.getEngine();
		engine.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
			if (state == Worker.State.SCHEDULED)
			{
				callBack("startURLLoading", engine.getLocation());
			}
			else if (state == Worker.State.SUCCEEDED)
			{
				callBack("setURLTitle", evaluate("document.title"));
				String href = evaluate("var l = document.querySelector('link[rel~=\"icon\" i]'); l ? l.href : ''");
				// The icon is read off the JavaFX thread, so that a slow server does not hold up the view.
				CompletableFuture.runAsync(() -> {
					callBack("setURLIcon", readIcon(href));
					callBack("finishURLLoading");
				});
			}
			else if (state == Worker.State.FAILED)
			{
				Throwable failure = engine.getLoadWorker().getException();
				callBack("errorOccurred", failure == null ? "" : failure.getMessage(), engine.getLocation());
			}
		});
		WebHistory history = engine.getHistory();
		history.currentIndexProperty().addListener((ChangeListener<Number>) (observable, oldIndex, index) -> updateHistoryButtons());
		history.getEntries().addListener((ListChangeListener<WebHistory.Entry>) change -> updateHistoryButtons());
		engine.setOnStatusChanged(event -> callBack("mouseDidMoveOverElement", elementInfo(event.getData())));
		panel.setScene(new Scene(webView));
	}

	private void updateHistoryButtons()
	{
		WebHistory history = webView.getEngine().getHistory();
		int index = history.getCurrentIndex();
		callBack("setBackButtonEnable", index > 0);
		callBack("setForwardButtonEnable", index < history.getEntries().size() - 1);
	}

	private String evaluate(String script)
	{
		try
		{
			JSObject function = (JSObject) webView.getEngine().executeScript(EVALUATE_AS_TEXT);
			Object value = function.call("call", null, script);
			return value == null ? "" : value.toString();
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	/**
	 * The bytes of the image that the page names in link rel="icon", or null where it names none.
	 */
	private static ByteBuffer readIcon(String href)
	{
		if (href.isEmpty())
		{
			return null;
		}
		try (InputStream in = new URL(href).openStream())
		{
			return ByteBuffer.wrap(in.readAllBytes());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The element info the native view handed on hover: only the link's URL, null off a link.
	 */
	private Object elementInfo(String link)
	{
		try
		{
			Object info = Class.forName("org.dm.webkit.WebKitElementInfo").getDeclaredConstructor().newInstance();
			Field linkURLString = info.getClass().getDeclaredField("linkURLString");
			linkURLString.setAccessible(true);
			linkURLString.set(info, link == null || link.isEmpty() ? null : link);
			return info;
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}

	/**
	 * Calls the view's public method of that name and argument count on the AWT thread, as the
	 * native view called it back.
	 */
	private void callBack(String name, Object... args)
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				for (Method method : getClass().getMethods())
				{
					if (method.getName().equals(name) && method.getParameterCount() == args.length)
					{
						method.invoke(this, args);
						return;
					}
				}
			}
			catch (ReflectiveOperationException e)
			{
				e.printStackTrace();
			}
		});
	}

	private static void runAndWait(Runnable action)
	{
		if (Platform.isFxApplicationThread())
		{
			action.run();
			return;
		}
		CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() -> {
			try
			{
				action.run();
			}
			finally
			{
				done.countDown();
			}
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
