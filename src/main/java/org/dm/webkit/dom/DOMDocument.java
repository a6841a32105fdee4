/*
 * Presents the page shown in a DMWebKitView as a W3C Document by holding JavaScript accessor
 * strings instead of Java copies of the nodes. On construction it asks the view for the node types
 * of the root and body elements and lets NodeFactory pick a wrapper for each, so both wrappers are
 * built once and reused by later calls. Nodes made by createElement and createTextNode start with
 * a null accessor and no page node behind them. The same view instance is handed to every wrapper
 * the document creates and evaluates their JavaScript.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * Extends AccessorHolder directly rather than a node wrapper, so it holds an accessor string but
 * none of the node wrapper state.
 */
public class DOMDocument extends AccessorHolder implements Document
{
	/**
	 * The view that evaluates every accessor; each wrapper built here receives this same instance.
	 */
	DMWebKitView owner;
	/**
	 * Wrapper for documentElement, built once in the constructor; its concrete class depends on
	 * the node type the page reported.
	 */
	NodeWrapper rootWrapper;
	/**
	 * Wrapper for the body, built the same way; it is a plain NodeWrapper rather than an
	 * ElementWrapper when the body's type did not come back as an element.
	 */
	NodeWrapper bodyWrapper;
	public DOMDocument(DMWebKitView owner)
	{
		// The document's own accessor is the root element expression rather than window.document.
		nodeAccessor = "window.document.documentElement";
		String bodyNodeAccessor = "window.document.body";
		this.owner = owner;
		// getNodeType returns 0 when the page answer is not a number, which makes NodeFactory fall
		// back to a generic NodeWrapper.
		short type = JSAccessors.getNodeType(owner, nodeAccessor);
		// Root and body are both created with a null parent node.
		rootWrapper = NodeFactory.createWrapper(owner,nodeAccessor,type,this,null);
		type = JSAccessors.getNodeType(owner, bodyNodeAccessor);
		bodyWrapper = NodeFactory.createWrapper(owner,bodyNodeAccessor,type,this,null);
	}
	public NodeWrapper getRootNode()
	{
		return rootWrapper;
	}
	public ElementWrapper getBodyElement()
	{
		// Returns null instead of throwing when the body wrapper is not an element, for example
		// when its type came back as 0.
		return bodyWrapper instanceof ElementWrapper ? (ElementWrapper) bodyWrapper : null;
	}
	@Override
	public Element getElementById(String elementId)
	{
		throw new RuntimeException("getElementById isn't implemented");
	}
	@Override
	public ProcessingInstruction createProcessingInstruction(String target,String data) throws DOMException
	{
		throw new RuntimeException("createProcessingInstruction isn't implemented");
	}
	@Override
	public Attr createAttribute(String name) throws DOMException
	{
		throw new RuntimeException("createAttribute isn't implemented");
	}
	@Override
	public Attr createAttributeNS(String namespaceURI,String qualifiedName) throws DOMException
	{
		throw new RuntimeException("createAttributeNS isn't implemented");
	}
	@Override
	public Element createElementNS(String namespaceURI,String qualifiedName) throws DOMException
	{
		throw new RuntimeException("createElementNS isn't implemented");
	}
	@Override
	public Node importNode(Node importedNode,boolean deep) throws DOMException
	{
		throw new RuntimeException("importNode isn't implemented");
	}
	@Override
	public NodeList getElementsByTagName(String tagname)
	{
		throw new RuntimeException("getElementsByTagName isn't implemented");
	}
	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI,String localName)
	{
		throw new RuntimeException("getElementsByTagNameNS isn't implemented");
	}
	@Override
	public EntityReference createEntityReference(String name) throws DOMException
	{
		throw new RuntimeException("createEntityReference isn't implemented");
	}
	@Override
	public CDATASection createCDATASection(String data) throws DOMException
	{
		throw new RuntimeException("createCDATASection isn't implemented");
	}
	@Override
	public Comment createComment(String data)
	{
		throw new RuntimeException("createComment isn't implemented");
	}
	@Override
	public Text createTextNode(String data)
	{
		// The wrapper starts with a null accessor and no parent; the cast holds because
		// NodeFactory maps TEXT_NODE to TextWrapper, and setNodeValue then hands the text to that
		// detached wrapper.
		TextWrapper tw = (TextWrapper) NodeFactory.createWrapper(owner,null,Node.TEXT_NODE,this,null);
		tw.setNodeValue(data);
		return tw;
	}
	@Override
	public DocumentFragment createDocumentFragment()
	{
		throw new RuntimeException("createDocumentFragment isn't implemented");
	}
	@Override
	public Element createElement(String tagName) throws DOMException
	{
		// With a null accessor the ElementWrapper constructor's tag lookup runs the expression
		// null.tagName, so the requested name is written into the field afterwards;
		// getCreateString reads this field when it builds the createElement script.
		ElementWrapper ew = (ElementWrapper) NodeFactory.createWrapper(owner,null,Node.ELEMENT_NODE,this,null);
		ew.tagName = tagName;
		return ew;
	}
	@Override
	public Element getDocumentElement()
	{
		// Returns the root wrapper the constructor built, or null when it is not an
		// ElementWrapper; no JavaScript runs here.
		NodeWrapper nw = getRootNode(); 
		return (nw instanceof ElementWrapper) ? (ElementWrapper) nw : null;
	}
	@Override
	public DOMImplementation getImplementation()
	{
		throw new RuntimeException("getImplementation isn't implemented");
	}
	@Override
	public DocumentType getDoctype()
	{
		throw new RuntimeException("getDoctype isn't implemented");
	}
	@Override
	public String getNodeName()
	{
		throw new RuntimeException("getNodeName isn't implemented");
	}
	@Override
	public String getNodeValue() throws DOMException
	{
		throw new RuntimeException("getNodeValue isn't implemented");
	}
	@Override
	public void setNodeValue(String nodeValue) throws DOMException
	{		
		throw new RuntimeException("setNodeValue isn't implemented");
	}
	@Override
	public short getNodeType()
	{
		throw new RuntimeException("getNodeType isn't implemented");
	}
	@Override
	public Node getParentNode()
	{
		// The document is the top of the tree, so it has no parent, and the sibling getters below
		// return null for the same reason.
		return null;
	}
	@Override
	public NodeList getChildNodes()
	{
		throw new RuntimeException("getChildNodes isn't implemented");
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
		return null;
	}
	@Override
	public Node getNextSibling()
	{
		return null;
	}
	@Override
	public NamedNodeMap getAttributes()
	{
		throw new RuntimeException("getAttributes isn't implemented");
	}
	@Override
	public Document getOwnerDocument()
	{
		// As the DOM defines for Document nodes, the owner document is null rather than this
		// object.
		return null;
	}
	@Override
	public Node insertBefore(Node newChild,Node refChild) throws DOMException
	{
		throw new RuntimeException("insertBefore isn't implemented");
	}
	@Override
	public Node replaceChild(Node newChild,Node oldChild) throws DOMException
	{
		throw new RuntimeException("replaceChild isn't implemented");
	}
	@Override
	public Node removeChild(Node oldChild) throws DOMException
	{
		throw new RuntimeException("removeChild isn't implemented");
	}
	@Override
	public Node appendChild(Node newChild) throws DOMException
	{
		throw new RuntimeException("appendChild isn't implemented");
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
	@Override
	public String getInputEncoding()
	{
		throw new RuntimeException("getInputEncoding isn't implemented");
	}
	@Override
	public String getXmlEncoding()
	{
		throw new RuntimeException("getXmlEncoding isn't implemented");
	}
	@Override
	public boolean getXmlStandalone()
	{
		throw new RuntimeException("getXmlStandalone isn't implemented");
	}
	@Override
	public void setXmlStandalone(boolean xmlStandalone) throws DOMException
	{
		throw new RuntimeException("setXmlStandalone isn't implemented");
	}
	@Override
	public String getXmlVersion()
	{
		throw new RuntimeException("getXmlVersion isn't implemented");
	}
	@Override
	public void setXmlVersion(String xmlVersion) throws DOMException
	{
		throw new RuntimeException("setXmlVersion isn't implemented");
	}
	@Override
	public boolean getStrictErrorChecking()
	{
		throw new RuntimeException("getStrictErrorChecking isn't implemented");
	}
	@Override
	public void setStrictErrorChecking(boolean strictErrorChecking)
	{
		throw new RuntimeException("setStrictErrorChecking isn't implemented");
	}
	@Override
	public String getDocumentURI()
	{
		throw new RuntimeException("getDocumentURI isn't implemented");
	}
	@Override
	public void setDocumentURI(String documentURI)
	{
		throw new RuntimeException("setDocumentURI isn't implemented");
	}
	@Override
	public Node adoptNode(Node source) throws DOMException
	{
		throw new RuntimeException("adoptNode isn't implemented");
	}
	@Override
	public DOMConfiguration getDomConfig()
	{
		throw new RuntimeException("getDomConfig isn't implemented");
	}
	@Override
	public void normalizeDocument()
	{
		throw new RuntimeException("normalizeDocument isn't implemented");
	}
	@Override
	public Node renameNode(Node n,String namespaceURI,String qualifiedName) throws DOMException
	{
		throw new RuntimeException("renameNode isn't implemented");
	}
}
