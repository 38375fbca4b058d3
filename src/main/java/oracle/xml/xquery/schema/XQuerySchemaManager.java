/*
 * Keeps layered schema state: each manager has a type manager built on its parent's and a map from
 * namespace URI to an XMLBeans SchemaTypeLoader. The no-argument constructor makes a root that
 * knows only the built-in XML Schema namespace and cannot load schemas. The two-argument
 * constructor makes a child that can. addSchema loads and translates outside any lock, then under
 * synchronization checks every type, element and attribute name for clashes before merging
 * anything. The findNative*Loader lookups try this manager's map for the name's namespace and fall
 * back up the parent chain.
 */
package oracle.xml.xquery.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.schema.xmlbeans.SchemaItemLoader;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.DefaultTypeManager;
import oracle.xml.xquery.types.RootTypeManager;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;

import org.apache.xmlbeans.SchemaTypeLoader;

public final class XQuerySchemaManager
{
    /**
     * Null only for the root manager, which ends the parent chain in the findNative*Loader
     * methods.
     */
    private final XQuerySchemaManager m_parent;
    private final XQueryTypeManager m_typeManager;
    private final SchemaLoader m_schemaLoader;
    /**
     * The root uses an immutable singleton map and a child uses a synchronized HashMap; the root
     * never reaches the put in addSchemaImpl because addSchema throws first when there is no
     * schema loader.
     */
    private final Map<String, SchemaTypeLoader> m_nativeTypeLoaderMap;

    public XQuerySchemaManager()
    {
        m_parent = null;
        m_schemaLoader = null;
        m_typeManager = RootTypeManager.INSTANCE;
        m_nativeTypeLoaderMap = Collections.singletonMap("http://www.w3.org/2001/XMLSchema", XMLBeansUtil.getBuiltInTypeLoader());
    }

    public XQuerySchemaManager(XQuerySchemaManager parent, SchemaLoader schemaLoader)
    {
        m_parent = parent;
        m_schemaLoader = schemaLoader;
        // Child type managers are built on the parent's, so each manager in the chain has its own.
        m_typeManager = new DefaultTypeManager(parent.getTypeManager());
        m_nativeTypeLoaderMap = Collections.synchronizedMap(new HashMap<String, SchemaTypeLoader>());
    }

    public XQueryTypeManager getTypeManager()
    {
        return m_typeManager;
    }

    public void addSchema(String namespace, List<String> schemaLocations)
        throws XQueryException
    {
        // Convenience form: wraps one namespace and its locations in a single ImportDeclaration
        // whose third argument is null.
        addSchema(Collections.singletonList(new ImportDeclaration(namespace, schemaLocations, null)));
    }

    public void addSchema(List<ImportDeclaration> importDecls)
        throws XQueryException
    {
        // Only managers made with a SchemaLoader can load schemas, so a root manager always throws
        // here.
        if (m_schemaLoader == null)
            throw new IllegalStateException("This schema manager doesn't support schema loading");

        // Loading and both translations run before the synchronized merge, so concurrent callers
        // do the slow work in parallel and only the checks and merge are serialized.
        NativeSchema nsd = m_schemaLoader.loadSchema(importDecls);
        addSchemaImpl(importDecls, nsd, nsd.translate());
    }

    private synchronized void addSchemaImpl(List<ImportDeclaration> importDecls, NativeSchema nsd, XMLSchema sd)
        throws XQueryException
    {
        Set namespaces = new HashSet();
        for (ImportDeclaration decl : importDecls)
        {
            String ns = decl.getNamespace();
            // Only this manager's own map is checked for an already-imported namespace, not the
            // parent's.
            if (m_nativeTypeLoaderMap.containsKey(ns))
                throw XQueryStaticException.DUP_SCHEMA_NAME.create("namespace " + ns);
            namespaces.add(ns);
        }

        // The translated type manager is used only to look up the XQueryType objects to copy in;
        // nothing reaches m_typeManager until every check below has passed.
        XQueryTypeManager loadedTypeManager = sd.translate(m_typeManager);
        /* Filter names loaded from this schema */
        List<QNameToken> loadedTypeNames = Collections.emptyList();
        List<XQueryType> loadedTypes = Collections.emptyList();

        List<QNameToken> loadedElementNames = Collections.emptyList();
        List<XQueryType> loadedElements = Collections.emptyList();

        List<QNameToken> loadedAttributeNames = Collections.emptyList();
        List<XQueryType> loadedAttributes = Collections.emptyList();

        for (XMLSchemaType schemaType : sd.getTypes())
        {
            QNameToken qNameToken = schemaType.getNameToken();
            // The clash check runs for every type in the schema, before the namespace filter, so a
            // type from a namespace that was not imported still fails if its name is already known
            // here or in any ancestor.
            if (findNativeTypeLoader(qNameToken.asQName()) != null ||
                m_typeManager.findType(qNameToken) != null)
                throw XQueryStaticException.DUP_SCHEMA_NAME.create(
                    "type " + qNameToken);
            else if (namespaces.contains(SchemaItemLoader.maskNull(qNameToken.getURI())))
            {
                // The lists start as shared immutable empty lists and are swapped for ArrayLists
                // on the first hit; isEmpty is true only before the first add, so the swap happens
                // once. The same pattern is used for elements and attributes.
                if (loadedTypeNames.isEmpty())
                {
                    loadedTypeNames = new ArrayList<QNameToken>();
                    loadedTypes = new ArrayList<XQueryType>();
                }
                loadedTypeNames.add(qNameToken);
                loadedTypes.add(loadedTypeManager.findType(qNameToken));
            }
        }

        for (XMLSchemaDeclaration decl : sd.getDeclarations())
        {
            // Only global declarations are expected from the schema; with assertions off, a local
            // one would go through the same checks.
            assert decl.isGlobal();
            QNameToken qNameToken = decl.getNameToken();
            if (decl.isElement())
            {
                if (findNativeElementLoader(qNameToken.asQName()) != null ||
                    m_typeManager.findElement(qNameToken) != null)
                    throw XQueryStaticException.DUP_SCHEMA_NAME.create(
                        "element " + qNameToken);
                else if (namespaces.contains(SchemaItemLoader.maskNull(qNameToken.getURI())))
                {
                    if (loadedElementNames.isEmpty())
                    {
                        loadedElementNames = new ArrayList<QNameToken>();
                        loadedElements = new ArrayList<XQueryType>();
                    }
                    loadedElementNames.add(qNameToken);
                    loadedElements.add(loadedTypeManager.findElement(qNameToken));
                }
            }
            else
            {
                if (findNativeAttributeLoader(qNameToken.asQName()) != null ||
                    m_typeManager.findAttribute(qNameToken) != null)
                    throw XQueryStaticException.DUP_SCHEMA_NAME.create(
                        "attribute " + qNameToken);
                else if (namespaces.contains(SchemaItemLoader.maskNull(qNameToken.getURI())))
                {
                    if (loadedAttributeNames.isEmpty())
                    {
                        loadedAttributeNames = new ArrayList<QNameToken>();
                        loadedAttributes = new ArrayList<XQueryType>();
                    }
                    loadedAttributeNames.add(qNameToken);
                    loadedAttributes.add(loadedTypeManager.findAttribute(qNameToken));
                }
            }
        }

        /* Now there's no chance for error, merge the schema definitions
         * into the type manager.
         */
        int typeSize = loadedTypeNames.size();
        for (int i = 0; i < typeSize; ++i)
        {
            XQueryType type = loadedTypes.get(i);
            m_typeManager.addNamedType(type);
        }

        int eltSize = loadedElementNames.size();
        for (int i = 0; i < eltSize; ++i)
        {
            QNameToken t = loadedElementNames.get(i);
            XQueryType type = loadedElements.get(i);
            m_typeManager.addElement(t, type);
        }

        int attSize = loadedAttributeNames.size();
        for (int i = 0; i < attSize; ++i)
        {
            QNameToken t = loadedAttributeNames.get(i);
            XQueryType type = loadedAttributes.get(i);
            m_typeManager.addAttribute(t, type);
        }

        // Add the type loader to the map
        SchemaTypeLoader loader = nsd.createNativeSchemaTypeLoader();
        for (String ns : (Set<String>)namespaces)
        {
            m_nativeTypeLoaderMap.put(ns, loader);
        }
    }

    /**
     * A loader registered for the namespace is returned only if it actually has this type;
     * otherwise the search moves to the parent. For example, xs:string asked of a child with no
     * entry for the schema namespace falls through to the root's built-in loader.
     */
    public SchemaTypeLoader findNativeTypeLoader(QName qName)
    {
        SchemaTypeLoader loader = m_nativeTypeLoaderMap.get(qName.getNamespaceURI());
        if (loader != null && loader.findType(qName) != null)
            return loader;
        else
            return m_parent != null ? m_parent.findNativeTypeLoader(qName) : null;
    }

    public SchemaTypeLoader findNativeElementLoader(QName qName)
    {
        SchemaTypeLoader loader = m_nativeTypeLoaderMap.get(qName.getNamespaceURI());
        if (loader != null && loader.findElement(qName) != null)
            return loader;
        else
            return m_parent != null ? m_parent.findNativeElementLoader(qName) : null;
    }

    public SchemaTypeLoader findNativeAttributeLoader(QName qName)
    {
        SchemaTypeLoader loader = m_nativeTypeLoaderMap.get(qName.getNamespaceURI());
        if (loader != null && loader.findAttribute(qName) != null)
            return loader;
        else
            return m_parent != null ? m_parent.findNativeAttributeLoader(qName) : null;
    }

    public SchemaLoader getSchemaLoader()
    {
        return m_schemaLoader;
    }
}
