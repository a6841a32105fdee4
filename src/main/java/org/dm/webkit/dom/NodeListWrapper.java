package org.dm.webkit.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * List of node wrappers. A node reads its children again into the same list, so a caller that
 * holds the list sees the change.
 */
public class NodeListWrapper implements NodeList
{
	/**
	 * Package-visible so that NodeWrapper.readChildren can swap the array in place, and a list
	 * already given out then shows the node's new children.
	 */
	NodeWrapper[] nodes;
	public NodeListWrapper(NodeWrapper[] nodes)
	{
		this.nodes = nodes;
	}
	/**
	 * Returns null for an index outside 0..length-1.
	 */
	@Override
	public Node item(int index)
	{
		return index >= 0 && index < nodes.length ? nodes[index] : null;
	}
	@Override
	public int getLength()
	{
		return nodes.length;
	}
}
