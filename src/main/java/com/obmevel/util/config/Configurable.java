package com.obmevel.util.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named component saved into its own settings element.
 */
public interface Configurable
{
	String getName();

	void writeConfig(Document doc, Element e);

	void readConfig(Document doc, Element e);
}
