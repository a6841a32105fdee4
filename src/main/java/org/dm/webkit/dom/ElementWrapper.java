/*
 * Exposes one element of the view's page as a W3C Element, keeping its tag name and one cached
 * AttrWrapper per attribute read from the page's attribute map. While isOrphan reports true,
 * setAttribute collects name/value pairs locally and getCreateString turns the tag name and those
 * pairs into a script that builds the node. Once a new accessor ends the orphan state, the pending
 * pairs are dropped. Tag-name search walks the wrapped children in Java instead of asking the
 * page.
 */
package org.dm.webkit.dom;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class ElementWrapper extends NodeWrapper implements Element
{
	/**
	 * One wrapper per attribute, in the order of the page's attribute map; null until an attribute
	 * count above zero is read.
	 */
	AttrWrapper[] attrs;
	String tagName;
	/**
	 * Names mapped to values set while orphaned; created on first use, and a repeated name keeps
	 * only the last value.
	 */
	HashMap orphanAttributes;
	public ElementWrapper(DMWebKitView owner,String nodeAccessor,DOMDocument ownerDocument,Node parentNode)
	{
		super(owner,nodeAccessor,Node.ELEMENT_NODE,ownerDocument,parentNode);
		recreateAttrs();
		tagName = owner.runJS(JSAccessors.getObjectPropertyAccessor(nodeAccessor,"tagName"));
	}
	protected void recreateAttrs()
	{
		// Sizes the array from the count the map wrapper captured, addresses each entry as <map
		// accessor>.item(i) and passes this element as its owner.
		int nAttributes = this.attributes.getAttrNumber();
		if (nAttributes > 0)
		{
			attrs = new AttrWrapper[nAttributes];
			for (int i=0;i<nAttributes;i++)
			{
				attrs[i]= new AttrWrapper(owner,attributes.getItemAccessor(i),ownerDocument,this);
			}
		}
	}
	protected AttrWrapper getAttrWrapperByName(String name)
	{
		// Null for a null name or when no wrappers exist; otherwise the first wrapper whose name
		// matches ignoring case, so "ID" finds "id".
		if (name == null || attrs == null || attrs.length < 1)
		{
			return null;
		}
		for (int i=0;i<attrs.length;i++)
		{
			AttrWrapper aw = attrs[i];
			if (aw.name != null && aw.name.equalsIgnoreCase(name))
			{
				return aw;
			}
		}
		return null;
	}
	public void setNodeAccessor(String nodeAccessor)
	{
		// Orphan state is read before the accessor changes, so the pending map is dropped only on
		// an orphan-to-attached change.
		boolean oldOrphan = isOrphan();
		super.setNodeAccessor(nodeAccessor);
		if (oldOrphan && !isOrphan() && orphanAttributes != null)
		{
			orphanAttributes.clear();
			orphanAttributes = null;
		}
	}
	public void setAttribute(String name, String value) throws DOMException
	{
		// A null name or value is ignored with no change at all.
		if (name == null || value == null)
		{
			return ;
		}
		if (isOrphan())
		{
			if (orphanAttributes == null)
			{
				orphanAttributes = new HashMap();
			}
			orphanAttributes.put(name, value);
		}
		else
		{
			owner.runJS(this.nodeAccessor+".setAttribute(\""+escapeJS(name)+"\",\""+escapeJS(value)+"\")");
			// An existing cached wrapper takes the new value directly; a name with no wrapper yet
			// rebuilds the attribute map and all wrappers so it gets one.
			AttrWrapper aw = getAttrWrapperByName(name);
			if (aw != null)
			{
				aw.value = value;
			}
			else
			{
				this.createAttributes();
				this.recreateAttrs();
			}
		}
	}
	public String getCreateString()
	{
		if (!isOrphan())
		{
			return super.getCreateString();
		}
		// For tag div with pending id=x this yields var newNode =
		// window.document.createElement("div"); followed by newNode.setAttribute("id","x"); and
		// HashMap order decides the order of the setAttribute lines.
		StringBuffer sb = new StringBuffer();
		sb.append("var newNode = window.document.createElement(\"");
		sb.append(escapeJS(tagName));
		sb.append("\");\n");
		if (orphanAttributes != null && orphanAttributes.size() > 0)
		{
			Set keySet = orphanAttributes.keySet();
			for (Iterator it=keySet.iterator();it.hasNext(); )
			{
				String key = (String) it.next();
				String value = (String) orphanAttributes.get(key);
				sb.append("newNode.setAttribute(\"");
				sb.append(escapeJS(key));
				sb.append("\",\"");
				sb.append(escapeJS(value));
				sb.append("\");\n");
			}
		}
		return sb.toString();
	}
	//utility method for getElementsByTagName invocations
	protected void populateElementVector(Vector v,String name)
	{
		if (v == null || name == null)
		{
			return;
		}
		if (children == null)
		{
			return;
		}
		// Depth-first: a matching child is added before its descendants are searched, the element
		// itself is never added, and tag matching is exact and case-sensitive, unlike attribute
		// lookup.
		for (int i=0;i<children.getLength();i++)
		{
			NodeWrapper node = (NodeWrapper) children.item(i);
			if (node instanceof ElementWrapper)
			{
				ElementWrapper element = (ElementWrapper) node;
				String elementTagName = element.getTagName();
				if (elementTagName != null && elementTagName.equals(name))
				{
					v.addElement(node);
				}
				element.populateElementVector(v,name);
			}
		}
	}
	public NodeList getElementsByTagName(String name)
	{
		if (children == null)
		{
			return null;
		}
		Vector nodes = new Vector();
		populateElementVector(nodes,name);
		// No children or no matches give null, not an empty list.
		if (nodes.size() < 1)
		{
			return null;
		}
		NodeWrapper[] n = new NodeWrapper[nodes.size()];
		for (int i=0;i<n.length;i++)
		{
			n[i] = (NodeWrapper) nodes.elementAt(i);
		}
		return new NodeListWrapper(n);
	}
	@Override
	public Attr getAttributeNode(final String name)
	{
		return getAttrWrapperByName(name);
	}
	@Override
	public String getAttribute(String name)
	{
		// Asks the page on every call, whereas getAttributeNode returns the cached wrapper.
		return owner.runJS(this.nodeAccessor+".getAttribute(\""+escapeJS(name)+"\")");
	}
	@Override
	public boolean hasAttribute(String name)
	{
		String result =  owner.runJS(this.nodeAccessor+".hasAttribute(\""+escapeJS(name)+"\")");
		return result.equalsIgnoreCase("true");
	}
	@Override
	public String getTagName()
	{
		return tagName;
	}
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (attrs != null && attrs.length > 0)
		{
			sb.append(" ATTRIBUTES\n");
			for (int i=0;i<attrs.length;i++)
			{
				sb.append(attrs[i].toString()+"\n");
			}
		}
		return "ELEMENT "+super.toString()+sb.toString()+"    ["+getNodeType()+"]";
	}
	@Override
	public Attr setAttributeNode(Attr newAttr) throws DOMException
	{
		throw new RuntimeException("setAttributeNode isn't implemented");
	}
	@Override
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException
	{
		throw new RuntimeException("removeAttributeNode isn't implemented");
	}
	@Override
	public void removeAttribute(String name) throws DOMException
	{
		throw new RuntimeException("removeAttribute isn't implemented");
	}
	@Override
	public boolean hasAttributeNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("hasAttributeNS isn't implemented");
	}
	@Override
	public String getAttributeNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("getAttributeNS isn't implemented");
	}
	@Override
	public void setAttributeNS(String namespaceURI,String qualifiedName,String value) throws DOMException
	{
		throw new RuntimeException("setAttributeNS isn't implemented");
	}
	@Override
	public void removeAttributeNS(String namespaceURI,String localName) throws DOMException
	{
		throw new RuntimeException("removeAttributeNS isn't implemented");
	}
	@Override
	public Attr getAttributeNodeNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("getAttributeNodeNS isn't implemented");
	}
	@Override
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
	{
		throw new RuntimeException("setAttributeNodeNS isn't implemented");
	}
	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("getElementsByTagNameNS isn't implemented");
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
	public void setIdAttribute(String name,boolean isId) throws DOMException
	{
		throw new RuntimeException("setIdAttribute isn't implemented");
	}
	@Override
	public void setIdAttributeNS(String namespaceURI,String localName,boolean isId) throws DOMException
	{
		throw new RuntimeException("setIdAttributeNS isn't implemented");
	}
	@Override
	public void setIdAttributeNode(Attr idAttr,boolean isId) throws DOMException
	{
		throw new RuntimeException("setIdAttributeNode isn't implemented");
	}
}
