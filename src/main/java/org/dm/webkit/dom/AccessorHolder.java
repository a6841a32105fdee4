package org.dm.webkit.dom;

/**
 * Base for wrappers that address a page object through a JavaScript expression string that the
 * owning view evaluates.
 */
abstract class AccessorHolder
{
	String nodeAccessor;
	String getNodeAccessor()
	{
		return nodeAccessor;
	}
	/**
	 * You should probably never use this method unless you know what you do.
	 * @param nodeAccessor an accessor to the underlying DOM node
	 */
	public void setNodeAccessor(String nodeAccessor)
	{
		this.nodeAccessor = nodeAccessor;
	}
}
