package com.obmevel.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to DOM element attributes, with defaults.
 */
public class XmlHelper
{
	public static void setIntAttribute(Element e, String name, int value)
	{
		e.setAttribute(name, Integer.toString(value));
	}

	/**
	 * def when the attribute is missing or not a number.
	 */
	public static int getIntAttribute(Element e, String name, int def)
	{
		String value = e.getAttribute(name);
		if (value == null || value.trim().length() == 0) return def;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return def;
		}
	}

	public static void setBooleanAttribute(Element e, String name, boolean value)
	{
		e.setAttribute(name, value ? "true" : "false");
	}

	/**
	 * def when the attribute is missing.
	 */
	public static boolean getBooleanAttribute(Element e, String name, boolean def)
	{
		String value = e.getAttribute(name);
		if (value == null || value.trim().length() == 0) return def;
		return "true".equalsIgnoreCase(value.trim());
	}

	public static boolean getBooleanAttribute(Element e, String name)
	{
		return getBooleanAttribute(e, name, false);
	}

	/**
	 * The direct child elements with the given tag.
	 */
	public static NodeList getChildElements(Element e, String tag)
	{
		final List<Node> found = new ArrayList<Node>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) found.add(n);
		}
		return new NodeList()
		{
			public Node item(int index)
			{
				return (index >= 0 && index < found.size()) ? found.get(index) : null;
			}

			public int getLength()
			{
				return found.size();
			}
		};
	}

	/**
	 * The first direct child element with the given tag, or null.
	 */
	public static Element getChild(Element e, String tag)
	{
		NodeList list = getChildElements(e, tag);
		return (list.getLength() > 0) ? (Element) list.item(0) : null;
	}
}
