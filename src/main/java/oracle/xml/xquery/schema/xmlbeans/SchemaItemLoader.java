/*
 * Resolves XML Schema documents through the static context's entity resolver, parses them with
 * XMLBeans into SchemaItem objects, and caches the results in two indexes. One index is keyed by
 * schema location without its fragment, the other by target namespace. loadSchemaItems checks the
 * indexes and, on a miss, calls loadEntity, which resolves and unnests the entity and hands each
 * part to parseEntity. parseEntity parses the document, indexes its items, then recursively loads
 * each nested location it found, reporting resolution failures for those as warnings. A plain
 * schema document yields one item; a WSDL 1 or WSDL 2 document is queried for embedded xs:schema
 * elements and for import or include locations.
 */
package oracle.xml.xquery.schema.xmlbeans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQueryStaticWarning;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.navigation.ChildPath;
import oracle.xml.xquery.runtime.node.Deflate;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.UnopenableTokenIterator;
import oracle.xml.xquery.serialization.SequenceNormalizer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.ObjectIterator;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.SystemQuery;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbcimpl.AbstractStatement;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

public final class SchemaItemLoader {

    //
    // Construction

    public SchemaItemLoader(Context staticContext) {
        // The runtime context is derived from the static one with the flag true; the loader's own
        // document iterators and the non-WSDL parse path run in it.
        m_staticContext = staticContext;
        m_runtimeContext = new Context(staticContext, true);
        m_namespaceIndex = new HashMap<String, LinkedHashSet<SchemaItem>>();
        m_locationIndex = new HashMap<String, LinkedHashSet<SchemaItem>>();
    }

    //
    // Interface

    /**
     * Loads schema items associated with given target namespace and/or URI.
     * 
     * @param targetNamespace
     *            The desired target namespace, 'null' means any.
     * @param schemaLocation
     *            The desired schema location.
     * @return The matched schema items.
     * @throws SchemaResolutionFailure
     *             Failed to resolve schema.
     * @throws XQueryException
     *             Cannot load target schema items.
     */
    public List<SchemaItem> loadSchemaItems(String targetNamespace, AnyURI schemaLocation) throws SchemaResolutionFailure, XQueryException {
        // If a schema location passed in, then search by location first, and
        // then if a namespace is passed in, narrow down by namespace.
        if (schemaLocation != null) {
            // The fragment is stripped because the index is keyed by document. For example,
            // a.xsd#s1 looks up a.xsd and later keeps only the items whose id is s1.
            AnyURI logicalSchemaLocation = AnyURI.removeFragment(schemaLocation);
            LinkedHashSet<SchemaItem> items;
            items = m_locationIndex.get(logicalSchemaLocation.toString());
            List<SchemaItem> result;
            // On a miss the whole document is loaded, which also indexes it under this location,
            // so a later call for any fragment of it is served from the cache.
            if (items == null)
                result = loadEntity(targetNamespace, logicalSchemaLocation);
            else
                result = new ArrayList<SchemaItem>(items);
            String fragment = schemaLocation.getFragment();
            if (fragment != null)
                result = selectWhereIdEquals(result, fragment);
            // Namespace narrowing runs after the id filter; both filters hand back the input list
            // itself when it is empty.
            if (targetNamespace != null)
                result = selectWhereNamespaceEquals(result, targetNamespace);
            return result;
        }
        // On a miss, whatever the resolver returns for the namespace is loaded and then filtered,
        // because a resolved document can hold items of other namespaces; all of them are still
        // indexed.
        if (targetNamespace != null) {
            LinkedHashSet<SchemaItem> items;
            items = m_namespaceIndex.get(targetNamespace);
            List<SchemaItem> result;
            if (items == null)
                result = selectWhereNamespaceEquals(loadEntity(targetNamespace, null), targetNamespace);
            else
                result = new ArrayList<SchemaItem>(items);
            return result;
        }
        // Calling with both arguments null is a precondition violation.
        throw new IllegalArgumentException();
    }

    //
    // Implementation

    private List<SchemaItem> loadEntity(String targetNamespace, AnyURI schemaLocation) throws XQueryException, SchemaResolutionFailure {
        // The resolver is asked by namespace alone or by location alone, never both.
        XQueryEntityLocator locator;
        if (schemaLocation == null)
            locator = new XQueryEntityLocator(targetNamespace, null);
        else
            locator = new XQueryEntityLocator(null, schemaLocation.toString());
        OXQEntity entity;
        try {
            entity = m_staticContext.resolveEntity(OXQEntityKind.SCHEMA, locator, null, null);
        }
        catch (XQueryEntityResolverException e) {
            // Resolver errors and a null entity both become SchemaResolutionFailure, the latter
            // with a null cause.
            throw new SchemaResolutionFailure(locator, e);
        }
        if (entity == null)
            throw new SchemaResolutionFailure(locator, null);
        try {
            List<SchemaItem> result = new ArrayList<SchemaItem>();
            // A resolved entity may contain several entities; unnest yields them one by one until
            // next() returns null.
            ObjectIterator entities = XQueryEntityResolverTools.unnest(entity);
            OXQEntity nestedEntity;
            while ((nestedEntity = (OXQEntity) entities.next()) != null) {
                AnyURI loc = schemaLocation;
                // For namespace lookups each part's location comes from its system id, with the
                // fragment removed; a part with no system id is indexed by namespace only.
                if (loc == null) {
                    String systemId = XQueryEntityResolverTools.getSystemId(nestedEntity);
                    if (systemId != null)
                        loc = AnyURI.removeFragment(new AnyURI(systemId));
                }
                result.addAll(parseEntity(nestedEntity, loc));
            }
            return result;
        }
        finally {
            // The outer entity's resources are closed even when parsing one of its parts throws.
            XQueryEntityResolverTools.closeResources(entity);
        }
    }

    private List<SchemaItem> parseEntity(OXQEntity entity, AnyURI schemaLocation) throws XQueryException {
        String logicalSchemaLocation = schemaLocation != null ? schemaLocation.toString() : null;
        Pair<List<SchemaItem>, List<String>> parseOutcome;
        parseOutcome = parseDocument(entity, logicalSchemaLocation);
        List<SchemaItem> parsedItems = parseOutcome.first();
        // Indexing happens before recursion, so the location already has a set, even for zero
        // items. An import cycle therefore finds it in m_locationIndex and stops instead of
        // loading it again.
        indexSchemaItems(parsedItems, logicalSchemaLocation);
        List<String> nestedSchemaLocations = parseOutcome.second();
        if (nestedSchemaLocations != null) {
            for (String nestedSchemaLocation : nestedSchemaLocations) {
                AnyURI nestedURI = new AnyURI(nestedSchemaLocation);
                // Each nested location is resolved relative to the document that named it.
                nestedURI = nestedURI.resolveAgainstBaseURI(schemaLocation);
                try {
                    // Recursion goes through the public lookup so that already indexed locations
                    // come from the cache. The returned list is ignored, because nested items are
                    // only needed in the indexes.
                    loadSchemaItems(null, nestedURI);
                }
                catch (SchemaResolutionFailure e) {
                    // A nested schema that cannot be resolved is reported as a warning and does
                    // not stop the parent document from loading.
                    m_staticContext.getWarningListener().giveWarning(e.asXQueryWarning());
                }
            }
        }
        // Only the document's own items are returned, not those loaded from nested locations.
        return parsedItems;
    }

    /**
     * The location set is created even for an empty item list, which marks that location as
     * loaded. Items with no target namespace are keyed under the empty string, and each
     * LinkedHashSet keeps first-load order and drops repeats.
     */
    private void indexSchemaItems(Collection<SchemaItem> items, String logicalSchemaLocation) {
        if (logicalSchemaLocation != null) {
            LinkedHashSet<SchemaItem> byLocation;
            byLocation = m_locationIndex.get(logicalSchemaLocation);
            if (byLocation == null) {
                byLocation = new LinkedHashSet<SchemaItem>();
                m_locationIndex.put(logicalSchemaLocation, byLocation);
            }
            byLocation.addAll(items);
        }
        for (SchemaItem item : items) {
            String namespace = maskNull(item.getTargetNamespace());
            LinkedHashSet<SchemaItem> byNamespace;
            byNamespace = m_namespaceIndex.get(namespace);
            if (byNamespace == null) {
                byNamespace = new LinkedHashSet<SchemaItem>();
                m_namespaceIndex.put(namespace, byNamespace);
            }
            byNamespace.add(item);
        }
    }

    // returns (List<SchemaItem> parsedItems, List<String> nestedLocations)
    private Pair<List<SchemaItem>, List<String>> parseDocument(OXQEntity entity, String schemaLocation) throws XQueryException {
        List<SchemaItem> result = new ArrayList<SchemaItem>(4);
        List<String> nestedLocations = null;
        // The options carry the location as the source name so that XMLBeans errors name the file.
        XmlOptions options = createParseOptions(schemaLocation);
        try {
            TokenIterator documentIt = getDocumentIterator(entity, schemaLocation);
            documentIt.open();
            // An empty document produces no items and no nested locations.
            if (documentIt.hasNext()) {
                // The root token is only peeked, not consumed, so the whole element stays
                // available to the parser or to the selector query.
                Token documentToken = documentIt.peekNext();
                String documentNamespace = getElementNamespace(documentToken);
                // The selector queries are keyed by WSDL namespace URI; a root in any other
                // namespace, including the XML Schema one, is parsed as a single schema document.
                SystemQuery selectSchemaQuery = SystemQuery.findById(SCHEMA_SELECTOR_QUERIES, documentNamespace);
                if (selectSchemaQuery == null) {
                    result.add(parseSchemaItem(m_runtimeContext, m_staticContext, UnopenableTokenIterator.wrap(documentIt), options, schemaLocation));
                }
                else {
                    PreparedStatement st = selectSchemaQuery.createStatement();
                    AbstractStatement ast = (AbstractStatement) st;
                    // Items selected by the query are parsed in the statement's own execution and
                    // result contexts rather than in the loader's.
                    Context runtimeContext = ast.getExecutionContext();
                    Context resultContext = ast.getContext();
                    ItemIterator items = new ItemIterator();
                    st.setCurrentNode(UnopenableTokenIterator.wrap(documentIt));
                    TokenIterator selectMatchIt = st.execute();
                    selectMatchIt.open();
                    while (selectMatchIt.hasNext()) {
                        Token token = selectMatchIt.peekNext();
                        switch (token.getKind()) {
                        case Token.Kind.BEGIN_ATTRIBUTE:
                            // nested schema location
                            items.bind(selectMatchIt);
                            items.open();
                            items.next();
                            // The first item is skipped and the second is taken as the attribute's
                            // atomic value, serialized to the location string.
                            String schemaLocationKind = ((AtomicToken) items.next()).serialize();
                            // The rest of the match is drained so that selectMatchIt is positioned
                            // at the next result.
                            items.exhaust();
                            items.close();
                            if (nestedLocations == null) {
                                // Created lazily, only once a nested location
                                // is found.
                                nestedLocations = new ArrayList<String>(4);
                            }
                            nestedLocations.add(schemaLocationKind);
                            break;
                        case Token.Kind.BEGIN_ELEMENT:
                            // embedded schema element
                            items.bind(selectMatchIt);
                            SchemaItem schemaItem = parseSchemaItem(runtimeContext, resultContext, items, options, schemaLocation);
                            // The embedded schema's remaining tokens are drained so the next match
                            // starts cleanly.
                            items.exhaust();
                            items.close();
                            result.add(schemaItem);
                            break;
                        default:
                            // Any other result kind raises BAD_TYPE, which the XQueryException
                            // handler below reports as INVALID_SCHEMA.
                            throw XQueryTypeException.BAD_TYPE.create(Token.Kind.toString(token.getKind()));
                        }
                    }
                    selectMatchIt.close();
                }
            }
            documentIt.close();
        }
        catch (XMLBeansUtil.ValidationException e) {
            // Every failure here becomes INVALID_SCHEMA. When the error carries its own source
            // name or system id, that replaces schemaLocation, so the message points at the file
            // that actually failed.
            XmlError attachment = e.m_xmlError;
            if (attachment != null && attachment.getSourceName() != null)
                schemaLocation = attachment.getSourceName();
            // A validation error without an XmlError is reported with an empty detail string.
            throw XQueryStaticException.INVALID_SCHEMA.create(e, schemaLocation, attachment != null ? attachment.toString() : "");
        }
        catch (XMLStreamException e) {
            Location location = e.getLocation();
            if (location != null && location.getSystemId() != null)
                schemaLocation = location.getSystemId();
            throw XQueryStaticException.INVALID_SCHEMA.create(e, schemaLocation, e.toString());
        }
        catch (XmlException e) {
            XmlError attachment = e.getError();
            if (attachment != null && attachment.getSourceName() != null)
                schemaLocation = attachment.getSourceName();
            throw XQueryStaticException.INVALID_SCHEMA.create(e, schemaLocation, e.toString());
        }
        catch (XQueryException e) {
            throw XQueryStaticException.INVALID_SCHEMA.create(e, schemaLocation, e.toString());
        }
        // nestedLocations stays null when the document names none, and parseEntity checks for
        // that.
        return Pair.<List<SchemaItem>, List<String>> of(result, nestedLocations);
    }

    private TokenIterator getDocumentIterator(OXQEntity entity, String schemaLocation) throws XQueryException {
        // The pipeline runs from the document node to its element children, via ChildPath with
        // ANY_ELEMENT_TEST, and then through Deflate, all using BasicTokenFactory.
        TokenIterator documentIt = Doc.createDocumentIterator(entity, schemaLocation, m_staticContext, m_runtimeContext, BasicTokenFactory.INSTANCE, null, false).getIterator();
        ChildPath childPath = new ChildPath(m_runtimeContext, m_staticContext, new TokenIterator[] { documentIt }, ANY_ELEMENT_TEST);
        childPath.setTokenFactory(BasicTokenFactory.INSTANCE);
        Deflate deflate = new Deflate(m_runtimeContext, m_staticContext, new TokenIterator[] { childPath });
        deflate.setTokenFactory(BasicTokenFactory.INSTANCE);
        return deflate;
    }

    private SchemaItem parseSchemaItem(Context runtimeContext, Context staticContext, TokenIterator tokens, XmlOptions options, String schemaLocation) throws XMLStreamException,
            XmlException, XQueryException {
        // The tokens are normalized and exposed as a StAX reader so that XMLBeans can parse them
        // like an XML stream.
        SequenceNormalizer sequenceNormalizer = new SequenceNormalizer(tokens);
        sequenceNormalizer.setTokenFactory(runtimeContext.getTokenFactory());
        TokenStreamReader schemaReader = new TokenStreamReader(sequenceNormalizer);
        SchemaDocument schemaDocument = SchemaDocument.Factory.parse(schemaReader, options);
        // Validation runs after parsing; the resulting item wraps only the schema element,
        // together with this loader and the logical location.
        schemaDocument.validate(XMLBeansUtil.DEFAULT_VALIDATION_OPTIONS);
        return new SchemaItem(this, schemaLocation, schemaDocument.getSchema());
    }

    private List<SchemaItem> selectWhereIdEquals(List<SchemaItem> items, String id) {
        // Otherwise a new list holds the items whose id equals the fragment, so items without an
        // id never match.
        if (items.isEmpty())
            return items;
        List<SchemaItem> result = new ArrayList<SchemaItem>();
        for (SchemaItem item : items) {
            if (id.equals(item.getId()))
                result.add(item);
        }
        return result;
    }

    private List<SchemaItem> selectWhereNamespaceEquals(List<SchemaItem> items, String targetNamespace) throws XQueryException {
        // Each item's namespace goes through maskNull before comparison, so passing the empty
        // string selects the no-namespace items.
        if (items.isEmpty())
            return items;
        List<SchemaItem> result = new ArrayList<SchemaItem>();
        for (SchemaItem item : items) {
            if (targetNamespace.equals(maskNull(item.getTargetNamespace())))
                result.add(item);
        }
        return result;
    }

    public Context getStaticContext() {
        return m_staticContext;
    }

    //
    // Supporting methods

    private static XmlOptions createParseOptions(String schemaLocation) {
        XmlOptions options;
        // Without a location no options are built, and null is returned.
        if (schemaLocation != null)
            options = new XmlOptions().setDocumentSourceName(schemaLocation);
        else
            options = null;
        return options;
    }

    /**
     * The peeked root is either a full node or the start of an element; any other token kind is
     * treated as a state error.
     */
    private String getElementNamespace(Token token) {
        String namespace;
        switch (token.getKind()) {
        case Token.Kind.FULL_NODE:
            namespace = ((FullNodeToken) token).getQName().getURI();
            break;
        case Token.Kind.BEGIN_ELEMENT:
            namespace = ((BeginElementToken) token).getQName().getURI();
            break;
        default:
            throw new IllegalStateException(Token.Kind.toString(token.getKind()));
        }
        return namespace;
    }

    /**
     * Reads a schema from a classpath resource resolved relative to this class; parse or I/O
     * failures are rethrown unchecked, naming the resource.
     */
    public static SchemaDocument parseSchemaFromResource(String documentSourceName, String resourceName) {
        try {
            XmlOptions options = createParseOptions(documentSourceName);
            return SchemaDocument.Factory.parse(SchemaItemLoader.class.getResource(resourceName), options);
        }
        catch (XmlException e) {
            throw new IllegalStateException("Cannot load XML Schema from " + resourceName + ": " + e, e);
        }
        catch (IOException e) {
            throw new IllegalStateException("Cannot load XML Schema from " + resourceName + ": " + e, e);
        }
    }

    /**
     * Maps a null namespace to the empty string so that all no-namespace items share one index
     * key.
     */
    public static String maskNull(String namespace) {
        return Pair.coalesce(namespace, "");
    }

    //
    // Data

    private static final SystemQuery[] SCHEMA_SELECTOR_QUERIES = new SystemQuery[] {
            // for WSDL 1 documents
            new SystemQuery(Namespace.WSDL_1.uri(), new Namespace[] { Namespace.SCHEMA_NS, Namespace.WSDL_1 }, "./(wsdl:types/xs:schema | wsdl:import/@location)"),
            // for WSDL 2 documents
            new SystemQuery(Namespace.WSDL_2.uri(), new Namespace[] { Namespace.SCHEMA_NS, Namespace.WSDL_2 }, "./(wsdl:types/xs:schema | wsdl:import/@location | wsdl:include/@location)") };

    /**
     * Element test with a null name argument, which ChildPath applies to the document node's
     * children in getDocumentIterator.
     */
    private static final NodeTest ANY_ELEMENT_TEST = new NodeTest(NodeTypeTest.ELEMENT_TEST, null);

    private final Context m_staticContext;
    private final Context m_runtimeContext;

    /**
     * Both indexes keep their items in load order: the namespace index under maskNull keys, the
     * location index under fragment-free location strings.
     */
    private final Map<String, LinkedHashSet<SchemaItem>> m_namespaceIndex;
    private final Map<String, LinkedHashSet<SchemaItem>> m_locationIndex;

    //
    // Embedded Classes

    static class SchemaResolutionFailure extends Exception {

        /**
         * The cause is null when the resolver returned no entity at all.
         */
        SchemaResolutionFailure(XQueryEntityLocator locator, Throwable reflected) {
            super(reflected);
            m_locator = locator;
        }

        public XQueryException asXQueryException() {
            // Fatal form of the failure, with an empty detail string when there is no cause.
            return XQueryStaticException.SCHEMA_NOT_FOUND.create(getCause(), m_locator, getCauseToString());
        }

        public XQueryWarning asXQueryWarning() {
            // Warning form, which parseEntity uses for nested locations it cannot resolve.
            return XQueryStaticWarning.SCHEMA_NOT_FOUND.create(getCause(), m_locator, getCauseToString());
        }

        private String getCauseToString() {
            Throwable cause = getCause();
            return cause != null ? cause.toString() : "";
        }

        /**
         * The locator used for resolution, holding a namespace only or a location only, as built
         * in loadEntity.
         */
        public final XQueryEntityLocator m_locator;

    }

}
