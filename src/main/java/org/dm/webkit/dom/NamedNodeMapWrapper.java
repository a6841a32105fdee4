/*
 * Wraps a page attribute map by its accessor string and reads its length once at construction, so
 * later length calls return that snapshot without asking the page. It hands out item accessor
 * strings that attribute wrappers are built from.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamedNodeMapWrapper extends AccessorHolder implements NamedNodeMap
{
	DMWebKitView owner;
	int attrNumber;

	public NamedNodeMapWrapper(DMWebKitView owner,String nodeAccessor)
	{
		this.nodeAccessor = nodeAccessor;
		this.owner = owner;
		// A length that does not parse as a number counts as zero attributes.
		this.attrNumber = JSAccessors.getIntFromString(owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"length")));
	}
	
	public int getLength()
	{
		return getAttrNumber();
	}
	
	public int getAttrNumber()
	{
		return this.attrNumber;
	}
	
	public String getItemAccessor(int i)
	{
		String ret = "";
		// With two attributes, index 1 gives <accessor>.item(1) while index 2 or -1 gives an empty
		// string.
		if (i >= 0 && i < getAttrNumber())
		{
			ret = this.nodeAccessor+".item("+i+")";
		}
		return ret;
	}
	@Override
	public Node getNamedItem(String name)
	{
		throw new RuntimeException("getNamedItem isn't implemented");
	}
	
	@Override
	public Node getNamedItemNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("getNamedItemNS isn't implemented");
	}
	@Override
	public Node item(int index)
	{
		throw new RuntimeException("item isn't implemented");
	}
	@Override
	public Node removeNamedItem(String name) throws DOMException
	{
		throw new RuntimeException("removeNamedItem isn't implemented");
	}
	@Override
	public Node removeNamedItemNS(String namespaceURI,String localName) throws DOMException
	{
		throw new RuntimeException("removeNamedItemNS isn't implemented");
	}
	@Override
	public Node setNamedItem(Node arg) throws DOMException
	{
		throw new RuntimeException("setNamedItem isn't implemented");
	}
	@Override
	public Node setNamedItemNS(Node arg) throws DOMException
	{
		throw new RuntimeException("setNamedItemNS isn't implemented");
	}
}
