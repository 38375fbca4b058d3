/*
 * Adapts a LibraryModuleLoader to the OXQEntityLoader interface, dispatching each call on the
 * entity kind. Schema requests go to the loader's schema loader, and module requests go to the
 * module loader itself. Namespace and location URIs pass through OXQCUtils validation before use.
 * Any other kind raises XQException XQJ-0789 carrying the kind's string form.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLoader;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.operators.LibraryModuleLoader;

public class OXQCEntityLoader
  implements OXQEntityLoader
{
  private final LibraryModuleLoader m_moduleLoader;

  public OXQCEntityLoader(final LibraryModuleLoader moduleLoader) 
  {
    // Checked only when assertions are enabled; otherwise a null loader fails on first use.
    assert(moduleLoader != null);
    m_moduleLoader = moduleLoader;
  }

  public void load(OXQEntityKind entityKind, String namespaceURI,
      String... locationURIs) throws XQException 
  {
    switch (entityKind) 
    {
      case SCHEMA:
        // The schema is loaded from a single ImportDeclaration built from the validated namespace
        // and locations, with null as its third argument.
        m_moduleLoader.getSchemaLoader().loadSchema(
            Collections.singletonList(new ImportDeclaration(
                OXQCUtils.validateNamespaceURI(namespaceURI),
                OXQCUtils.validateLocationURIs(Arrays.asList(locationURIs), false), null)));
        break;
      case MODULE:
        m_moduleLoader.loadModules(OXQCUtils.validateNamespaceURI(namespaceURI),
            OXQCUtils.validateLocationURIs(Arrays.asList(locationURIs), false));
        break;
      default:
        throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(entityKind));
    }
  }

  public void unload(OXQEntityKind entityKind, String namespaceURI)
    throws XQException 
  {
    switch (entityKind)
    {
      case SCHEMA:
        final String schemaURI = OXQCUtils.validateNamespaceURI(namespaceURI);
        m_moduleLoader.getSchemaLoader().removeSchema(schemaURI);
        // The same validated URI is used for both steps, so modules that depend on the removed
        // schema are dropped together with it.
        m_moduleLoader.removeModulesDependingOnSchema(schemaURI);
        break;
      case MODULE:
        final String moduleURI = OXQCUtils.validateNamespaceURI(namespaceURI);
        m_moduleLoader.removeModules(moduleURI);
        break;
      default:
        throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(entityKind));
    }
  }

  public Set<String> list(final OXQEntityKind entityKind)
    throws XQException 
  {
    switch (entityKind)
    {
      case SCHEMA:
        return m_moduleLoader.getSchemaLoader().listSchemaNamespaces();
      case MODULE:
        return m_moduleLoader.listModuleNamespaces();
    }
    // Reached for any kind that is neither SCHEMA nor MODULE; a null kind throws
    // NullPointerException at the switch instead.
    throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(entityKind));
  }

  public LibraryModuleLoader getModuleLoader() { return m_moduleLoader; }
}
