/*
 * Mirrors one attribute of a node in the view's JavaScript page, reached through an accessor
 * expression. Name, value and the specified flag are read once with runJS and cached for the
 * getters, and setValue assigns through JavaScript and then rereads value so the cache matches
 * what the page stored.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

public class AttrWrapper extends NodeWrapper implements Attr
{
	String name;
	String value;
	Element ownerElement;
	boolean specified = false;
	/**
	 * The attribute itself gets no parent node, and ownerElement holds the given parent only when
	 * it is an Element.
	 */
	public AttrWrapper(DMWebKitView owner,String nodeAccessor,DOMDocument ownerDocument,Node parentNode)
	{
		super(owner,nodeAccessor,Node.ATTRIBUTE_NODE,ownerDocument,null);
		if (parentNode instanceof Element)
		{
			ownerElement = (Element) parentNode;
		}
		name = owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"name"));
		value = owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"value"));
		String specifiedText = owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"specified"));
		// Only the text "true", in any letter case, sets the flag.
		specified = specifiedText.equalsIgnoreCase("true");
	}
	public Element getOwnerElement()
	{
		return ownerElement;
	}
	public String toString()
	{
		return name != null ? name+" = "+value : "";
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void setValue(String val) throws DOMException
	{
		owner.runJS(this.nodeAccessor+".value = \""+escapeJS(val)+"\"");
		value = owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"value"));
	}
	
	public boolean getSpecified()
	{
		return specified;
	}
	
	private static String escapeJS(String s)
	{
		if (s == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'')
			{
				sb.append('\\').append(c);
			}
			else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>')
			{
				sb.append(String.format("\\u%04x",(int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	@Override
	public TypeInfo getSchemaTypeInfo()
	{
		throw new RuntimeException("getSchemaTypeInfo isn't implemented");
	}
	@Override
	public boolean isId()
	{
		throw new RuntimeException("isId isn't implemented");
	}
}
