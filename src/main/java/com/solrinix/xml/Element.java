package com.solrinix.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small XML element tree that keeps its children in document order. Text is held by pseudo
 * children named "#text" whose value is the text.
 */
public class Element implements Serializable {
	private static final String TEXT = "#text";
	private final String tagName;
	private final String value;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Element> children = new ArrayList<Element>();

	public Element(String tagName) {
		this(tagName, null);
	}

	private Element(String tagName, String value) {
		this.tagName = tagName;
		this.value = value;
	}

	public String getTagName() {
		return tagName;
	}

	/** The text of a "#text" child; for an element, the text of its first "#text" child. */
	public String getTagValue() {
		if (value != null) {
			return value;
		}
		Element t = getChild(TEXT);
		return t == null ? null : t.value;
	}

	public String getAttributeValue(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void addChild(Element e) {
		children.add(e);
	}

	/** Appends a "#text" child holding text. */
	public void addText(String text) {
		children.add(new Element(TEXT, text));
	}

	/** The first child with this tag, or null. */
	public Element getChild(String tag) {
		for (Element e : children) {
			if (e.tagName.equals(tag)) {
				return e;
			}
		}
		return null;
	}

	/** All children in order, without the text children that hold only whitespace. */
	public Iterator<Element> getChildren() {
		List<Element> ret = new ArrayList<Element>(children.size());
		for (Element e : children) {
			if (e.value == null || e.value.trim().length() > 0) {
				ret.add(e);
			}
		}
		return ret.iterator();
	}

	/** The children with this tag, in order; empty when there is none. */
	public Iterator<Element> getChildren(String tag) {
		List<Element> ret = new ArrayList<Element>();
		storeChildren(tag, ret);
		return ret.iterator();
	}

	public int getChildrenCount(String tag) {
		int n = 0;
		for (Element e : children) {
			if (e.tagName.equals(tag)) {
				n++;
			}
		}
		return n;
	}

	/** Appends the children with this tag to store, in order. */
	public void storeChildren(String tag, List<? super Element> store) {
		for (Element e : children) {
			if (e.tagName.equals(tag)) {
				store.add(e);
			}
		}
	}
}
