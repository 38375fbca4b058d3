/*
 * Holds the static and dynamic settings that XQuery compilation and evaluation read, arranged as a
 * chain of contexts that each point to a parent. Each context stores only the values set on it in
 * an EnumMap keyed by ValueKind. Most getters walk from this context toward the root until they
 * find a non-null value, so the nearest setting wins. The root is staticContext, which is built
 * once with base defaults, predefined namespaces and base library modules. Child contexts either
 * share the parent's schema, operator and constraint managers or chain new ones to them, and they
 * create per-context resources such as the store, operator cache and resource closer manager
 * lazily, on first use.
 */
package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLStore;
import oracle.xml.xquery.adapter.dom.DomFactory;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.engine.EmptyAuditEvent;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.Ordering;
import oracle.xml.xquery.compiler.QueryMode;
import oracle.xml.xquery.compiler.RevalidationMode;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.metadata.TransformationGraph;
import oracle.xml.xquery.constraints.ConstraintManager;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.DefaultExceptionListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.resolvers.DefaultXQueryEntityResolver;
import oracle.xml.xquery.resolvers.XQueryEntityResolver;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.memory.Allowance;
import oracle.xml.xquery.runtime.querycide.QueryTerminator;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.AsyncResourceCloserManager;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.QuerySynchronization;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloserManager;
import oracle.xml.xquery.schema.SchemaLoader;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorFactory;
import oracle.xml.xquery.schema.XQuerySchemaManager;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.store.Store;
import oracle.xml.xquery.storeimpl.adv.AdvStore;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.common.DefaultTokenTypeMapper;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.NullLogger;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.util.XQueryLogger;
import oracle.xml.xquery.xqjimpl.OXQCConnection;
import oracle.xml.xquery.xqjimpl.OXQCOptions;
import oracle.xml.xquery.xqjimpl.OXQCXQueryItemType;

public class Context implements XQueryEntityResolver {
    /**
     * The INIT_OPT values are bit flags combined with OR and tested with & in the main
     * constructor; for example INIT_OPT_SHARE_SCHEMA | INIT_OPT_DISABLE_VARIABLES is 18, which
     * shares the parent's managers and gives the child an immutable empty variable map.
     */
    public static final int INIT_OPT_NONE = 0;
    /**
     * Selects the root-building branch of the constructor, which reads none of the other bits and
     * requires a null parent; only staticContext below uses it.
     */
    private static final int INIT_OPT_BASE_CONTEXT = 1;
    public static final int INIT_OPT_SHARE_SCHEMA = 2;
    public static final int INIT_OPT_SHARE_NAMESPACES = 4;
    public static final int INIT_OPT_ACTIVE_NAMESPACES = 8;
    public static final int INIT_OPT_DISABLE_VARIABLES = 16;
    /**
     * When null, getAuditEvent returns the shared empty event, so callers never receive null.
     */
    private AuditEvent m_auditEvent;
    /**
     * Either the parent's manager itself (shared schema) or a new manager chained to the parent's;
     * the base context creates a fresh one.
     */
    private final ConstraintManager m_constraintManager;

    /**
     * A null parent is replaced by staticContext in the main constructor, so this builds a direct
     * child of the root.
     */
    public Context() {
        this(null);
    }

    public Context( Context parent) {
        this(parent,INIT_OPT_NONE);
    }

    /**
     * Maps true to INIT_OPT_SHARE_SCHEMA and false to no flags.
     */
    public Context( Context parent, boolean shareSchema) {
        this(parent,(shareSchema)? INIT_OPT_SHARE_SCHEMA : 0);
    }

    public Context( Context parent, int optionFlags) {
        this(parent,optionFlags,null);
    }

    /**
     * With a loader and no flags, the loader supplies the schema loader and is also handed to the
     * new OperatorManager.
     */
    public Context( Context parent, LibraryModuleLoader loader) {
        this(parent,0,loader);
    }

    /**
     * Builds either the root (INIT_OPT_BASE_CONTEXT) or a child. For a child, the flags decide
     * whether managers and namespaces are shared with the parent or chained to it, and whether
     * variables may be declared here.
     */
    public Context(
        Context parent,
        int optionFlags,
        LibraryModuleLoader loader)
    {
        // Holds only the values set on this context; getValue treats a missing key and a stored
        // null the same, and falls through to the parent in both cases.
        m_valueMap = new EnumMap<ValueKind, Object>( ValueKind.class);
        m_counter = new AtomicLong();

        boolean initBaseCtx = ( ( optionFlags & INIT_OPT_BASE_CONTEXT) != 0);
        if( initBaseCtx)
        {
            if( parent != null)
            {
                // The root must have no parent; the lookup walks end when m_parent is null, so a
                // parent here would break that termination rule.
                throw new IllegalArgumentException();
            }
            m_parent = null;
            m_schemaManager = new XQuerySchemaManager();
            m_typeManager = m_schemaManager.getTypeManager();
            m_operatorManager = new OperatorManager();
            m_constraintManager = new ConstraintManager();
            m_tokenTypeMapper = new DefaultTokenTypeMapper( this);
            // An immutable empty map, so addVariable on the root fails when it calls put;
            // getVariable and getAllVariables simply find nothing here.
            m_nameVariableMap = Collections.emptyMap();
            m_exceptionListener = DefaultExceptionListener.INSTANCE;
            // namespaces
            Namespace[] namespaces =
                new Namespace[] {
                    Namespace.XML_NS, Namespace.SCHEMA_NS, Namespace.XSI_NS,
                    Namespace.FN, Namespace.LOCAL, 
                    Namespace.ORA_EXTENSION, Namespace.ORA_JAVA, 
                    Namespace.ORA_XML, Namespace.ORA_FN,
                };
            // Root namespace context with no parent, sized for the nine predefined bindings listed
            // above.
            m_namespaceContext = NamespaceContext.newInstance(
                null,
                false,
                namespaces.length);
            for( Namespace namespace : namespaces) {
                m_namespaceContext.addNamespace( namespace);
            }
            setDefaultFunctionNamespace( Namespace.FN.uri());
            // others
            setEntityResolver( new DefaultXQueryEntityResolver());
            setBoundarySpacePolicy( XQRL.DEFAULT_BOUNDARY_SPACE_POLICY);
            setConstructionMode( XQRL.DEFAULT_CONSTRUCTION_MODE);
            setCopyNamespacesMode( XQRL.DEFAULT_COPY_NAMESPACES_MODE);
            setDefaultOrderForEmptySequences( 
                XQRL.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES);
            setDomPassthrough( false);
            setDomUseFNT( true);
            setContextItemStaticType( new OXQCXQueryItemType( XQueryType.ITEM, this));
            setLanguageProfile( XQRL.DEFAULT_LANGUAGE_PROFILE);
            setOrdering( XQRL.DEFAULT_ORDERING);
            // These integer settings are stored boxed, and their getters unbox without a null
            // check. Setting them on the root means every context, whose chain ends here, finds a
            // value.
            setHoldability( 1);
            setQueryLanguageTypeAndVersion( 1);
            setScrollability( 1);
            setBindingMode( 0);
            setQueryTimeout( 0);
            setProcessingMode( 1);
            setBindingTypeCheckMode( 1);
            setQueryMode( XQRL.DEFAULT_QUERY_MODE);
            setFederationMode( false);
            // parser and infoset properties
            setXMLParserDocumentURIMode(
                XQRL.DEFAULT_PARSER_DOCUMENT_URI);
            setXMLParserDetectEncoding( Boolean.valueOf( true));
            setXMLParserValidating( true);
            setInfosetComments( true);
            setInfosetNamespaces( true);
            setInfosetSignificantWhitespace( true);
            setInfosetInsignificantWhitespace( false);

            // Runs after the managers, namespaces and settings above exist, because each import
            // receives this context. A failure becomes an IllegalStateException, which during
            // static initialization of staticContext surfaces as an ExceptionInInitializerError.
            try {
                LibraryModuleLoader.importModule( this, BaseContextOperators.MODULE_OP);
                LibraryModuleLoader.importModule( this, BaseContextOperators.MODULE_FN);
                LibraryModuleLoader.importModule( this, BaseContextOperators.MODULE_OP_ORA);
            } catch( XQueryException e) {
                throw new IllegalStateException( "Initialization of base Context failed: " + e, e);
            }
        }
        else
        {
            boolean shareSchema                = ( ( optionFlags & INIT_OPT_SHARE_SCHEMA      ) != 0);
            boolean shareNamespaces            = ( ( optionFlags & INIT_OPT_SHARE_NAMESPACES  ) != 0);
            boolean activeNamespaces           = ( ( optionFlags & INIT_OPT_ACTIVE_NAMESPACES ) != 0);
            boolean disableVariables           = ( ( optionFlags & INIT_OPT_DISABLE_VARIABLES ) != 0);
          
            // Because of this substitution, every non-root context has a non-null parent and every
            // lookup chain ends at staticContext.
            m_parent = (parent != null)? parent : staticContext;
    
            // The very same manager objects are reused, so types, operators, constraints and token
            // type mappings added through this child are also visible to the parent and to its
            // other sharing children.
            if( shareSchema)
            {
                m_schemaManager    = m_parent.m_schemaManager;
                m_operatorManager  = m_parent.m_operatorManager;
                m_constraintManager = m_parent.m_constraintManager;
                m_tokenTypeMapper = m_parent.m_tokenTypeMapper;
            }
            else
            {
                // Without a LibraryModuleLoader, a new SchemaLoader is created with this context
                // as its resolver provider; with one, the loader's schema loader is used as is.
                SchemaLoader schemaLoader;
                if( loader != null) {
                    schemaLoader = loader.getSchemaLoader();
                }else{
                    schemaLoader = new SchemaLoader();
                    schemaLoader.setResolverProvider( this);
                }
                m_schemaManager =
                    new XQuerySchemaManager(
                        m_parent.m_schemaManager,
                        schemaLoader);
                m_operatorManager   = new OperatorManager( m_parent.m_operatorManager, loader);
                m_constraintManager = new ConstraintManager( m_parent.m_constraintManager);
                m_tokenTypeMapper = new DefaultTokenTypeMapper( this);
            }
            // The type manager always comes from whichever schema manager was chosen above, so
            // types stay consistent with the schemas in use.
            m_typeManager = m_schemaManager.getTypeManager();
    
            NamespaceContext p = m_parent.m_namespaceContext;
            // With INIT_OPT_SHARE_NAMESPACES, namespaces added through this context change the
            // parent's bindings; otherwise a child NamespaceContext over the parent's is made, and
            // the active-namespaces flag is passed to it.
            if( shareNamespaces) {
                m_namespaceContext = p;
            }else{
                m_namespaceContext =
                    NamespaceContext.newInstance(
                        p,
                        activeNamespaces);
            }
            // With INIT_OPT_DISABLE_VARIABLES the map is immutable and addVariable will fail; a
            // LinkedHashMap keeps declaration order for getAllVariables.
            m_nameVariableMap =
                (disableVariables)? Collections.emptyMap() : new LinkedHashMap<>();
            // Copies the parent's listener reference once, so a later setExceptionListener on the
            // parent does not reach this child.
            m_exceptionListener = m_parent.getExceptionListener();
        }
    }

    public enum ContextKind {
        CONNECTION,
        OTHER,
    }

    /**
     * Plain contexts report OTHER; getConnectionContext and getModuleEntityResolver stop their
     * walks only at a context that reports CONNECTION.
     */
    public ContextKind getContextKind() { return ContextKind.OTHER; }

    /**
     * Walks up to the first context that reports CONNECTION. Precondition: such a context must
     * exist in the chain, because the walk otherwise reaches the root and calls through its null
     * parent.
     */
    public ConnectionContext getConnectionContext() {
        if( getContextKind() == ContextKind.CONNECTION ) {
            return (ConnectionContext)this;
        }
        return m_parent.getConnectionContext();
    }

    /**
     * The cache belongs to this context only and is created on first use. A second put with the
     * same id replaces the earlier collator, and synchronization pairs it with getCachedCollator.
     */
    public synchronized void cacheCollator( String id, XQueryCollator c)
        throws XQueryException
    {
        if( m_collatorCache == null) {
            m_collatorCache = new HashMap<String, XQueryCollator>();
        }
        m_collatorCache.put( id, c);
    }

    /**
     * Goes into this context's NamespaceContext, which is the parent's own object when namespaces
     * are shared.
     */
    public void addNamespace(
        String prefix,
        String uri)
    {
        m_namespaceContext.addNamespace( prefix,uri);
    }

    public void addNamespace( NamespaceBinding binding) {
        m_namespaceContext.addNamespace( binding);
    }

    /**
     * The duplicate check looks only at this context's map, so a same-named variable in an
     * ancestor is shadowed rather than rejected. With ignoreDup true, a duplicate here replaces
     * the earlier entry. The except template builds the error from the variable's source location
     * and text.
     */
    public void addVariable(
        Variable      var,
        boolean       ignoreDup,
        XQueryException except
    )
        throws XQueryException
    {
        if( !ignoreDup && m_nameVariableMap.get( var.getName()) != null) {
            throw except.create( var.getSourceLocation(), var.toString());
        }
        m_nameVariableMap.put( var.getName(), var);
    }

    public void addVariable(Variable var, boolean ignoreDup) throws XQueryException {
        addVariable( var, ignoreDup, XQueryStaticException.DUP_VAR_QNAME);
    }

    public void addVariable(Variable var) throws XQueryException {
        addVariable( var, false);
    }

    public Map<String,String> getAllNamespaces() {
        return m_namespaceContext.getAllNamespaces();
    }

    /**
     * Not inherited from the parent; an unset allowance, or one that reports itself no longer
     * valid, yields null.
     */
    public Allowance getAllowance() {
        Allowance allowance = m_allowance;
        if(( allowance == null) || !allowance.isValid()) return null;
        return allowance;
    }

    /**
     * Merges variables from the whole chain into one map, with the nearest declaration winning.
     * For example, if the parent holds $a and $b and the child holds another $a, the result maps a
     * to the child's variable and b to the parent's.
     */
    public Map<QNameToken,Variable> getAllVariables() {
        Map<QNameToken,Variable> varMap =
          new LinkedHashMap<QNameToken,Variable>();
        List<Map<QNameToken,Variable>> maps =
          new LinkedList<Map<QNameToken,Variable>>();
        Context ctx = this;
        do {
            if( !ctx.m_nameVariableMap.isEmpty()) {
                maps.add( ctx.m_nameVariableMap);
            }
            ctx = ctx.m_parent;
        } while( ctx != null);
        // Iterating backwards applies the root-most map first, so maps nearer this context
        // overwrite ancestors' entries. LinkedHashMap keeps the position where a key was first
        // inserted.
        ListIterator<Map<QNameToken,Variable>> it =
          maps.listIterator( maps.size());
        while( it.hasPrevious()) {
            varMap.putAll( it.previous());
        }
        return varMap;
    }

    public AuditEvent getAuditEvent() {
        AuditEvent auditEvent = m_auditEvent;
        return (auditEvent != null)? auditEvent : EmptyAuditEvent.EMPTY_EVENT;
    }

    public OXQCXQueryItemType getContextItemStaticType() {
        return (OXQCXQueryItemType)getValue( ValueKind.CONTEXT_ITEM_STATIC_TYPE);
    }

    /**
     * @return value of query base URI entity*/
    public AnyURI getBaseURIEntity() {
        return (AnyURI)getValue( ValueKind.BASE_URI_ENTITY);
    }

    /**
     * @return value of query base URI content*/
    public AnyURI getBaseURIContent() {
        return (AnyURI)getValue( ValueKind.BASE_URI_CONTENT);
    }

    /**
     * @return value of query base URI*/
    public AnyURI getBaseURI() {
        // At each level, the content URI is preferred over the entity URI before moving to the
        // parent. So a child that holds only an entity URI wins over a parent's content URI.
        return (AnyURI)getValue( ValueKind.BASE_URI_CONTENT,ValueKind.BASE_URI_ENTITY);
    }

    public LanguageProfile getLanguageProfile() {
        return (LanguageProfile)getValue( ValueKind.LANGUAGE_PROFILE);
    }

    /**
     * This getter and the similar ones below return false when no context in the chain set the
     * flag.
     */
    public boolean getFederationMode() {
        Boolean o = (Boolean)getValue( ValueKind.FEDERATION_MODE);
        return (o != null)? o.booleanValue() : false;
    }

    public boolean getEnableAsync() {
        Boolean o = (Boolean)getValue( ValueKind.ENABLE_ASYNC);
        return (o != null)? o.booleanValue() : false;
    }

    public boolean getEnableNonXDMUpdates() {
        Boolean o = (Boolean)getValue( ValueKind.ENABLE_NON_XDM_UPDATES);
        return (o != null)? o.booleanValue() : false;
    }

    public boolean getEnableUpdates() {
        Boolean o = (Boolean)getValue( ValueKind.ENABLE_UPDATES);
        return (o != null)? o.booleanValue() : false;
    }

    /**
     * Reads only this context's cache; collators cached on ancestors are not found.
     */
    public synchronized XQueryCollator getCachedCollator( String id) throws XQueryException {
        return (m_collatorCache == null)? null : m_collatorCache.get( id);
    }

    public ConstructionMode getConstructionMode() {
        return (ConstructionMode)getValue( ValueKind.CONSTRUCTION_MODE);
    }

    public CopyNamespacesMode getCopyNamespacesMode() {
        return (CopyNamespacesMode)getValue( ValueKind.COPYNAMESPACES_MODE);
    }

    public ConstraintManager getConstraintManager() {
        return m_constraintManager;
    }

    /**
     * Precondition: setCurrentTime must have been called on this very context, since
     * m_timestampInit is not inherited. The first call captures the time once under the lock, and
     * later calls return that same Calendar, so the current time stays fixed until setCurrentTime
     * resets it.
     */
    public Calendar getCurrentTime() {
        if( !m_timestampInit) throw new IllegalStateException( "Current time is not set");
        if( m_timestamp == null) {
            synchronized( this) {
                if( m_timestamp == null) m_timestamp = Calendar.getInstance();
            }
        }
        return m_timestamp;
    }

    /**
     * Created lazily, once per context. If two threads race, compareAndSet lets one manager win
     * and the loser returns the winner's, so callers share a single instance.
     */
    public DataSourceIdManager getDataSourceIdManager() {
        DataSourceIdManager idm = m_dataSourceIdManager.get();
        if( idm == null) {
            DataSourceIdManager tmp = new DataSourceIdManager();
            return m_dataSourceIdManager.compareAndSet( null, tmp)? tmp : m_dataSourceIdManager.get();
        }
        return idm;
    }

    /**
     * Returns the nearest COLLATION setting, or the fixed codepoint collation URI when no context
     * in the chain set one.
     */
    public String getDefaultCollation() {
        URIToken u = (URIToken)getValue( ValueKind.COLLATION);
        return (u == null)? "http://www.w3.org/2005/xpath-functions/collation/codepoint" : u.getURIValue();
    }

    /**
     * The default element namespace is stored as the binding for the null prefix in the
     * NamespaceContext.
     */
    public String getDefaultElementNamespace() {
        NamespaceBinding nsb =
            m_namespaceContext.getNamespace( null);
        return (nsb != null)? nsb.getURI() : null;
    }

    public String getDefaultFunctionNamespace() {
        return (String)getValue( ValueKind.DEFAULT_FUNCTION_NAMESPACE);
    }

    public Ordering getOrdering() {
        return (Ordering)getValue( ValueKind.ORDERING);
    }

    public EmptyOrder getDefaultOrderForEmptySequences() {
        return (EmptyOrder)getValue( ValueKind.ORDER_FOR_EMPTY_SEQ);
    }

    public BoundarySpacePolicy getBoundarySpacePolicy() {
        return (BoundarySpacePolicy)getValue( ValueKind.BOUNDARY_SPACE);
    }

    /**
     * Returns only this context's own resolver, which may be null; resolveEntity, by contrast,
     * consults the whole chain.
     */
    public OXQEntityResolver getEntityResolver() {
        return m_resolver;
    }

    /**
     * Returns the nearest resolver found below any connection context and below the root. The
     * CONNECTION check runs before the resolver check, so a connection context's own resolver is
     * never returned, and reaching either boundary yields null.
     */
    public OXQEntityResolver getModuleEntityResolver() {
        Context ctx = this;
        do {
            if( ctx.getContextKind() == ContextKind.CONNECTION) return null;
            if( ctx == staticContext) return null;
            if( ctx.m_resolver != null) return ctx.m_resolver;
            ctx = ctx.getParent();
        } while( ctx != null);
        return null;
    }

    /**
     * The nearest context with its own default collection URI decides; the result is null when
     * none in the chain has one.
     */
    public URIToken getDefaultCollectionURI() {
        if( m_defaultCollectionURI != null) return m_defaultCollectionURI;
        if( m_parent != null) return m_parent.getDefaultCollectionURI();
        return null;
    }

    public XQueryExceptionListener getExceptionListener() {
        return m_exceptionListener;
    }

    public DataSource.Kind getGenerateNodeIdsTypeForResult() {
        return (DataSource.Kind)getValue( ValueKind.NODE_IDS_TYPE);
    }

    /**
     * Unboxes directly; a value is always found because the root sets it.
     */
    public boolean getInfosetComments() {
        return ((Boolean)getValue( ValueKind.INFOSET_COMMENTS)).booleanValue();
    }

    /**
     * A property stored on the entity overrides the context-wide setting; a null entity or an
     * absent property falls back to the chain value. The overloads below follow the same pattern
     * for the other properties.
     */
    public boolean getInfosetComments( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 3) : null;
        return (l != null)? l.booleanValue() : getInfosetComments();
    }

    public boolean getInfosetNamespaces() {
        return ((Boolean)getValue( ValueKind.INFOSET_NAMESPACES)).booleanValue();
    }

    public boolean getInfosetNamespaces( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 4) : null;
        return (l != null)? l.booleanValue() : getInfosetNamespaces();
    }

    public boolean getInfosetSignificantWhitespace() {
        return ((Boolean)getValue( ValueKind.INFOSET_SIGNIFICANT_WHITESPACE)).booleanValue();
    }

    public boolean getInfosetInsignificantWhitespace() {
        return ((Boolean)getValue( ValueKind.INFOSET_INSIGNIFICANT_WHITESPACE)).booleanValue();
    }
    public boolean getInfosetSignificantWhitespace( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 5) : null;
        return (l != null)? l.booleanValue() : getInfosetSignificantWhitespace();
    }
    public boolean getInfosetInsignificantWhitespace( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 6) : null;
        return (l != null)? l.booleanValue() : getInfosetInsignificantWhitespace();
    }

    /**
     * Falls back to NullLogger when no context in the chain set a logger, so callers never get
     * null.
     */
    public XQueryLogger getLogger() {
        XQueryLogger l = (XQueryLogger)getValue( ValueKind.LOGGER);
        if( l != null) return l;
        return (m_parent != null)? m_parent.getLogger() : NullLogger.INSTANCE;
    }

    /**
     * Unlike getLogger, this returns null when no debug listener is set anywhere in the chain.
     */
    public DebugListener getDebugListener() {
        DebugListener dl = (DebugListener)getValue( ValueKind.DEBUG_LISTENER);
        if( dl != null) return dl;
        return (m_parent != null)? m_parent.getDebugListener() : null;
    }

    public TimeoutFactory getTimeout() {
        return (TimeoutFactory)getValue( ValueKind.TIMEOUT);
    }

    public boolean isDebuggerMode() {
        return getBooleanValue( ValueKind.DEBUGGER_MODE);
    }

    /**
     * Treats an unset flag as false.
     */
    private boolean getBooleanValue(ValueKind kind) {
        Boolean v = (Boolean)getValue( kind);
        return (v == null)? false : v.booleanValue();
    }
    public boolean isUseExternalStorage() {
        return getBooleanValue( ValueKind.USE_EXTERNAL_STORAGE);
    }
    public boolean isRelaxXQUFChecks() {
        return getBooleanValue( ValueKind.RELAX_XQUF_CHECKS);
    }

    public LibraryModule getModule() {
        return (LibraryModule)getValue( ValueKind.MODULE);
    }

    // looks the value up in this context first, then in its ancestors
    private Object getValue( ValueKind valueKind) {
        Object val = null;
        Context ctx = this;
        do {
            val = ctx.m_valueMap.get( valueKind);
            ctx = ctx.m_parent;
        } while( ( val == null) && ( ctx != null));
        return val;
    }

    private Object getValue( ValueKind priVal, ValueKind secVal) {
        Context ctx = this;
        Object val = null;
        do {
            val = ctx.m_valueMap.get( priVal);
            if( val == null) {
                val = ctx.m_valueMap.get( secVal);
            }
            ctx = ctx.m_parent;
        } while( ( val == null) && ( ctx != null));
        return val;
    }

    public String getNamespace( String prefix) {
        NamespaceBinding nsb =
            m_namespaceContext.getNamespace( prefix);
        return (nsb != null)? nsb.getURI() : null;
    }
    public NamespaceContext getNamespaceContext() {
        return m_namespaceContext;
    }

    public OperatorManager getOperatorManager() {
        return m_operatorManager;
    }
    /**
     * Returns the nearest existing cache in the chain, so descendants without their own share an
     * ancestor's cache. If none exists, a new map is installed on this context with compareAndSet,
     * and a losing thread returns the winner's map.
     */
    public ConcurrentMap<Operator,FirstOrderIterator> getOperatorCache() {
        ConcurrentMap<Operator,FirstOrderIterator> cache = null;
        Context ctx = this;
        do {
            cache = ctx.m_operatorCache.get();
            ctx = ctx.m_parent;
        } while( ( cache == null) && ( ctx != null));
        if( cache != null) return cache;
        ConcurrentMap<Operator,FirstOrderIterator> newCache =
            new ConcurrentHashMap<>();
        return m_operatorCache.compareAndSet( null, newCache)? newCache : m_operatorCache.get();
    }

    public Context getParent() {
        return m_parent;
    }

    /**
     * Returns the nearest list, which may belong to an ancestor; kinds other than SCHEMA and
     * MODULE are rejected.
     */
    public List<ImportDeclaration> getImports( OXQEntityKind kind) {
        switch( kind) {
        case SCHEMA :
            return (List<ImportDeclaration>)getValue( ValueKind.DECLARATION_IMPORT_SCHEMA);
        case MODULE :
            return (List<ImportDeclaration>)getValue( ValueKind.DECLARATION_IMPORT_MODULE);
        default : throw new IllegalArgumentException( String.valueOf( kind));
        }
    }

    /**
     * Kinds other than SCHEMA and MODULE fall through the switch and are ignored without error.
     */
    public void addImport( OXQEntityKind kind, ImportDeclaration idecl) {
        switch( kind) {
        case SCHEMA :
            addImport( ValueKind.DECLARATION_IMPORT_SCHEMA, idecl);
            break;
        case MODULE :
            addImport( ValueKind.DECLARATION_IMPORT_MODULE, idecl);
            break;
        }
    }

    /**
     * Clears the nearest list, which may be an ancestor's and therefore shared with it.
     */
    public void clearImports( OXQEntityKind kind) {
        List importList = getImports( kind);
        if( importList != null) {
            importList.clear();
        }
    }

    /**
     * If an ancestor already holds a list for this key, the declaration is appended to that shared
     * list. Only when no context in the chain has one is a new list created on this context.
     */
    private void addImport
        ( ValueKind propKey, ImportDeclaration idecl)
    {
        List importList = (List)getValue( propKey);
        if( importList == null) {
            importList = new ArrayList();
            m_valueMap.put( propKey, importList);
        }
        importList.add( idecl);
    }

    public List<Pair<QNameToken,XQSequenceType>> getExternalVariableDecls() {
        return (List<Pair<QNameToken,XQSequenceType>>)
            getValue( ValueKind.DECLARATION_EXTERNAL_VARIABLES);
    }
    public List<OXQFunctionMetaData> getExternalFunctionDecls() {
        return (List<OXQFunctionMetaData>)
            getValue( ValueKind.DECLARATION_EXTERNAL_FUNCTIONS);
    }
    /**
     * Like addImport, this appends to the nearest existing list, which may be an ancestor's, and
     * otherwise creates one on this context.
     */
    public void declareExternalVariable
        ( QNameToken vqn, XQSequenceType vtype)
    {
        List<Pair<QNameToken,XQSequenceType>> declList =
            getExternalVariableDecls();
        if( declList == null) {
            declList = new ArrayList<Pair<QNameToken,XQSequenceType>>();
            m_valueMap.put( ValueKind.DECLARATION_EXTERNAL_VARIABLES, declList);
        }
        declList.add( Pair.of( vqn, vtype));
    }
    /**
     * Clears the nearest list, which may be an ancestor's and therefore shared with it.
     */
    public void clearExternalVariableDeclarations() {
        List<Pair<QNameToken,XQSequenceType>> declList =
            getExternalVariableDecls();
        if( declList != null) {
            declList.clear();
        }
    }
    /**
     * Appends to the nearest external-function list in the chain, or creates one on this context.
     */
    public void declareExternalFunction( OXQFunctionMetaData fmeta) {
        List<OXQFunctionMetaData> declList =
            getExternalFunctionDecls();
        if( declList == null) {
            declList = new ArrayList<OXQFunctionMetaData>();
            m_valueMap.put( ValueKind.DECLARATION_EXTERNAL_FUNCTIONS, declList);
        }
        declList.add( fmeta);
    }
    public void clearExternalFunctionDeclarations() {
        List<OXQFunctionMetaData> declList =
            getExternalFunctionDecls();
        if( declList != null) {
            declList.clear();
        }
    }

    public String getPrefix( String uri) {
        return m_namespaceContext.getPrefix( uri);
    }

    /**
     * This and the integer getters below unbox the nearest value; they depend on the defaults set
     * on the root.
     */
    public int getHoldability() {
        return ((Integer)getValue( ValueKind.HOLDABILITY)).intValue();
    }

    public int getQueryLanguageTypeAndVersion() {
        return ((Integer)getValue( ValueKind.QUERY_LANGUAGE_TYPE_AND_VERSION)).intValue();
    }

    public int getScrollability() {
        return ((Integer)getValue( ValueKind.SCROLLABILITY)).intValue();
    }

    public int getBindingMode() {
        return ((Integer)getValue( ValueKind.BINDING_MODE)).intValue();
    }

    public int getQueryTimeout() {
        return ((Integer)getValue( ValueKind.QUERY_TIMEOUT)).intValue();
    }

    public int getProcessingMode() {
        return ((Integer)getValue( ValueKind.PROCESSING_MODE)).intValue();
    }

    public int getBindingTypeCheckMode() {
        return ((Integer)getValue( ValueKind.BINDING_TYPE_CHECK_MODE)).intValue();
    }

    public Object getProductExtension() {
        if( m_productExtension != null) return m_productExtension;
        if( m_parent != null) return m_parent.getProductExtension();
        return null;
    }

    /**
     * Returns the nearest factory in the chain, or null when none is set.
     */
    public XQueryPragmaListener.Factory getPragmaListenerFactory() {
        XQueryPragmaListener.Factory plfact = null;
        Context ctx = this;
        do {
            plfact = ctx.m_pragmaListenerFactory;
            ctx = ctx.m_parent;
        } while( ( plfact == null) && ( ctx != null));
        return plfact;
    }

    public QueryMode getQueryMode() {
        return (QueryMode)getValue( ValueKind.QUERY_MODE);
    }

    /**
     * Per-context only and not inherited; it defaults to 0 (CACHE_EXPIRE_DEFAULT).
     */
    public int getReduceCacheTTL() {
        return m_cache_expire_early;
    }

    /**
     * Created on first use, per context. Whether it is asynchronous is decided by getEnableAsync
     * at that moment, so changing that flag later has no effect. The field updater's compareAndSet
     * installs one manager, and a losing thread discards its own and uses the installed one.
     */
    public ResourceCloserManager getResourceCloserManager() {
        ResourceCloserManager rcm = m_resourceCloserManager;
        if( rcm == null) {
            XQueryWarningListener wtl = getWarningListener();
            rcm = (getEnableAsync())?
                new AsyncResourceCloserManager( wtl) :
                new HashResourceCloser( wtl);
            if( !RESOURCE_CLOSER_MANAGER_FIELD.compareAndSet( this, null, rcm)) {
                rcm = m_resourceCloserManager;
            }
        }
        return rcm;
    }

    public ResourceCloser getResourceCloser() {
        return getResourceCloserManager().getResourceCloser();
    }

    public XQuerySchemaManager getSchemaManager() {
        return m_schemaManager;
    }

    /**
     * One validator is cached for each lctx, compared by identity, and built from that context's
     * schema manager; the cache itself lives on this context.
     */
    public synchronized SimpleXMLValidator getSimpleXMLValidator( Context lctx) {
        if( m_simpleXMLValidators == null) {
            m_simpleXMLValidators = new IdentityHashMap<Context,SimpleXMLValidator>();
        }
        SimpleXMLValidator xmlv = m_simpleXMLValidators.get( lctx);
        if( xmlv == null) {
            xmlv = XMLValidatorFactory.createSimpleValidator( lctx.getSchemaManager());
            m_simpleXMLValidators.put( lctx, xmlv);
        }
        return xmlv;
    }

    /**
     * Double-checked creation on the volatile field. Without a page manager an AdvStore is used;
     * with one, a BinXMLStore bound to the root scope is used. The close hook is registered before
     * the store is published. When that scope closes, the store is closed and the field is
     * cleared, so the next call builds a fresh store.
     */
    public Store getStore() throws XQuerySystemException {
        if( m_store == null) {
            synchronized( this) {
                if( m_store == null) {
                    ResourceCloser.Scope store_scope = ResourceCloser.Scope.ROOT;
                    final AbstractStore store = getPageManager() == null ? new AdvStore( this) : new BinXMLStore( this, store_scope);
                    QuerySynchronization querySynchronization = new QuerySynchronization() {
                        public void onClose() throws XQueryException {
                            store.close();
                            m_store = null;
                        }
                    };
                    getResourceCloser().registerSynchronization( querySynchronization, store_scope);
                    m_store = store;
                }
            }
        }
        return m_store;
    }

    /**
     * One terminator per context, created on first request.
     */
    public synchronized QueryTerminator getQueryTerminator() {
        if( m_terminator == null) {
            m_terminator = new QueryTerminator();
        }
        return m_terminator;
    }

    /**
     * Needs setCurrentTime on this context, since getCurrentTime is called in both branches. With
     * no implicit zone set, the zone of the captured time is used; otherwise the set zone is
     * converted at that instant.
     */
    public DayTimeDuration getTimeZone() {
    	return m_implicitTimeZone == null
            ? Convert.getTimeZone( getCurrentTime())
            : Convert.toDayTimeDuration( m_implicitTimeZone, getCurrentTime());
    }

    /**
     * @return TimeZone that is currently valid for this query
     */
    public TimeZone getImplicitTimeZone() {
        return m_implicitTimeZone == null
            ? getCurrentTime().getTimeZone()
            : m_implicitTimeZone;
    }

    public void setTimeZone( TimeZone timeZone) {
    	m_implicitTimeZone = timeZone;
    }

    /**
     * Returns the raw setting, which is null when no zone was set, unlike getImplicitTimeZone.
     */
    public TimeZone getTimeZoneAsTimeZone() {
    	return m_implicitTimeZone;
    }

    /**
     * Returns the nearest factory, or BasicXTokenFactory when none is set. Precondition: any
     * factory set must also be an ExtendedTokenFactory, because the result is cast to that type.
     */
    public ExtendedTokenFactory getTokenFactory() {
        TokenFactory tf = null;
        Context ctx = this;
        do {
            tf = ctx.m_tokenFactory;
            ctx = ctx.m_parent;
        } while( ( tf == null) && ( ctx != null));
        return (tf == null)? BasicXTokenFactory.INSTANCE : (ExtendedTokenFactory)tf;
    }

    /**
     * Delegates to the parent, so the root's null is the result unless a context in the chain
     * returns something else.
     */
    public TransformationGraph getTransformationGraph() {
        return (m_parent != null)? m_parent.getTransformationGraph() : null;
    }

    public XQueryTypeManager getTypeManager() {
        return m_typeManager;
    }

    public TokenTypeMapper getTokenTypeMapper() {
        return m_tokenTypeMapper;
    }

    /**
     * Returns the nearest transaction manager set in the chain, or null.
     */
    public Object getTransactionManager() {
        Object tm = null;
        Context ctx = this;
        do {
            tm = ctx.m_transactionManager;
            ctx = ctx.m_parent;
        } while( ( tm == null) && ( ctx != null));
        return tm;
    }

    /**
     * Returns the nearest declaration for the name, so a child's variable shadows an ancestor's
     * variable of the same name.
     */
    public Variable getVariable( QNameToken key) {
        Variable var = null;
        Context ctx = this;
        do {
            var = ctx.m_nameVariableMap.get( key);
            ctx = ctx.m_parent;
        } while( ( var == null) && ( ctx != null));
        return var;
    }

    /**
     * Returns the nearest listener in the chain. If none exists anywhere, it installs one on this
     * context that passes each warning's text to the logger, looked up at the time of the warning,
     * so later calls find it at once.
     */
    public XQueryWarningListener getWarningListener() {
        Context ctx = this;
        do {
            XQueryWarningListener wtl = ctx.m_warningListener.get();
            if( wtl != null) return wtl;
            ctx = ctx.m_parent;
        } while( ctx != null);
        m_warningListener.set( new XQueryWarningListener() {
            public void giveWarning( XQueryWarning w) {
                getLogger().notice( w.toString());
            }
        });
        return m_warningListener.get();
    }

    /**
     * Same identity-keyed, create-on-miss caching as getSimpleXMLValidator, keyed by lctx.
     */
    public synchronized ParserFactory getXMLParserFactory( Context lctx) {
        ParserFactory psf = null;
        if( m_xmlParserFactories != null) {
            psf = m_xmlParserFactories.get( lctx);
        }else{
            m_xmlParserFactories = new IdentityHashMap<Context,ParserFactory>();
        }
        if( psf == null) {
            psf = new ParserFactory( lctx);
            m_xmlParserFactories.put( lctx, psf);
        }
        return psf;
    }

    public Integer getXMLParserDocumentURIMode() {
        return (Integer)getValue( ValueKind.XML_PARSER_DOCUMENT_URI_MODE);
    }

    /**
     * An entity property, when present, overrides the document URI mode; otherwise the nearest
     * context value is used.
     */
    public Integer getXMLParserDocumentURIMode( OXQEntity entity) throws XQueryException {
        Integer l = (entity != null)? (Integer)entity.getProperty( 0) : null;
        return (l != null)? l : getXMLParserDocumentURIMode();
    }

    public boolean getXMLParserDetectEncoding() {
        return ((Boolean)getValue( ValueKind.XML_PARSER_DETECT_ENCODING)).booleanValue();
    }
    public boolean getXMLParserDetectEncoding( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 1) : null;
        return (l != null)? l.booleanValue() : getXMLParserDetectEncoding();
    }

    public boolean getXMLParserValidating() {
        return ((Boolean)getValue( ValueKind.XML_PARSER_VALIDATING)).booleanValue();
    }
    public boolean getXMLParserValidating( OXQEntity entity) throws XQueryException {
        Boolean l = (entity != null)? (Boolean)entity.getProperty( 2) : null;
        return (l != null)? l.booleanValue() : getXMLParserValidating();
    }

    /**
     * One DomFactory per context, created on first request.
     */
    public synchronized DomFactory getDomFactory() {
        if( m_domFactory == null) {
            m_domFactory = new DomFactory(this);
        }
        return m_domFactory;
    }

    public boolean getDomPassthrough() {
        return ((Boolean)getValue( ValueKind.DOM_PASSTHROUGH)).booleanValue();
    }

    public boolean getDomUseFNT() {
        return ((Boolean)getValue( ValueKind.DOM_USE_FNT)).booleanValue();
    }

    /**
     * The counter is per context and starts at 0, so the first call returns 1.
     */
    public long incAndGetCounter() {
        return m_counter.incrementAndGet();
    }

    /**
     * Walks from this context toward the root, so the result is true when ctx is this context or
     * one of its ancestors. For example, any context returns true for staticContext.
     */
    public boolean isAncestorOrSelfOf( Context ctx) {
        Context curCtx = this;
        do {
            if( curCtx == ctx) return true;
            curCtx = curCtx.getParent();
        } while( curCtx != null);
        return false;
    }

    public void setAllowance( Allowance a) {
        m_allowance = a;
    }

    public void setAuditEvent( AuditEvent e) {
        m_auditEvent = e;
    }

    public void setContextItemStaticType( OXQCXQueryItemType sType) {
        m_valueMap.put( ValueKind.CONTEXT_ITEM_STATIC_TYPE,sType);
    }

    /**
     * A non-null URI must pass the base URI check or an exception is thrown; a null stores null,
     * which lookups treat as unset, so the parent's value shows through.
     */
    public void setBaseURIContent( AnyURI uri) throws XQueryException {
        setBaseURI( uri, ValueKind.BASE_URI_CONTENT);
    }

    public void setBaseURIEntity( AnyURI uri) throws XQueryException {
        setBaseURI( uri, ValueKind.BASE_URI_ENTITY);
    }

    private void setBaseURI( AnyURI uri, ValueKind propKey) throws XQueryException {
        if( uri != null) uri.checkIfValidBaseURI();
        m_valueMap.put( propKey, uri);
    }

    /**
     * Rejects a second declaration in the same context with XUST0003. The check uses containsKey
     * and looks only at this context's map, so an ancestor's mode does not count.
     */
    public void setRevalidationMode( RevalidationMode mode) throws XQueryException {
    	if( m_valueMap.containsKey( ValueKind.REVALIDATION_MODE)) {
    		throw XQueryUpdateException.XUST0003.create();
        }
    	m_valueMap.put( ValueKind.REVALIDATION_MODE, mode);
    }

    public void setLanguageProfile( LanguageProfile profile) {
        m_valueMap.put( ValueKind.LANGUAGE_PROFILE, profile);
    }

    public void setFederationMode( boolean m) {
    	m_valueMap.put( ValueKind.FEDERATION_MODE, Boolean.valueOf( m));
    }

    public void setEnableAsync( boolean m) {
        m_valueMap.put( ValueKind.ENABLE_ASYNC, Boolean.valueOf( m));
    }

    public void setEnableNonXDMUpdates( boolean m) {
    	m_valueMap.put( ValueKind.ENABLE_NON_XDM_UPDATES, Boolean.valueOf( m));
    }

    public void setEnableUpdates( boolean m) {
    	m_valueMap.put( ValueKind.ENABLE_UPDATES, Boolean.valueOf( m));
    }

    public void setConstructionMode( ConstructionMode mode) {
        m_valueMap.put( ValueKind.CONSTRUCTION_MODE, mode);
    }

    public void setCopyNamespacesMode( CopyNamespacesMode mode) {
        m_valueMap.put( ValueKind.COPYNAMESPACES_MODE, mode);
    }

    /**
     * Drops any captured time so that the next getCurrentTime captures a new one; it also marks
     * this context as allowed to report time.
     */
    public void setCurrentTime() {
        m_timestamp = null;
        m_timestampInit = true;
    }

    /**
     * Converts the string with the chain's token factory, so a malformed URI can surface as an
     * XQueryException.
     */
    public void setDefaultCollation( String uri)
            throws XQueryException
    {
        m_valueMap.put( ValueKind.COLLATION,getTokenFactory().createURI( uri));
    }

    public void setDefaultElementNamespace( String uri) {
        // the zero-length URI means no namespace: an unbinding, as NamespaceContext keeps it
        m_namespaceContext.addNamespace(
            null,
            (uri != null && uri.length() == 0) ? null : uri);
    }

    public void setDefaultFunctionNamespace( String uri) {
        setValue( ValueKind.DEFAULT_FUNCTION_NAMESPACE, uri);
    }

    public void setOrdering( Ordering ordering)
    {
        m_valueMap.put( ValueKind.ORDERING, ordering);
    }

    /**
     * Only LEAST and GREATEST are accepted; null and any other value are rejected.
     */
    public void setDefaultOrderForEmptySequences( EmptyOrder order)
    {
        if(( order != EmptyOrder.LEAST) && ( order != EmptyOrder.GREATEST)) {
            throw new IllegalArgumentException( String.valueOf( order));
        }
        m_valueMap.put( ValueKind.ORDER_FOR_EMPTY_SEQ, order);
    }

    public void setBoundarySpacePolicy( BoundarySpacePolicy policy)
    {
        m_valueMap.put( ValueKind.BOUNDARY_SPACE, policy);
    }

    public void setEntityResolver( OXQEntityResolver resolver)
    {
        m_resolver = resolver;
    }

    /**
     * Uses BasicTokenFactory directly rather than the chain's token factory; null clears the local
     * value so the parent's value shows through.
     */
    public void setDefaultCollectionURI( String uri)
    {
        m_defaultCollectionURI = (uri != null)?
            BasicTokenFactory.INSTANCE.createURI( uri) : null;
    }

    public void setExceptionListener( XQueryExceptionListener l)
    {
        // Null is rejected, so getExceptionListener never returns null for this context.
        if( l == null) throw new IllegalArgumentException();
        m_exceptionListener = l;
    }

    public void setGenerateNodeIdsTypeForResult( DataSource.Kind kind)
    {
        m_valueMap.put( ValueKind.NODE_IDS_TYPE, kind);
    }

    /**
     * A null argument is stored as unset, so the plain getter falls back to the parent's value.
     * This holds for the other Boolean setters as well.
     */
    public void setInfosetComments( Boolean value) {
        setValue( ValueKind.INFOSET_COMMENTS, value);
    }

    public void setInfosetNamespaces( Boolean value) {
        setValue( ValueKind.INFOSET_NAMESPACES, value);
    }

    public void setInfosetSignificantWhitespace( Boolean value) {
        setValue( ValueKind.INFOSET_SIGNIFICANT_WHITESPACE, value);
    }

    public void setInfosetInsignificantWhitespace( Boolean value) {
        setValue( ValueKind.INFOSET_INSIGNIFICANT_WHITESPACE, value);
    }

    public void setLogger( XQueryLogger logger) {
        m_valueMap.put( ValueKind.LOGGER, logger);
    }

    public void setModule( LibraryModule module) {
        m_valueMap.put( ValueKind.MODULE, module);
    }

    public void setDebugListener( DebugListener dl) {
        m_valueMap.put( ValueKind.DEBUG_LISTENER, dl);
    }

    public void setTimeout( TimeoutFactory tf) {
        m_valueMap.put( ValueKind.TIMEOUT, tf);
    }

    public void setDebuggerMode( Boolean b) {
        m_valueMap.put( ValueKind.DEBUGGER_MODE, b);
    }

    public void setUseExternalStorage( Boolean b) {
        m_valueMap.put( ValueKind.USE_EXTERNAL_STORAGE, b);
    }

    public void setRelaxXQUFChecks( Boolean b) {
        m_valueMap.put( ValueKind.RELAX_XQUF_CHECKS, b);
    }

    private void setValue(ValueKind kind, Object value) {
        m_valueMap.put( kind, value);
    }

    public void setPragmaListenerFactory( XQueryPragmaListener.Factory factory) {
        m_pragmaListenerFactory = factory;
    }

    public void setHoldability( int holdability) {
        setValue( ValueKind.HOLDABILITY, holdability);
    }

    /**
     * A value of -1 switches this context's profile to XPATH. Any other value resets the profile
     * to the default only if the profile seen through the chain is currently XPATH. For example,
     * setting -1 and then 1 leaves the default profile stored here.
     */
    public void setQueryLanguageTypeAndVersion( int typeAndVersion) {
        setValue( ValueKind.QUERY_LANGUAGE_TYPE_AND_VERSION, typeAndVersion);
        if( typeAndVersion == -1) {
            setLanguageProfile( LanguageProfile.XPATH);
        }else if( getLanguageProfile() == LanguageProfile.XPATH) {
            setLanguageProfile( XQRL.DEFAULT_LANGUAGE_PROFILE);
        }
    }

    public void setScrollability( int scrollability) {
        setValue( ValueKind.SCROLLABILITY, scrollability);
    }

    public void setBindingMode( int mode) {
        setValue( ValueKind.BINDING_MODE, mode);
    }

    public void setQueryTimeout( int timeout) {
        setValue( ValueKind.QUERY_TIMEOUT, timeout);
    }

    public void setProcessingMode( int mode) {
        setValue( ValueKind.PROCESSING_MODE, mode);
    }

    public void setBindingTypeCheckMode( int mode) {
        setValue( ValueKind.BINDING_TYPE_CHECK_MODE, mode);
    }

    public void setProductExtension( Object o) {
        m_productExtension = o;
    }

    public void setQueryMode( QueryMode mode) {
        if( mode == null) throw new IllegalArgumentException();
        setValue( ValueKind.QUERY_MODE, mode);
    }

    /**
     * Accepts non-negative values or CACHE_EXPIRE_NOW. Other negative values, such as -5, are
     * ignored and keep the previous setting.
     */
    public void setReduceCacheTTL( int ttl) {
      if( ttl >= 0) {
          m_cache_expire_early = ttl;
      }else if( ttl == CACHE_EXPIRE_NOW) {
          m_cache_expire_early = CACHE_EXPIRE_NOW;
      }
    }

    public void setResourceCloserManager( ResourceCloserManager rcm) {
        m_resourceCloserManager = rcm;
    }

    public void setTokenFactory( TokenFactory tfact) {
        m_tokenFactory = tfact;
    }

    public void setTransactionManager( Object o) {
        m_transactionManager = o;
    }

    /**
     * Null is rejected; a listener set here overrides ancestors' listeners for this context and
     * its descendants that have none.
     */
    public void setWarningListener( XQueryWarningListener wtl) {
        if( wtl == null) throw new IllegalArgumentException();
        m_warningListener.set( wtl);
    }

    public void setXMLParserDocumentURIMode( Integer mode) {
        setValue( ValueKind.XML_PARSER_DOCUMENT_URI_MODE, mode);
    }

    public void setXMLParserDetectEncoding( Boolean detect) {
        setValue( ValueKind.XML_PARSER_DETECT_ENCODING, detect);
    }

    /**
     * Parses the string with OXQCOptions.parseBoolean, so an unparsable value surfaces as an
     * XQueryException before anything is stored.
     */
    public void setXMLParserDetectEncoding( String detect) throws XQueryException {
        setXMLParserDetectEncoding( Boolean.valueOf(
            OXQCOptions.parseBoolean( detect)));
    }

    public void setXMLParserValidating( Boolean validating) {
        setValue( ValueKind.XML_PARSER_VALIDATING, validating);
    }

    public void setValidating( String validating) throws XQueryException {
        setXMLParserValidating( Boolean.valueOf(
            OXQCOptions.parseBoolean( validating)));
    }

    /**
     * The field starts as the shared immutable empty set; because only adds follow, the first add
     * swaps in a private HashSet.
     */
    public void xqse_setVarInitialized( Variable var) {
        if( m_xqse_initializedVars.isEmpty()) {
            m_xqse_initializedVars = new HashSet<Variable>();
        }
        m_xqse_initializedVars.add( var);
    }
    /**
     * Checks this context and then its ancestors recursively, so a variable initialized in an
     * ancestor counts as initialized here.
     */
    public boolean xqse_isVarInitialized( Variable var) {
        if( m_xqse_initializedVars.contains( var)) return true;
        if( m_parent != null) return m_parent.xqse_isVarInitialized( var);
        return false;
    }
    /**
     * Iterates only this context's set, not its ancestors'.
     */
    public Iterator xqse_getInitializedVars() {
        return m_xqse_initializedVars.iterator();
    }

    public void setDomPassthrough( boolean passthrough) {
        m_valueMap.put( ValueKind.DOM_PASSTHROUGH, Boolean.valueOf( passthrough));
    }

    public void setDomUseFNT( boolean useFNT) {
        m_valueMap.put( ValueKind.DOM_USE_FNT, Boolean.valueOf( useFNT));
    }

    public void setGlobalVariableSubstitution( Substitution subst) {
        m_globalVarSubst = subst;
    }
    public Substitution getGlobalVariableSubstitution() {
        return m_globalVarSubst;
    }

    public OXQCConnection getXQConnection() {
        return (OXQCConnection)getValue( ValueKind.XQCONNECTION);
    }

    public void setXQConnection( OXQCConnection xquc) {
        setValue( ValueKind.XQCONNECTION, xquc);
    }

    public void setUndeclaredFunctionUse( boolean b) {
        setValue( ValueKind.UNDECLARED_FUNCTION_USE, Boolean.valueOf(b));
    }
    public boolean getUndeclaredFunctionUse() {
        Boolean b = (Boolean)getValue( ValueKind.UNDECLARED_FUNCTION_USE);
        return (b != null)? b.booleanValue() : false;
    }
    public void setUndeclaredVariableUse( XQSequenceType type) {
        setValue( ValueKind.UNDECLARED_VARIABLE_USE, type);
    }
    public XQSequenceType getUndeclaredVariableUse() {
        return (XQSequenceType)getValue( ValueKind.UNDECLARED_VARIABLE_USE);
    }

    public PageManager getPageManager() {
        return m_pageManager;
    }

    public void setPageManager( PageManager pm) {
        m_pageManager = pm;
    }

    /**
     * Returns the value already mapped to the key, or the given value when it was inserted now.
     */
    private static <K, V> V putIfAbsentGet( ConcurrentMap<K, V> map, K key, V value) {
        V prev = map.putIfAbsent( key, value);
        return (prev != null)? prev : value;
    }

    // asks the resolvers of this context and its ancestors in turn
    @Override
    public final OXQEntity resolveEntity(
        OXQEntityKind kind,
        OXQEntityLocator locator,
        OXQEntityResolverRequestOptions options,
        XQuerySourceLocation loc)
        throws XQuerySystemException, XQueryEntityResolverException
    {
        // Null options fall back to the default request options before any resolver is asked.
        if( options == null) {
            options = XQueryEntityResolverRequestOptions.DEFAULT;
        }
        try {
            Context ctx = this;
            do {
                OXQEntityResolver resolver = ctx.m_resolver;
                if( resolver != null) {
                    OXQEntity entity = resolver.resolveEntity( kind, locator, options);
                    // An entity whose data is null counts as unresolved, so the next ancestor's
                    // resolver is tried; null is returned when no resolver in the chain produces
                    // data.
                    if(( entity != null) && ( entity.getData() != null)) return entity;
                }
                ctx = ctx.m_parent;
            } while( ctx != null);
            return null;
        } catch( XQException e) {
            // Attaches the caller's source location when there is one. System exceptions pass
            // through unchanged; other XQJ exceptions are wrapped as resolver exceptions.
            if(( loc != null) && ( e instanceof XQueryException)) {
                ((XQueryException)e).setSourceLocation( loc);
            }
            if( e instanceof XQuerySystemException) throw (XQuerySystemException)e;
            throw new XQueryEntityResolverException( e);
        } catch( IOException e) {
            // An I/O interruption becomes the runtime interrupt error; other I/O failures are
            // wrapped as resolver exceptions.
            if( e instanceof ClosedByInterruptException) {
                throw (XQuerySystemException)XQuerySystemException.RT_INTERRUPT.create( loc, e, new Object[0]);
            }
            throw new XQueryEntityResolverException( e);
        }
    }

    /**
     * These are the keys of m_valueMap; each setter writes its kind into this context only, and
     * getValue resolves it through the chain.
     */
    enum ValueKind {
        BASE_URI_CONTENT,
        BASE_URI_ENTITY,
        BOUNDARY_SPACE,
        COLLATION,
        CONSTRUCTION_MODE,
        CONTEXT_ITEM_STATIC_TYPE,
        COPYNAMESPACES_MODE,
        DEBUG_LISTENER,
        DEBUGGER_MODE,
        DECLARATION_IMPORT_SCHEMA,
        DECLARATION_IMPORT_MODULE,
        DECLARATION_EXTERNAL_VARIABLES,
        DECLARATION_EXTERNAL_FUNCTIONS,
        DEFAULT_FUNCTION_NAMESPACE,
        DOM_USE_FNT,
        DOM_PASSTHROUGH,
        ENABLE_ASYNC,
        ENABLE_NON_XDM_UPDATES,
        ENABLE_UPDATES,
        FEDERATION_MODE,
        LANGUAGE_PROFILE,
        LOGGER,
        MODULE,
        NODE_IDS_TYPE,
        ORDER_FOR_EMPTY_SEQ,
        ORDERING,
        QUERY_MODE,
        RELAX_XQUF_CHECKS,
        REVALIDATION_MODE,
        TIMEOUT,
        UNDECLARED_FUNCTION_USE,
        UNDECLARED_VARIABLE_USE,
        USE_EXTERNAL_STORAGE,
        XML_PARSER_FACTORY,
        XML_PARSER_DOCUMENT_URI_MODE,
        XML_PARSER_DETECT_ENCODING,
        XML_PARSER_VALIDATING,
        INFOSET_NAMESPACES,
        INFOSET_SIGNIFICANT_WHITESPACE,
        INFOSET_INSIGNIFICANT_WHITESPACE,
        INFOSET_COMMENTS,
        XQCONNECTION,
        HOLDABILITY,
        QUERY_LANGUAGE_TYPE_AND_VERSION,
        SCROLLABILITY,
        BINDING_MODE,
        QUERY_TIMEOUT,
        PROCESSING_MODE,
        BINDING_TYPE_CHECK_MODE
    }

    private final AtomicReference<DataSourceIdManager> m_dataSourceIdManager = new AtomicReference<>();
    /**
     * Volatile because getStore reads it outside the lock before the locked re-check.
     */
    private volatile Store m_store;
    private XQueryExceptionListener m_exceptionListener;
    private TimeZone m_implicitTimeZone;
    private final AtomicLong m_counter;
    private final Map<ValueKind, Object> m_valueMap;
    private final AtomicReference<ConcurrentMap<Operator, FirstOrderIterator>> m_operatorCache = new AtomicReference<>();
    private final OperatorManager m_operatorManager;
    protected Substitution m_globalVarSubst;
    protected QueryTerminator m_terminator;
    private final Context m_parent;
    private XQueryPragmaListener.Factory m_pragmaListenerFactory;
    private final NamespaceContext m_namespaceContext;
    private Object m_productExtension;
    /**
     * Volatile because resolveEntity and getModuleEntityResolver read other contexts' resolvers
     * without locking.
     */
    private volatile OXQEntityResolver m_resolver;
    private URIToken m_defaultCollectionURI;
    private final XQuerySchemaManager m_schemaManager;
    protected volatile ResourceCloserManager m_resourceCloserManager;
    /**
     * Needs the target field to be a volatile reference field, and lets getResourceCloserManager
     * install a manager with compareAndSet without an AtomicReference wrapper.
     */
    private static final AtomicReferenceFieldUpdater<Context, ResourceCloserManager> RESOURCE_CLOSER_MANAGER_FIELD =
        AtomicReferenceFieldUpdater.newUpdater( Context.class, ResourceCloserManager.class, "m_resourceCloserManager");
    private Map<Context, SimpleXMLValidator> m_simpleXMLValidators;
    private Map<Context, ParserFactory> m_xmlParserFactories;
    private final XQueryTypeManager m_typeManager;
    private TokenFactory m_tokenFactory;
    private final TokenTypeMapper m_tokenTypeMapper;
    private Map<QNameToken, Variable> m_nameVariableMap;
    private Object m_transactionManager;
    private Map<String, XQueryCollator> m_collatorCache;
    private Allowance m_allowance;
    /**
     * Starts as the shared immutable empty set, which xqse_setVarInitialized replaces on its first
     * add.
     */
    private Set<Variable> m_xqse_initializedVars = Collections.emptySet();
    private PageManager m_pageManager;
    private DomFactory m_domFactory;
    /**
     * Holds either a non-negative TTL or CACHE_EXPIRE_NOW, as enforced by setReduceCacheTTL.
     */
    private int m_cache_expire_early = 0;
    public static final int CACHE_EXPIRE_DEFAULT = 0;
    public static final int CACHE_EXPIRE_NOW = -1;
    private final AtomicReference<XQueryWarningListener> m_warningListener = new AtomicReference<>();
    /**
     * Volatile for the double-checked capture in getCurrentTime; null means that the next read
     * captures a new time.
     */
    private volatile Calendar m_timestamp;
    private boolean m_timestampInit;
    /**
     * The root of every context chain, built once during class initialization. Static initializers
     * run in textual order, so the field updater above already exists when this constructor runs.
     */
    public static final Context staticContext = new Context( null, INIT_OPT_BASE_CONTEXT, null);
}
