package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Node view over the page node that its accessor names, or an orphan that has no page node yet.
 * A wrapper with a page node reads its children when it is made, so it wraps its whole subtree.
 */
public class NodeWrapper extends AccessorHolder implements Node
{
	DMWebKitView owner;
	DOMDocument ownerDocument;
	short nodeType;
	/**
	 * Wrappers of the node's children, null when the node has none.
	 */
	NodeListWrapper children;
	NamedNodeMapWrapper attributes;
	public NodeWrapper(DMWebKitView owner,String nodeAccessor,short nodeType,DOMDocument ownerDocument,Node parentNode)
	{
		this.owner = owner;
		this.nodeAccessor = nodeAccessor;
		this.nodeType = nodeType;
		this.ownerDocument = ownerDocument;
		// owner and nodeAccessor must be set first, because both calls build page accessors from
		// them and run scripts through owner.
		createAttributes();
		readChildren();
	}
	public boolean isOrphan()
	{
		return nodeAccessor == null;
	}
	protected void createAttributes()
	{
		attributes = new NamedNodeMapWrapper(owner,JSAccessors.getObjectPropertyAccessor(nodeAccessor,"attributes"));
	}
	/**
	 * Wraps the page node's children again, into the list that getChildNodes has already given out
	 * where there is one, so that its holders see the change.
	 */
	protected void readChildren()
	{
		String childNodes = JSAccessors.getObjectPropertyAccessor(nodeAccessor,"childNodes");
		// An orphan has no page node to ask, so it gets no children.
		int n = isOrphan() ? 0 : JSAccessors.getArrayLength(owner,childNodes);
		NodeWrapper[] nodes = new NodeWrapper[n];
		for (int i=0;i<n;i++)
		{
			String childAccessor = JSAccessors.getObjectArrayAccessor(nodeAccessor,"childNodes",i);
			short childType = JSAccessors.getNodeType(owner,childAccessor);
			// Each child wrapper reads its own children in its constructor, so this walks the
			// whole subtree, running several scripts per node.
			nodes[i] = NodeFactory.createWrapper(owner,childAccessor,childType,ownerDocument,this);
		}
		// A list already given out is refilled rather than replaced. A node that has never had
		// children keeps children null.
		if (children != null)
		{
			children.nodes = nodes;
		}
		else if (n > 0)
		{
			children = new NodeListWrapper(nodes);
		}
	}
	/**
	 * JavaScript that puts the node into a variable newNode; a node in the page is named by its
	 * accessor.
	 */
	public String getCreateString()
	{
		// Only right for a node in the page; TextWrapper gives its own script for an orphan.
		return "var newNode = "+nodeAccessor+";\n";
	}
	/**
	 * Runs the insert in the page, gives the child the accessor of its place, and reads the
	 * children again with the child's own wrapper in that place.
	 */
	private Node insert(Node newChild,String refAccessor)
	{
		NodeWrapper child = (NodeWrapper) newChild;
		String childNodes = JSAccessors.getObjectPropertyAccessor(nodeAccessor,"childNodes");
		// The script inserts the node and then yields its index among the parent's children as
		// text. A null reference appends, as in the DOM.
		String index = owner.runJS(child.getCreateString()+nodeAccessor+".insertBefore(newNode,"+refAccessor+");\n"
				+"Array.prototype.indexOf.call("+childNodes+",newNode)");
		// With no index in the reply, i stays -1 and the child keeps the accessor it had.
		int i = JSAccessors.getIntFromString(index,-1);
		// The children are read first, which makes a fresh wrapper for the new node. The caller's
		// wrapper then takes that place, so the object the caller holds stays in the tree.
		readChildren();
		if (i >= 0 && i < children.getLength())
		{
			// The child's accessor is built from its index, so it can only be set once the index
			// is known. The child then reads its subtree again through it.
			child.setNodeAccessor(JSAccessors.getObjectArrayAccessor(nodeAccessor,"childNodes",i));
			child.readChildren();
			children.nodes[i] = child;
		}
		return newChild;
	}
	@Override
	public Node insertBefore(Node newChild,Node refChild) throws DOMException
	{
		// A null refChild becomes the text "null" in the script, which appends.
		return insert(newChild,refChild == null ? null : ((NodeWrapper) refChild).getNodeAccessor());
	}
	@Override
	public Node appendChild(Node newChild) throws DOMException
	{
		return insert(newChild,null);
	}
	@Override
	public Node removeChild(Node oldChild) throws DOMException
	{
		owner.runJS(nodeAccessor+".removeChild("+((NodeWrapper) oldChild).getNodeAccessor()+")");
		// Removal shifts the indexes that sibling accessors are built from, so every child is
		// wrapped again. oldChild's accessor is left as it was.
		readChildren();
		return oldChild;
	}
	@Override
	public NodeList getChildNodes()
	{
		// This is null, not an empty list, for a node that has never had children.
		return children;
	}
	@Override
	public short getNodeType()
	{
		return nodeType;
	}
	@Override
	public Document getOwnerDocument()
	{
		return ownerDocument;
	}
	@Override
	public String getNodeName()
	{
		// toString uses this, so printing a tree runs one script per node.
		return JSAccessors.getProperty(owner,nodeAccessor,"nodeName");
	}
	@Override
	public void setNodeValue(String nodeValue) throws DOMException
	{
		JSAccessors.setProperty(owner,nodeAccessor,"nodeValue",nodeValue);
	}
	public String toString()
	{
		return getNodeName();
	}
	/**
	 * Prints this node and its subtree, one node a line, indented by depth.
	 */
	public void printNode()
	{
		printNode("");
	}
	void printNode(String indent)
	{
		System.out.println(indent+toString());
		for (int i=0;children != null && i<children.getLength();i++)
		{
			((NodeWrapper) children.item(i)).printNode(indent+"    ");
		}
	}
	/**
	 * Makes an element through the document, sets an attribute on it while it is an orphan,
	 * appends it to this node and then gives it a text child.
	 */
	public void testNode(Document document)
	{
		Element element = document.createElement("div");
		element.setAttribute("title","testNode");
		// The attribute was set while the element was an orphan. The element must be in the page
		// before the text is appended, because that append goes through the element's accessor.
		appendChild(element);
		element.appendChild(document.createTextNode("Added by testNode"));
	}
	@Override
	public String getNodeValue() throws DOMException
	{
		throw new RuntimeException("getNodeValue isn't implemented");
	}
	@Override
	public Node getParentNode()
	{
		throw new RuntimeException("getParentNode isn't implemented");
	}
	@Override
	public Node getFirstChild()
	{
		throw new RuntimeException("getFirstChild isn't implemented");
	}
	@Override
	public Node getLastChild()
	{
		throw new RuntimeException("getLastChild isn't implemented");
	}
	@Override
	public Node getPreviousSibling()
	{
		throw new RuntimeException("getPreviousSibling isn't implemented");
	}
	@Override
	public Node getNextSibling()
	{
		throw new RuntimeException("getNextSibling isn't implemented");
	}
	@Override
	public NamedNodeMap getAttributes()
	{
		throw new RuntimeException("getAttributes isn't implemented");
	}
	@Override
	public Node replaceChild(Node newChild,Node oldChild) throws DOMException
	{
		throw new RuntimeException("replaceChild isn't implemented");
	}
	@Override
	public boolean hasChildNodes()
	{
		throw new RuntimeException("hasChildNodes isn't implemented");
	}
	@Override
	public Node cloneNode(boolean deep)
	{
		throw new RuntimeException("cloneNode isn't implemented");
	}
	@Override
	public void normalize()
	{
		throw new RuntimeException("normalize isn't implemented");
	}
	@Override
	public boolean isSupported(String feature,String version)
	{
		throw new RuntimeException("isSupported isn't implemented");
	}
	@Override
	public String getNamespaceURI()
	{
		throw new RuntimeException("getNamespaceURI isn't implemented");
	}
	@Override
	public String getPrefix()
	{
		throw new RuntimeException("getPrefix isn't implemented");
	}
	@Override
	public void setPrefix(String prefix) throws DOMException
	{
		throw new RuntimeException("setPrefix isn't implemented");
	}
	@Override
	public String getLocalName()
	{
		throw new RuntimeException("getLocalName isn't implemented");
	}
	@Override
	public boolean hasAttributes()
	{
		throw new RuntimeException("hasAttributes isn't implemented");
	}
	@Override
	public String getBaseURI()
	{
		throw new RuntimeException("getBaseURI isn't implemented");
	}
	@Override
	public short compareDocumentPosition(Node other) throws DOMException
	{
		throw new RuntimeException("compareDocumentPosition isn't implemented");
	}
	@Override
	public String getTextContent() throws DOMException
	{
		throw new RuntimeException("getTextContent isn't implemented");
	}
	@Override
	public void setTextContent(String textContent) throws DOMException
	{
		throw new RuntimeException("setTextContent isn't implemented");
	}
	@Override
	public boolean isSameNode(Node other)
	{
		throw new RuntimeException("isSameNode isn't implemented");
	}
	@Override
	public String lookupPrefix(String namespaceURI)
	{
		throw new RuntimeException("lookupPrefix isn't implemented");
	}
	@Override
	public boolean isDefaultNamespace(String namespaceURI)
	{
		throw new RuntimeException("isDefaultNamespace isn't implemented");
	}
	@Override
	public String lookupNamespaceURI(String prefix)
	{
		throw new RuntimeException("lookupNamespaceURI isn't implemented");
	}
	@Override
	public boolean isEqualNode(Node arg)
	{
		throw new RuntimeException("isEqualNode isn't implemented");
	}
	@Override
	public Object getFeature(String feature,String version)
	{
		throw new RuntimeException("getFeature isn't implemented");
	}
	@Override
	public Object setUserData(String key,Object data,UserDataHandler handler)
	{
		throw new RuntimeException("setUserData isn't implemented");
	}
	@Override
	public Object getUserData(String key)
	{
		throw new RuntimeException("getUserData isn't implemented");
	}
}
