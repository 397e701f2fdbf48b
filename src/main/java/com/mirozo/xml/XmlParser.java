/*
 * Loads an XML file into a DOM and reads values by slash-separated element paths, whose first name
 * must match the root element. init must succeed before the lookup methods are called, and
 * release() drops the document. At each step of a path, only the first child element with that
 * name is followed.
 */
package com.mirozo.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML配置文件解析，路径写作"根元素/子元素/..."。
 */
public class XmlParser {
    private Document doc;

    /**
     * @return int 0 成功；1 文件不存在或无法解析
     */
    public int init(String file) {
        File f = new File(file);
        if (!f.exists()) {
            return 1;
        }
        try {
            // A parse failure leaves any previously loaded document in place.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        } catch (Exception ex) {
            return 1;
        }
        return 0;
    }

    private Element getElement(String path) {
        String[] names = path.split("/");
        Element e = doc.getDocumentElement();
        // For example, path sms/db/url needs root sms, then follows the first db child and that
        // element's first url child; a missing step gives null.
        if (!e.getNodeName().equals(names[0])) {
            return null;
        }
        for (int i = 1; i < names.length && e != null; i++) {
            ArrayList children = getChildren(e, names[i]);
            e = children.isEmpty() ? null : (Element) children.get(0);
        }
        return e;
    }

    private ArrayList getChildren(Element parent, String name) {
        ArrayList children = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Only direct child elements count; text, comments and deeper descendants are skipped.
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                children.add(n);
            }
        }
        return children;
    }

    /**
     * 返回路径上第一个元素的文本，不存在时返回null。
     */
    public String getNodeValue(String path) {
        Element e = getElement(path);
        // Returns the text of all descendants, trimmed at both ends.
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * 返回path下每个childName元素的指定属性表(HashMap)。
     */
    public ArrayList getAttributesValueList(String path, String childName, List attrNames) {
        ArrayList list = new ArrayList();
        Element e = getElement(path);
        if (e == null) {
            return list;
        }
        ArrayList children = getChildren(e, childName);
        for (int i = 0; i < children.size(); i++) {
            HashMap map = new HashMap();
            for (int j = 0; j < attrNames.size(); j++) {
                String name = (String) attrNames.get(j);
                // A missing attribute comes back from getAttribute as an empty string, not null.
                map.put(name, ((Element) children.get(i)).getAttribute(name));
            }
            list.add(map);
        }
        return list;
    }

    public void release() {
        doc = null;
    }
}
