/*
 * Builds request XML by appending strings, escaping only values. Parses responses with the JDK DOM
 * parser. Each matching element's attributes and child-element text are copied by name into fields
 * of a new object through reflection.
 */
package com.pridalia.imobpay.net;

import com.pridalia.imobpay.bean.Param;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 请求报文的生成与应答报文的解析.
 * 请求: &lt;PridaLia 属性...&gt;&lt;参数名&gt;值&lt;/参数名&gt;...&lt;/PridaLia&gt;
 * 应答: 同样的 PridaLia 元素, 其属性和子元素按名称填入结果对象的字段.
 */
public class XmlParse {

	public static final String ROOT = "PridaLia";

	/** 生成请求报文, 属性列表写成根元素的属性, 参数列表写成子元素 */
	public static String creatRequest(ArrayList<Param> attributes, ArrayList<Param> parameters) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + ROOT);
		// This tracks attribute names already written, so each name appears once. The list is
		// checked by linear search.
		List<String> names = new ArrayList<String>();
		for (Param p : attributes) {
			// 同名属性在 XML 中只能出现一次, 保留第一个
			if (names.contains(p.getName())) {
				continue;
			}
			names.add(p.getName());
			// Names are written unescaped, so every Param name must already be a valid XML name.
			sb.append(' ').append(p.getName()).append("=\"").append(escape(p.getValue())).append('"');
		}
		sb.append('>');
		for (Param p : parameters) {
			// Parameters are not deduplicated, so repeated names become repeated child elements.
			sb.append('<').append(p.getName()).append('>').append(escape(p.getValue()))
					.append("</").append(p.getName()).append('>');
		}
		return sb.append("</").append(ROOT).append('>').toString();
	}

	/** 带图片的请求: 图片已是十六进制文本, 报文形式与普通请求相同 */
	public static String creatRequestWithPic(ArrayList<Param> attributes, ArrayList<Param> parameters) {
		return creatRequest(attributes, parameters);
	}

	/** 把报文中每个名为 tag 的元素解析成一个 cls 对象 */
	public static List<Object> getXmlList(String xml, Class<?> cls, String tag) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// The search covers the whole document in order, including nested elements. Passing ROOT
		// yields one object for the root element.
		NodeList nodes = doc.getElementsByTagName(tag);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// cls must have an accessible no-argument constructor for newInstance to work.
			Object obj = cls.newInstance();
			NamedNodeMap attrs = element.getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				// Attributes are applied before child elements, so a child with the same name
				// overwrites the attribute's value.
				setField(obj, attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
			}
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					// getTextContent joins the text of all descendants, so a nested element
					// arrives flattened into one string.
					setField(obj, child.getNodeName(), child.getTextContent());
				}
			}
			list.add(obj);
		}
		return list;
	}

	private static void setField(Object obj, String name, String value) throws Exception {
		Field field;
		try {
			// getDeclaredField looks only at the class itself, not its superclasses, and matches
			// names exactly, including case.
			field = obj.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return; // 结果类不关心的项
		}
		field.setAccessible(true);
		if (field.getType() == int.class) {
			// An empty value gives 0. Otherwise the value is trimmed and parsed, so " 1 " gives 1,
			// and non-numeric text throws out of getXmlList.
			field.setInt(obj, value.length() == 0 ? 0 : Integer.parseInt(value.trim()));
		} else {
			// Fields of any other type receive the raw string.
			field.set(obj, value);
		}
	}

	/**
	 * A null value is written as an empty attribute or element.
	 */
	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		// The & is replaced first so that entities added later are not escaped twice: "<" becomes
		// "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
