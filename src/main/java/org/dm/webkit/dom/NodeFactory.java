/*
 * Chooses the wrapper class for a node type: elements get ElementWrapper, text nodes TextWrapper,
 * and every other type, including the 0 used when a type lookup fails, a generic NodeWrapper.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;
import org.w3c.dom.Node;

/**
 * Creates the node wrappers on runtime
 *
 */
public class NodeFactory
{
	public static NodeWrapper createWrapper(DMWebKitView owner,String nodeAccessor,
			short nodeType,DOMDocument ownerDocument,Node parentNode)
	{
		switch (nodeType)
				{
				case Node.ELEMENT_NODE:
					return new ElementWrapper(owner,nodeAccessor,ownerDocument,parentNode);
				case Node.TEXT_NODE:
					return new TextWrapper(owner,nodeAccessor,ownerDocument,parentNode);
				default:
					return new NodeWrapper(owner,nodeAccessor,nodeType,ownerDocument,parentNode);
				}
	}
}
