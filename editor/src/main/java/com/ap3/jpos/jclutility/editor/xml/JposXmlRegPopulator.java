/*
 * Converts between jpos.xml and JposEntry objects. load walks each JposEntry element's child
 * elements: prop elements become typed properties through toValue, and creation, vendor, jpos and
 * product elements fill the properties named in STANDARD_PROPERTIES. save rebuilds the document
 * from scratch. It writes the logical name and standard properties as attributes, and everything
 * isStandard rejects as prop elements whose type lets load restore the value.
 */
package com.ap3.jpos.jclutility.editor.xml;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes jpos.xml in the layout of the JavaPOS config loader: one JposEntry element per
 * entry, the standard properties as attributes of its creation, vendor, jpos and product
 * elements, and every other property as a prop element.
 */
public class JposXmlRegPopulator {
	/** Element, attribute and the property it holds. */
	private static final String[][] STANDARD_PROPERTIES = {
			{ "creation", "factoryClass", "serviceInstanceFactoryClass" },
			{ "creation", "serviceClass", "serviceClass" },
			{ "vendor", "name", "vendorName" },
			{ "vendor", "url", "vendorURL" },
			{ "jpos", "category", "deviceCategory" },
			{ "jpos", "version", "jposVersion" },
			{ "product", "description", "productDescription" },
			{ "product", "name", "productName" },
			{ "product", "url", "productURL" } };

	/**
	 * These are written as attributes, so save must not repeat them as prop elements.
	 */
	private static boolean isStandard(String property) {
		for (String[] standard : STANDARD_PROPERTIES)
			if (standard[2].equals(property))
				return true;
		return property.equals("logicalName");
	}

	public Vector<JposEntry> load(String fileName) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// The DTD is named by the DOCTYPE but not fetched.
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Document document = builder.parse(new File(fileName));
		Vector<JposEntry> entries = new Vector<JposEntry>();
		NodeList entryElements = document.getElementsByTagName("JposEntry");
		for (int i = 0; i < entryElements.getLength(); i++) {
			Element entryElement = (Element) entryElements.item(i);
			// The constructor stores logicalName first, so it leads the entry's property order.
			JposEntry entry = new JposEntry(entryElement.getAttribute("logicalName"), this);
			for (Node node = entryElement.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (!(node instanceof Element))
					continue;
				Element element = (Element) node;
				if (element.getTagName().equals("prop")) {
					entry.addProperty(element.getAttribute("name"),
							toValue(element.getAttribute("type"), element.getAttribute("value")));
				}
				// This runs for every child element. A vendor element, say, sets vendorName and
				// vendorURL; a missing attribute gives "", and a repeated element overwrites the
				// earlier values.
				for (String[] standard : STANDARD_PROPERTIES)
					if (standard[0].equals(element.getTagName()))
						entry.addProperty(standard[2], element.getAttribute(standard[1]));
			}
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * A prop of type Boolean, Integer or another java.lang type with valueOf(String) gets a value
	 * of that type, so that it is written back with the same type; any other value stays text.
	 */
	private static Object toValue(String type, String value) {
		// Example: type "Integer" with "127" gives Integer 127, while "Integer" with "x" throws,
		// is caught and stays the text "x". "String" also stays text, since String has no
		// valueOf(String); a missing type attribute looks up "java.lang." and fails the same way.
		try {
			return Class.forName("java.lang." + type).getMethod("valueOf", String.class).invoke(null, value);
		} catch (Exception e) {
			return value;
		}
	}

	public void save(List<JposEntry> entries, String fileName) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.setXmlStandalone(true);
		Element root = document.createElement("JposEntries");
		document.appendChild(root);
		for (JposEntry entry : entries) {
			Element entryElement = document.createElement("JposEntry");
			entryElement.setAttribute("logicalName", entry.getLogicalDeviceName());
			root.appendChild(entryElement);
			for (String[] standard : STANDARD_PROPERTIES) {
				// The lookup reuses the element made for an earlier row with the same tag, so both
				// creation rows share one element. appendChild then moves it to the end, which
				// keeps creation, vendor, jpos and product in order only while the rows stay
				// grouped by element.
				NodeList found = entryElement.getElementsByTagName(standard[0]);
				Element element = found.getLength() > 0 ? (Element) found.item(0) : document.createElement(standard[0]);
				// A property the entry lacks is written as an empty attribute.
				element.setAttribute(standard[1], entry.getPropertyValue(standard[2]));
				entryElement.appendChild(element);
			}
			for (Map.Entry<String, Object> property : entry.getProperties().entrySet()) {
				if (isStandard(property.getKey()))
					continue;
				Object value = property.getValue();
				Element prop = document.createElement("prop");
				prop.setAttribute("name", property.getKey());
				// Boolean and Number values keep their class's simple name, e.g. Integer, so that
				// load restores them; everything else is written as String.
				prop.setAttribute("type", value instanceof Boolean || value instanceof Number
						? value.getClass().getSimpleName() : "String");
				prop.setAttribute("value", String.valueOf(value));
				entryElement.appendChild(prop);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JavaPOS//DTD//EN");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "jpos/res/jcl.dtd");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Two spaces per level. The key is namespace-qualified, so a transformer that doesn't know
		// it does not make setOutputProperty throw.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
	}
}
