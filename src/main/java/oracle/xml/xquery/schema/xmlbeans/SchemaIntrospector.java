/*
 * Gathers the schema documents needed for an import and compiles them with XMLBeans.
 * importSchemaItems may run several times, and each run adds the found schema items and their
 * transitive dependencies to one insertion-ordered set. compileSchema then compiles the whole set
 * against the parent loader and resolves the resulting type system. Loader failures and compile
 * errors are turned into XQuery static errors.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;

/**
 * Traverses schema declarations, loading dependencies and compiling them.
 */
public final class SchemaIntrospector {

  private final SchemaTypeLoader m_parentTypeLoader;
  private final SchemaItemLoader m_schemaItemLoader;
  /**
   * The insertion order fixes the order of the schemas passed to compileXsd, and the set drops an
   * item that arrives twice.
   */
  private final LinkedHashSet<SchemaItem> m_schemaItems;

  public SchemaIntrospector(Context context,
      SchemaTypeLoader parentTypeLoader) {
    m_parentTypeLoader = parentTypeLoader;
    m_schemaItemLoader = new SchemaItemLoader(context);
    m_schemaItems = new LinkedHashSet<SchemaItem>();
  }

  /**
   * Loads the schema items with given target namespace and/or schema location
   * into the store, along with their transitive dependencies.
   *
   * If no schema item can be found, a SCHEMA_NOT_FOUND static error is thrown.
   */
  public void importSchemaItems(String namespace, String location)
      throws XQueryException {

    // A missing location stays null, so the loader searches by namespace alone.
    AnyURI locationURI = location != null ? new AnyURI(location) : null;
    List schemaItems;

    try {
      schemaItems = m_schemaItemLoader.loadSchemaItems(namespace, locationURI);
    } catch (SchemaItemLoader.SchemaResolutionFailure e) {
      throw e.asXQueryException();
    }

    if (schemaItems.isEmpty()) {
      throw XQueryStaticException.SCHEMA_NOT_FOUND.create(
          new XQueryEntityLocator(namespace, location), "");
    }

    for (Iterator it = schemaItems.iterator(); it.hasNext(); ) {
      SchemaItem schemaItem = (SchemaItem) it.next();
      // add returns false for an item that is already present, so its dependencies are not walked
      // a second time.
      if (m_schemaItems.add(schemaItem)) {
        schemaItem.getDependenciesTransitive(m_schemaItems);
      }
    }
  }

  public SchemaTypeSystem compileSchema()
      throws XQueryException {

    try {
      // No compile options are passed. The parent loader supplies the definitions that the
      // collected schemas refer to but do not contain.
      SchemaTypeSystem schemaTypeSystem = XmlBeans.compileXsd(
        SchemaItem.getNativeItems(m_schemaItems), m_parentTypeLoader, null);
      // Names are resolved before the type system is returned, so callers never receive a system
      // that is not yet resolved.
      schemaTypeSystem.resolve();
      return schemaTypeSystem;
    } catch (XmlException e) {
      XmlError xmlError = e.getError();
      // When XMLBeans attaches no XmlError, the empty string stands in as the location in the
      // error arguments.
      Object location = xmlError != null ?
          XMLBeansUtil.getSourceLocation(xmlError) : "";
      throw XQueryStaticException.BAD_SCHEMAS.create(e, new Object[]{location, e});
    }
  }

  public SchemaTypeLoader getParentTypeLoader() {
    return m_parentTypeLoader;
  }
}
