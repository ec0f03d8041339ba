package com.ap3.jpos.checkhealth;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the device health check, which needs a device. It tells whether ./jpos.xml holds
 * the logical name, with the entry's deviceBus, and exits with 1 when it doesn't.
 */
public class CheckHealth {
	public static void main(String[] args) throws Exception {
		String category = args[0];
		String logicalName = args[1];
		String bus = null;
		File file = new File("jpos.xml");
		if (file.exists()) {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document document = builder.parse(file);
			NodeList entries = document.getElementsByTagName("JposEntry");
			for (int i = 0; i < entries.getLength() && bus == null; i++) {
				Element entry = (Element) entries.item(i);
				if (!entry.getAttribute("logicalName").equals(logicalName))
					continue;
				bus = "";
				NodeList props = entry.getElementsByTagName("prop");
				for (int j = 0; j < props.getLength(); j++) {
					Element prop = (Element) props.item(j);
					if (prop.getAttribute("name").equals("deviceBus"))
						bus = prop.getAttribute("value");
				}
			}
		}
		if (bus == null) {
			System.out.println("CheckHealth " + category + " " + logicalName + ": not in jpos.xml");
			System.exit(1);
		}
		System.out.println("CheckHealth " + category + " " + logicalName + ": in jpos.xml, deviceBus " + bus);
	}
}
