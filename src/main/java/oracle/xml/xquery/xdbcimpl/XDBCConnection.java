/*
 * Builds an XQuery connection from an optional parent context and a Properties map of boolean
 * flags, and acts as the factory for statement contexts, module contexts, prepared statements,
 * entity loaders and resolver factories. The constructor reads the flags once into final fields
 * and into a ConnectionContext, then wires a schema loader and a library module loader to that
 * context. When import sharing is on, it also builds one extra entity loader, and every context
 * made by createStatementContext reuses that loader's module loader. Each prepare call first
 * builds a statement context whose parent is the connection context, sets its base URI and query
 * language from the entity, and then passes it to a statement implementation. One daemon Timer is
 * created lazily and shared by all instances.
 */
package oracle.xml.xquery.xdbcimpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;

import oracle.xml.xquery.OXQCompositeResolverFactory;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.OXQFileResolverFactory;
import oracle.xml.xquery.OXQHttpResolverFactory;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.compiler.parser.XQueryGenerator;
import oracle.xml.xquery.compiler.parser.XQueryXGenerator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.schema.SchemaLoader;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.ConnectionContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.XQSEStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCCompositeResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCContextEntityLoader;
import oracle.xml.xquery.xqjimpl.OXQCDataFactory;
import oracle.xml.xquery.xqjimpl.OXQCEntityLoader;
import oracle.xml.xquery.xqjimpl.OXQCFileResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCHttpResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCJavaResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCStaticContext;

public final class XDBCConnection implements Connection {

    /**
     * Created on first use by getTimer under the class lock, then shared by every instance of this
     * class.
     */
    private static Timer TIMER;

    /**
     * When true, statement contexts reuse the module loader of m_sharedStatementEntityLoader
     * instead of each getting a new schema loader and module loader.
     */
    private final boolean m_importSharing;
    /**
     * Holds the negation of the pessimistic-type-checking property, so type checking is optimistic
     * unless that property reads "true".
     */
    private final boolean m_optimisticTypeChecking;
    /**
     * Passed to every LibraryModuleLoader and type checker this connection creates, and also
     * forces the construction and copy-namespaces modes of the connection context.
     */
    private final boolean m_federationMode;
    private final boolean m_preserveCompilerArtifacts;

    /**
     * getEntityLoader returns this for scope 1; it wraps the connection context itself.
     */
    private final OXQCContextEntityLoader m_connectionEntityLoader;
    /**
     * Null unless import sharing is on, in which case getEntityLoader throws IllegalStateException
     * for scope 2.
     */
    private final OXQCEntityLoader m_sharedStatementEntityLoader;
    private final ConnectionContext m_context;

    /**
     * With no properties, every flag is false except m_optimisticTypeChecking, which is true, and
     * dom pass-through is left at the context's own setting.
     */
    public XDBCConnection() throws XQueryException {
        this(null, null);
    }

    public XDBCConnection(final Properties properties) throws XQueryException {
        this(null, properties);
    }

    public XDBCConnection(final Context context, final Properties properties) throws XQueryException {

        // A null context falls back to the shared Context.staticContext as the parent.
        final Context baseContext = context != null ? context : Context.staticContext;

        // These flags must be assigned before createModuleLoader runs below, because that method
        // reads m_federationMode.
        m_importSharing = fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/import-sharing");
        m_optimisticTypeChecking = !fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/pessimistic-type-checking");
        m_federationMode = fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/federation-mode");
        m_preserveCompilerArtifacts = fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts");

        // The module loader needs the schema loader at construction, but the context needs the
        // module loader, so the schema loader's resolver provider can only be set once the context
        // exists.
        final SchemaLoader connectionSchemaLoader = new SchemaLoader();
        final LibraryModuleLoader connectionModuleLoader = createModuleLoader(connectionSchemaLoader);

        final ConnectionContext connectionContext = new ConnectionContext(this, baseContext, connectionModuleLoader);
        connectionSchemaLoader.setResolverProvider(connectionContext);

        connectionContext.setDebuggerMode(fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/debug-mode"));
        connectionContext.setUseExternalStorage(fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/use-external-storage"));

        if (fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/langfeature-scripting-extension")) {
            connectionContext.setLanguageProfile(LanguageProfile.SCRIPTING_EXTENSION);
        }

        // This flag is three-valued: an absent key leaves the context's default untouched, while
        // any present value, even "no", is applied (as false in that case).
        final Boolean isDomPassthrough = fetchBooleanIfExists(properties, "http://xmlns.oracle.com/xdk/xquery/dom-pass-through");
        if (isDomPassthrough != null) {
            connectionContext.setDomPassthrough(isDomPassthrough);
        }

        connectionContext.setFederationMode(m_federationMode);

        if (m_federationMode) {//OVERRIDE CONNECTION PROPERTIES
            connectionContext.setConstructionMode(ConstructionMode.X_PRESERVE_FULL);
            connectionContext.setCopyNamespacesMode(CopyNamespacesMode.PRESERVE_NO_INHERIT);
        }

        connectionContext.setEnableAsync(fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/enable-async"));
        connectionContext.setEnableNonXDMUpdates(fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/enable-non-xdm-updates"));
        connectionContext.setRelaxXQUFChecks(fetchBoolean(properties, "http://xmlns.oracle.com/xdk/xquery/xquf-stream-put"));

        //ENTITY LOADERS
        final OXQCContextEntityLoader connectionEntityLoader = new OXQCContextEntityLoader(connectionContext);
        final OXQCEntityLoader sharedStatementEntityLoader;
        // The shared schema loader resolves through the connection context rather than through any
        // one statement context, because many statements use it.
        if (m_importSharing) {
            final SchemaLoader sharedStatementSchemaLoader = new SchemaLoader();
            sharedStatementSchemaLoader.setResolverProvider(connectionContext);
            sharedStatementEntityLoader = new OXQCEntityLoader(createModuleLoader(sharedStatementSchemaLoader));
        } else {
            sharedStatementEntityLoader = null;
        }

        m_connectionEntityLoader = connectionEntityLoader;
        m_sharedStatementEntityLoader = sharedStatementEntityLoader;

        m_context = connectionContext;
    }

    @Override
    public void setEntityResolver(final OXQEntityResolver entityResolver) {
        m_context.setEntityResolver(entityResolver);
    }

    @Override
    public OXQEntityResolver getEntityResolver() {
        return m_context.getEntityResolver();
    }

    @Override
    public ConnectionContext getContext() {
        return m_context;
    }

    @Override
    public PreparedStatement prepareStatement(final String query) throws XQueryException {
        return prepareStatement(new OXQEntity(query));
    }

    @Override
    public PreparedStatement prepareStatement(final OXQEntity entity) throws XQueryException {
        // A String query is first wrapped in an OXQEntity by the overload above, so both paths end
        // here with a fresh statement context.
        return prepareStatement(entity, createStatementContext(entity, null));
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public PreparedStatement prepareStatement(final OXQEntity entity, final Context statementContext) throws XQueryException {
        final XQueryPreparedStatementImpl statement = new XQueryPreparedStatementImpl(this, statementContext, entity);
        // The query is always compiled as XQueryPreparedStatementImpl first; if isUVM reports
        // true, it is wrapped in an XQSEStatementImpl, so callers may receive either type.
        return statement.isUVM() ? new XQSEStatementImpl(statement) : statement;
    }

    @Override
    public XQSEStatement prepareXQSEStatement(final String query) throws XQueryException {
        return prepareXQSEStatement(new OXQEntity(query));
    }

    @Override
    public XQSEStatement prepareXQSEStatement(final OXQEntity entity) throws XQueryException {
        return prepareXQSEStatement(entity, createStatementContext(entity, null));
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public XQSEStatementImpl prepareXQSEStatement(final OXQEntity entity, final Context statementContext) throws XQueryException {
        return new XQSEStatementImpl(this, statementContext, entity);
    }

    public Context createStatementContext(final OXQEntity entity, final OXQCStaticContext xqsc) throws XQueryException {

        final Context statementContext;
        // With sharing, no per-statement schema loader is made. Without it, the new schema loader
        // resolves through the statement context, and it is set after construction for the same
        // ordering reason as in the constructor.
        if (m_importSharing) {

            statementContext = new Context(m_context, m_sharedStatementEntityLoader.getModuleLoader());

        } else {

            final SchemaLoader statementSchemaloader = new SchemaLoader();
            final LibraryModuleLoader statementModuleLoader = createModuleLoader(statementSchemaloader);

            statementContext = new Context(m_context, statementModuleLoader);

            statementSchemaloader.setResolverProvider(statementContext);

        }

        // Static-context settings are applied first, so a base URI or language derived from the
        // entity is set after them.
        if (xqsc != null) {
            xqsc.applyToContext(statementContext);
        }

        setBaseURIEntity(statementContext, entity, null);
        setLanguage(statementContext, entity);

        return statementContext;
    }

    private void setBaseURIEntity(final Context statementContext, final OXQEntity entity, String baseURI) throws XQueryException {

        // An explicit baseURI wins over the entity's system id. If both are null, the context's
        // base URI is left unchanged.
        if (baseURI == null && entity != null) {
            baseURI = XQueryEntityResolverTools.getSystemId(entity);
        }

        if (baseURI != null) {
            statementContext.setBaseURIEntity(new AnyURI(baseURI));
        }

    }

    private void setLanguage(final Context statementContext, final OXQEntity entity) throws XQueryException {

        // The language is set only when the entity yields a media type that has a base type; at
        // any null step the context keeps its current language.
        if (entity != null) {

            final MediaType mediaType = MediaType.Custom.getMediaType(entity);
            if (mediaType != null) {

                final MediaType.Base mediaTypeBase = mediaType.getBaseType();
                if (mediaTypeBase != null) {

                    statementContext.setQueryLanguageTypeAndVersion(mediaTypeBase.getXQJLanguageType());

                }

            }

        }

    }

    /**
     * Unlike createStatementContext, the caller supplies the module loader, and an explicit
     * baseURI takes precedence over the entity's system id.
     */
    public Context createModuleContext(final OXQEntity entity, final OXQCStaticContext xqsc, final String baseURI, final LibraryModuleLoader loader) throws XQueryException {

        final Context moduleContext = new Context(m_context, loader);

        if (xqsc != null) {
            xqsc.applyToContext(moduleContext);
        }

        setBaseURIEntity(moduleContext, entity, baseURI);
        setLanguage(moduleContext, entity);

        return moduleContext;
    }

    private LibraryModuleLoader createModuleLoader(final SchemaLoader schemaloader) {
        // Reads m_federationMode, so it must not run in the constructor before that field is
        // assigned.
        return new LibraryModuleLoader(this, schemaloader, m_federationMode);
    }

    @Override
    public TokenIterator convertXQueryToXQueryX(final OXQEntity xquery) throws XQueryException, IOException {
        // The statement context is built with no entity, so no base URI or language is taken from
        // the query being converted.
        return XQueryXGenerator.convertXQueryToXQueryX(xquery, createStatementContext(null, null));
    }

    @Override
    public void convertXQueryXToXQuery(final OXQEntity xqueryx, final OutputStream out, final String encoding) throws XQueryException, IOException {

        final Context statementContext = new Context(m_context, true);
        // The XQueryX input is read as a document into a token stream built with
        // BasicTokenFactory, which the generator then turns into XQuery text written to out.
        final TokenIterator xqueryxAsTokens = Doc.createDocumentIterator(xqueryx, null, statementContext, m_context, BasicTokenFactory.INSTANCE, null, false).getIterator();

        XQueryGenerator.getInstance().convertXQueryXToXQuery(xqueryxAsTokens, statementContext, out, encoding);

    }

    @Override
    public OXQCEntityLoader getEntityLoader(final int scope) {
        // Only two scopes exist. For example, getEntityLoader(2) on a connection without
        // import-sharing throws IllegalStateException, and getEntityLoader(3) throws
        // IllegalArgumentException.
        switch (scope) {
            case 1:
                return m_connectionEntityLoader;
            case 2:
                if (m_sharedStatementEntityLoader == null) {
                    throw new IllegalStateException("Not available. Use connection property: http://xmlns.oracle.com/xdk/xquery/import-sharing");
                }
                return m_sharedStatementEntityLoader;
            default:
                throw new IllegalArgumentException("Invalid entity loader scope: " + scope);
        }
    }

    @Override
    public <T extends OXQEntityResolverFactory> T createEntityResolverFactory(final Class<T> type) throws XQueryException {
        return createEntityResolverFactory(type, null);
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public <T extends OXQEntityResolverFactory> T createEntityResolverFactory(final Class<T> type, final OXQCDataFactory df) throws XQueryException {
        if (type == null) {
            throw new NullPointerException();
        }

        final Object erf;

        // Class objects are compared by identity, so only these four exact interface types are
        // accepted; passing any other class, including an implementing class, throws
        // IllegalArgumentException with its name.
        if (type == OXQCompositeResolverFactory.class) {
            erf = new OXQCCompositeResolverFactory();

        } else if (type == OXQFileResolverFactory.class) {
            erf = new OXQCFileResolverFactory();

        } else if (type == OXQHttpResolverFactory.class) {
            erf = new OXQCHttpResolverFactory();

        } else if (type == OXQJavaResolverFactory.class) {

            // The Java resolver factory needs a data factory. A caller-supplied one is used;
            // otherwise a new one bound to this connection is built, and its XQueryException is
            // rethrown as an unchecked IllegalStateException.
            final OXQCDataFactory djf;
            if (df != null) {
                djf = df;
            } else {

                try {
                    djf = new OXQCDataFactory(this);
                } catch (final XQueryException e) {
                    throw new IllegalStateException(e);
                }

            }

            erf = new OXQCJavaResolverFactory(djf);

        } else {
            throw new IllegalArgumentException(type.getName());
        }

        // type.cast gives the generic return type without an unchecked cast.
        return type.cast(erf);
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public TypeChecker getTypeChecker() {
        // Returns a new checker on each call, configured from the two flags read at construction.
        return TypeCheckerImpl.createInstance(m_optimisticTypeChecking, m_federationMode);
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public boolean isFederationMode() {
        return m_federationMode;
    }

    /**
     * This method is intended for internal usage ONLY
     */
    public boolean presereCompilerArtifacts() {
        return m_preserveCompilerArtifacts;
    }

    /**
     * Only a case-insensitive "true" counts. For example, "TRUE" gives true, while "yes", "1", an
     * absent key or null properties all give false.
     */
    private static boolean fetchBoolean(final Properties properties, final String propertyKey) {
        return properties != null && Boolean.valueOf(properties.getProperty(propertyKey));
    }

    private static Boolean fetchBooleanIfExists(final Properties properties, final String propertyKey) {
        // Returns null for an absent key or null properties, which lets the caller tell "not set"
        // apart from "false".
        final String stringValueIfExists = properties != null ? properties.getProperty(propertyKey) : null;
        return stringValueIfExists != null ? Boolean.valueOf(stringValueIfExists) : null;
    }

    /**
     * The method is synchronized so that concurrent first calls create only one Timer. The true
     * argument makes its thread a daemon, so it does not keep the JVM alive.
     */
    public static synchronized Timer getTimer() {
        if (TIMER == null) {
            TIMER = new Timer("XQuery engine timer", true);
        }
        return TIMER;
    }

}
