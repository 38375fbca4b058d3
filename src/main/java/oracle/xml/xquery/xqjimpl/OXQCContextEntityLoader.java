/*
 * Loads XML schemas and library modules directly into one XDBC context. For a schema, the
 * validated namespace and location hints go to the context's schema manager. For a module, every
 * module the loader returns for the namespace is imported into the context. Any other kind fails
 * with an XQException naming that kind, and unload always throws UnsupportedOperationException.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.Arrays;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.xdbc.Context;

public final class OXQCContextEntityLoader extends OXQCEntityLoader {

    private final Context m_context;

    public OXQCContextEntityLoader(Context context) {
        // The superclass receives the context's module loader, the same loader the module branch
        // below uses.
        super(context.getOperatorManager().getModuleLoader());
        this.m_context = context;
    }

    public void load(OXQEntityKind entityKind, String targetNamespace,
            String... locationHints) throws XQException {
        switch (entityKind) {
        case SCHEMA:
            // locationHints is a varargs array, so a call without hints passes an empty list; the
            // namespace and location validations can throw before anything is added.
            m_context.getSchemaManager().addSchema(
                    OXQCUtils.validateNamespaceURI(targetNamespace),
                    OXQCUtils.validateLocationURIs(Arrays.asList(locationHints),
                            false));
            break;
        case MODULE:
            // loadModules can return several modules for one namespace, and each one is imported
            // into this context in the order returned.
            for (LibraryModule loadedModule : m_context
                    .getOperatorManager()
                    .getModuleLoader()
                    .loadModules(
                            OXQCUtils.validateNamespaceURI(targetNamespace),
                            OXQCUtils.validateLocationURIs(Arrays
                                    .asList(locationHints), false))) {
                LibraryModuleLoader.importModule(m_context, loadedModule);
            }
            break;
        default:
            throw OXQCUtils.createXQException("XQJ-0789", String
                    .valueOf(entityKind));
        }
    }

    public void unload(OXQEntityKind entityKind, String targetNamespace) {
        throw new UnsupportedOperationException();
    }

}
