/*
 * Static helpers for DOM XML: creating an empty document, parsing one from a file path, writing
 * one to a file as indented XML and reading the text of a tag. Each call builds a new factory, so
 * the methods share no state.
 */
package dyndns.tools;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XML {
	public static Document createXmlDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}
	
	public static Document loadFromFile(String path) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
	}
	
	public static void saveToFile(Document doc, String path) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(new File(path)));
	}
	
	// The text of the first element with that tag; null where it is missing or empty.
	public static String getTextValue(Element e, String tag) {
		// getElementsByTagName searches all descendants, not only direct children, in document
		// order, so a nested element with the same tag can be the one read.
		NodeList nl = e.getElementsByTagName(tag);
		if(nl.getLength()==0 || nl.item(0).getTextContent().isEmpty())
			return null;
		return nl.item(0).getTextContent();
	}
}
