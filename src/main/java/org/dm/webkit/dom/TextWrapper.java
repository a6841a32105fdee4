/*
 * Wraps a page text node, or holds the text of one that is not yet in the page. While the wrapper
 * has no accessor, setNodeValue keeps the text in data, and getCreateString turns it into a
 * createTextNode script that NodeWrapper.insert runs before giving the wrapper the accessor of its
 * new place. From then on, reads and writes go to the page node.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Text view over a page text node. An orphan keeps its own text until it is put into the page.
 */
public class TextWrapper extends NodeWrapper implements Text
{
	/**
	 * Text of an orphan. It stays null until setNodeValue is called and is no longer read once the
	 * wrapper has an accessor.
	 */
	String data;
	public TextWrapper(DMWebKitView owner,String nodeAccessor,DOMDocument ownerDocument,Node parentNode)
	{
		// The superclass constructor reads children here; an orphan gets none, so its children
		// stays null.
		super(owner,nodeAccessor,Node.TEXT_NODE,ownerDocument,parentNode);
	}
	@Override
	public String getData() throws DOMException
	{
		return isOrphan() ? data : JSAccessors.getProperty(owner,nodeAccessor,"data");
	}
	@Override
	public void setNodeValue(String nodeValue) throws DOMException
	{
		if (isOrphan())
		{
			data = nodeValue;
		}
		else
		{
			// Writes nodeValue on the page node, so getData then reads the new text back from the
			// page.
			super.setNodeValue(nodeValue);
		}
	}
	public String getCreateString()
	{
		if (!isOrphan())
		{
			return super.getCreateString();
		}
		// The text goes inside a double-quoted JavaScript literal, which is why it passes through
		// escapeJS.
		return "var newNode = window.document.createTextNode(\""+JSAccessors.escapeJS(data)+"\");\n";
	}
	public String toString()
	{
		// printNode prints this form, and DomTest matches on "TEXT Added by testNode".
		return "TEXT "+getData();
	}
	@Override
	public Text splitText(int offset) throws DOMException
	{
		throw new RuntimeException("splitText isn't implemented");
	}
	@Override
	public boolean isElementContentWhitespace()
	{
		throw new RuntimeException("isElementContentWhitespace isn't implemented");
	}
	@Override
	public String getWholeText()
	{
		throw new RuntimeException("getWholeText isn't implemented");
	}
	@Override
	public Text replaceWholeText(String content) throws DOMException
	{
		throw new RuntimeException("replaceWholeText isn't implemented");
	}
	@Override
	public void setData(String data) throws DOMException
	{
		// setData throws; text is changed through setNodeValue.
		throw new RuntimeException("setData isn't implemented");
	}
	@Override
	public int getLength()
	{
		throw new RuntimeException("getLength isn't implemented");
	}
	@Override
	public String substringData(int offset,int count) throws DOMException
	{
		throw new RuntimeException("substringData isn't implemented");
	}
	@Override
	public void appendData(String arg) throws DOMException
	{
		throw new RuntimeException("appendData isn't implemented");
	}
	@Override
	public void insertData(int offset,String arg) throws DOMException
	{
		throw new RuntimeException("insertData isn't implemented");
	}
	@Override
	public void deleteData(int offset,int count) throws DOMException
	{
		throw new RuntimeException("deleteData isn't implemented");
	}
	@Override
	public void replaceData(int offset,int count,String arg) throws DOMException
	{
		throw new RuntimeException("replaceData isn't implemented");
	}
}
