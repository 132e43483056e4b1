package stub;

import com.solrinix.xml.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

/**
 * Part of the server stand-in: reads a floor layout (XML) into the com.solrinix.xml.Element tree
 * that the WCS client receives. Text and CDATA become "#text" children; comments are dropped.
 */
public final class XmlLayout {
	private XmlLayout() {
	}

	public static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setCoalescing(true);
		return convert(f.newDocumentBuilder().parse(in).getDocumentElement());
	}

	private static Element convert(Node n) {
		Element e = new Element(n.getNodeName());
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			e.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				e.addChild(convert(c));
			} else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
				e.addText(c.getNodeValue());
			}
		}
		return e;
	}
}
