package com.obmevel.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An object saved into, and loaded from, its own settings element.
 */
public interface XmlConfigurable
{
	/**
	 * The tag of the element, e.g. "Protocol" or "Network".
	 */
	String getTypeName();

	void saveConfig(Document doc, Element e);

	void loadConfig(Document doc, Element e);
}
