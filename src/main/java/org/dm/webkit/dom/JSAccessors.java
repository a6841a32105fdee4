/*
 * Builds JavaScript expression strings from an accessor and a property or method name, and in the
 * helpers that take a view, evaluates them with runJS and parses the text answer. String values
 * are always escaped and double-quoted, so they reach the page as string literals; numeric answers
 * that fail to parse become 0 or a given default.
 */
package org.dm.webkit.dom;

import org.dm.webkit.DMWebKitView;

/**
 * Helpers that build JavaScript accessor strings and evaluate them in the view.
 */
public class JSAccessors
{
	public static String getProperty(DMWebKitView owner,String objectAccessor,String property)
	{
		return owner.runJS(getObjectPropertyAccessor(objectAccessor, property));
	}
	public static void setProperty(DMWebKitView owner,String objectAccessor,String property,String propertyValue)
	{
		// For accessor e, property title and value a"b this runs e.title="a\"b".
		String jsString = getObjectPropertyAccessor(objectAccessor, property)+"=\""+escapeJS(propertyValue)+"\"";
		owner.runJS(jsString);
	}
	public static String getObjectArrayAccessor(String objectAccessor,String arrayName,int index)
	{
		// For accessor d, array links and index 2 this gives d.links[2].
		return objectAccessor+"."+arrayName+"["+index+"]";	
	}
	public static String getObjectPropertyAccessor(String objectAccessor,String property)
	{
		return objectAccessor+"."+property;
	}
	public static String getObjectMethodAccessor(String objectAccessor,String property)
	{
		return objectAccessor+"."+property+"()";
	}
	public static String callMethod(DMWebKitView owner,String objectAccessor,String methodName,String[] args)
	{
		StringBuffer sb = new StringBuffer(objectAccessor+"."+methodName+"(");
		if (args != null && args.length > 0)
		{
			for (int i=0;i<args.length;i++)
			{
				if (i>0)
				{
					sb.append(",");
				}
				// Arguments are comma-separated inside the parentheses; a null or empty array
				// gives a call with no arguments, such as e.m().
				sb.append("\""+escapeJS(args[i])+"\"");
			}
		}
		sb.append(")");
		return owner.runJS(sb.toString());
	}
	public static int getArrayLength(DMWebKitView owner,String arrayAccessor)
	{
		int retValue = 0;
		String lengthStr = getProperty(owner,arrayAccessor,"length");
		try
		{
			retValue = Integer.parseInt(lengthStr);
		}
		catch (Throwable e)
		{
			// Any parse failure, including null text, reports length 0.
			retValue = 0;
		}
		return retValue;
	}
	public static short getNodeType(DMWebKitView owner,String nodeAccessor)
	{
		short nodeType=0;
		String nodeTypeStr = getProperty(owner,nodeAccessor,"nodeType");
		try
		{
			nodeType = Short.parseShort(nodeTypeStr);
		}
		catch (Throwable e)
		{
			//fall back to an unknown node type instead of raising an exception
			nodeType = 0;
		}
		return nodeType;
	}
	public static int getIntFromString(String str)
	{
		return getIntFromString(str,0);
	}
	static String escapeJS(String s)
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
	/**
	 * Null or non-numeric text such as "12px" returns defaultValue.
	 */
	public static int getIntFromString(String str,int defaultValue)
	{
		int retValue = defaultValue;
		try
		{
			retValue = Integer.parseInt(str);
		}
		catch (Throwable e)
		{
			retValue = defaultValue;
		}
		return retValue;
	}
}
