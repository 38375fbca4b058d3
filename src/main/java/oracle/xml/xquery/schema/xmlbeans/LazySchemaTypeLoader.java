/*
 * Acts as an XMLBeans SchemaTypeLoader that answers only three lookups: schema types, global
 * elements and global attributes. Each of these lookups asks the schema manager which native
 * loader holds that name and forwards the call to it. When the manager has no loader, the result
 * is null. Nothing is cached, so a schema registered with the manager later is found on the next
 * call. Every other interface method throws UnsupportedOperationException, so this loader is fit
 * only for callers that use those three lookups.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.schema.XQuerySchemaManager;

import org.apache.xmlbeans.SchemaAttributeGroup;
import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaIdentityConstraint;
import org.apache.xmlbeans.SchemaModelGroup;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlSaxHandler;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Node;

/**
 * XMLBeans schema-type loader that looks up the delegate loader for each name lazily.
 */
public final class LazySchemaTypeLoader implements SchemaTypeLoader {

  /**
   * This is the only state the loader keeps. It decides, name by name, which underlying loader
   * answers.
   */
  private final XQuerySchemaManager m_schemaManager;

  public LazySchemaTypeLoader(XQuerySchemaManager schemaManager) {
    m_schemaManager = schemaManager;
  }

  /**
   * Each lookup asks the schema manager for the loader of that name, so names from schemas loaded
   * separately are all found.
   */
  public SchemaType findType(QName name) {
    SchemaTypeLoader delegate = m_schemaManager.findNativeTypeLoader(name);
    return delegate != null ? delegate.findType(name) : null;
  }

  public SchemaGlobalElement findElement(QName name) {
    // The manager is asked with the element-specific lookup. A name that is known as a type but
    // not as an element therefore still yields null.
    SchemaTypeLoader delegate = m_schemaManager.findNativeElementLoader(name);
    return delegate != null ? delegate.findElement(name) : null;
  }

  public SchemaGlobalAttribute findAttribute(QName name) {
    // The attribute lookup follows the same pattern, using the manager's attribute-specific loader
    // search.
    SchemaTypeLoader delegate = m_schemaManager.findNativeAttributeLoader(name);
    return delegate != null ? delegate.findAttribute(name) : null;
  }


  public SchemaType.Ref findTypeRef(QName name) {
    // Ref lookups are not forwarded. A caller needing a Ref gets an unchecked exception rather
    // than null, so an unsupported call cannot be mistaken for a name that was not found.
    throw new UnsupportedOperationException();
  }

  /**
   * Document types are not resolved here, even though findElement can succeed for the same element
   * name.
   */
  public SchemaType findDocumentType(QName documentElementName) {
    throw new UnsupportedOperationException();
  }

  public SchemaType.Ref findDocumentTypeRef(QName documentElementName) {
    throw new UnsupportedOperationException();
  }

  public SchemaGlobalElement.Ref findElementRef(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaGlobalAttribute.Ref findAttributeRef(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaType findAttributeType(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaType.Ref findAttributeTypeRef(QName name) {
    throw new UnsupportedOperationException();
  }

  /**
   * Model groups, attribute groups and identity constraints are not delegated, because the manager
   * offers loader lookups only for types, elements and attributes.
   */
  public SchemaModelGroup findModelGroup(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaModelGroup.Ref findModelGroupRef(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaAttributeGroup findAttributeGroup(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaAttributeGroup.Ref findAttributeGroupRef(QName name) {
    throw new UnsupportedOperationException();
  }

  public SchemaIdentityConstraint.Ref findIdentityConstraintRef(QName name) {
    throw new UnsupportedOperationException();
  }

  /**
   * Namespace queries throw rather than answer false, since no single delegate can speak for all
   * loaded schemas.
   */
  public boolean isNamespaceDefined(String namespaceURI) {
    throw new UnsupportedOperationException();
  }

  /**
   * Lookups by signature, class name or resource name are also unavailable through this loader.
   */
  public SchemaType typeForSignature(String signature) {
    throw new UnsupportedOperationException();
  }

  public SchemaType typeForClassname(String javaClassName) {
    throw new UnsupportedOperationException();
  }

  public InputStream getSourceAsStream(String nameUnderLoader) {
    throw new UnsupportedOperationException();
  }

  /**
   * Compiling path and query expressions is not provided. The declared XmlException is never
   * thrown; the unchecked exception is thrown instead.
   */
  public String compilePath(String pathExpr, XmlOptions options)
      throws XmlException {
    throw new UnsupportedOperationException();
  }

  public String compileQuery(String queryExpr, XmlOptions options)
      throws XmlException {
    throw new UnsupportedOperationException();
  }

  /**
   * None of the instance creation or parsing entry points can be used through this loader. Each of
   * them throws before touching its arguments.
   */
  public XmlObject newInstance(SchemaType sType, XmlOptions options) {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(String xmlText, SchemaType sType, XmlOptions options)
      throws XmlException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(File file, SchemaType sType, XmlOptions options)
      throws XmlException, IOException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(URL url, SchemaType sType, XmlOptions options)
      throws XmlException, IOException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(InputStream jiois, SchemaType sType,
      XmlOptions options) throws XmlException, IOException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(XMLStreamReader xsr, SchemaType sType,
      XmlOptions options) throws XmlException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(Reader jior, SchemaType sType, XmlOptions options)
      throws XmlException, IOException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(Node node, SchemaType sType, XmlOptions options)
      throws XmlException {
    throw new UnsupportedOperationException();
  }

  public XmlObject parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis,
      SchemaType sType, XmlOptions options) throws XmlException,
      org.apache.xmlbeans.xml.stream.XMLStreamException {
    throw new UnsupportedOperationException();
  }

  /**
   * SAX and DOM factories are likewise unavailable.
   */
  public XmlSaxHandler newXmlSaxHandler(SchemaType sType, XmlOptions options) {
    throw new UnsupportedOperationException();
  }

  public DOMImplementation newDomImplementation(XmlOptions options) {
    throw new UnsupportedOperationException();
  }

  /**
   * Validating streams cannot be created here either, so validation has to use another loader.
   */
  public org.apache.xmlbeans.xml.stream.XMLInputStream
  newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis,
                              SchemaType sType, XmlOptions options)
      throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
    throw new UnsupportedOperationException();
  }
}
