/*
 * Turns an XML string into a DOM Document. The response variant reads the body as text and parses
 * it through the same method. Any failure is printed and returns null.
 */
package com.velvobex.http.response;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses the web service's XML answers. Each returns null when the answer is not XML.
 */
public class CustomDocumentBuilder {

	public static Document getDocumet(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try {
				// A parser that doesn't know this feature throws here and is then used without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			return db.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Document getDocument(HttpResponse response) {
		try {
			// "UTF-8" is the charset EntityUtils falls back to when the response declares none.
			return getDocumet(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
