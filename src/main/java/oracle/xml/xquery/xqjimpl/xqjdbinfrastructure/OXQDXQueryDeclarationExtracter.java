/*
 * Parses an XQueryX document with a namespace-aware DOM parser and walks the direct children of
 * the prolog found under the root's mainModule child. Each child in the XQueryX namespace has its
 * local name recorded as a declaration kind. External variable declarations also add their lexical
 * name, namespace declarations add a prefix-to-URI entry, and default namespace declarations add
 * their category. All work happens in the constructor, and the accessors only read the collections
 * it filled; a document with no mainModule or prolog leaves them all empty.
 */
package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xquery.XQException;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the prolog of a main module from its XQueryX form: the external variables it declares (as
 * lexical names), the namespace prefixes it declares, and which other declarations it has.
 */
public class OXQDXQueryDeclarationExtracter
{
    /**
     * Elements must be in this namespace to be matched; elements of other namespaces are skipped,
     * not rejected.
     */
    private static final String XQX = "http://www.w3.org/2005/XQueryX";

    private final List<String> m_externalVariables = new ArrayList<String>();
    /**
     * A repeated prefix keeps the URI of its last declaration.
     */
    private final Map<String, String> m_namespaces = new HashMap<String, String>();
    private final Set<String> m_declarations = new HashSet<String>();
    private final Set<String> m_defaultNamespaces = new HashSet<String>();

    public OXQDXQueryDeclarationExtracter(String xqueryx) throws XQException
    {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xqueryx)));
        } catch (Exception e) {
            // Any parser or configuration failure is rethrown as an XQException that keeps the
            // original exception as its cause.
            XQException xe = new XQException(e.getMessage());
            xe.initCause(e);
            throw xe;
        }
        // child accepts a null parent, so a missing mainModule gives a null prolog here rather
        // than an exception.
        Element prolog = child(child(doc.getDocumentElement(), "mainModule"), "prolog");
        if (prolog == null)
            return;
        for (Node n = prolog.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !XQX.equals(n.getNamespaceURI()))
                continue;
            Element decl = (Element) n;
            String kind = decl.getLocalName();
            m_declarations.add(kind);
            // Only a varDecl with an external child adds a variable; any other varDecl records
            // just its kind.
            if (kind.equals("varDecl") && child(decl, "external") != null) {
                Element name = child(decl, "varName");
                // The prefix is read first as an XQueryX-qualified attribute and then unqualified,
                // because an absent attribute gives the empty string.
                String prefix = name.getAttributeNS(XQX, "prefix");
                if (prefix.length() == 0)
                    prefix = name.getAttribute("prefix");
                String local = name.getTextContent().trim();
                // For example, prefix p and text x give p:x, while no prefix gives just x.
                m_externalVariables.add(prefix.length() == 0 ? local : prefix + ":" + local);
            } else if (kind.equals("namespaceDecl")) {
                // A missing prefix or uri child is stored as the empty string.
                m_namespaces.put(text(decl, "prefix"), text(decl, "uri"));
            } else if (kind.equals("defaultNamespaceDecl")) {
                m_defaultNamespaces.add(text(decl, "defaultNamespaceCategory"));
            }
        }
    }

    /**
     * Returns the first direct element child in the XQueryX namespace with this local name, or
     * null; deeper descendants are not searched.
     */
    private static Element child(Element parent, String localName)
    {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && XQX.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    private static String text(Element parent, String localName)
    {
        Element e = child(parent, localName);
        // Trimming keeps whitespace around the value in the XML out of names and URIs.
        return e == null ? "" : e.getTextContent().trim();
    }

    /** the declared external variables, as prefix:local or local */
    public List<String> getExternalVariables()
    {
        // The list is returned as the field itself, in prolog order, so a caller's changes show in
        // later calls.
        return m_externalVariables;
    }

    /** the namespace declarations, prefix to namespace */
    public Map<String, String> getNamespaces()
    {
        return m_namespaces;
    }

    /** whether the prolog has a declaration of that XQueryX element name, e.g. "baseUriDecl" */
    public boolean declares(String xqueryxDeclaration)
    {
        return m_declarations.contains(xqueryxDeclaration);
    }

    /** whether the prolog declares the default "element" or "function" namespace */
    public boolean declaresDefaultNamespace(String category)
    {
        return m_defaultNamespaces.contains(category);
    }
}
