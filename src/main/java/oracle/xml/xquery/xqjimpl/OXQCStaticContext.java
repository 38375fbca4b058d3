/*
 * Holds XQJ static-context settings as local overrides on top of a backing Context, which supplies
 * the value of any setting left unset. Most scalar fields stay null until a setter runs, and their
 * getters then fall back to the Context. Namespaces, imports, variables and functions are copied
 * from the Context on first access and edited locally after that. applyToContext writes every
 * effective setting onto a target Context and replaces its namespaces, imports and external
 * declarations. The inner view class exposes the package-private import, variable, function, mode
 * and resolver methods through the OXQStaticContext interface.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQConstants;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.OXQStaticContext;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.compiler.Ordering;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

/**
 * createOXQView near the end supplies the OXQStaticContext view object that this accessor base is
 * typed on.
 */
public class OXQCStaticContext extends OXQCViewAccessor<OXQStaticContext> implements XQStaticContext
{
    /**
     * Gives the fallback for every unset setting and the first contents of each lazily built
     * collection; being final, it is the same Context for the life of this object.
     */
    final Context context;
    /**
     * Null until initNamespaces first runs; volatile because that method uses double-checked
     * locking. A null map value marks a prefix that declareNamespace set to the empty URI.
     */
    volatile Map<String, String> namespaces;
    volatile List<ImportDeclaration> schemaImports;
    volatile List<ImportDeclaration> moduleImports;
    volatile Map<QName, XQSequenceType> variables;
    /**
     * Keyed by name plus arity, so one name may hold several declarations with different parameter
     * counts, and redeclaring the same name and arity replaces the earlier entry.
     */
    volatile Map<Pair<QName, Integer>, OXQFunctionMetaData> functions;
    /**
     * A null here and in the scalar fields below means "use the backing Context's value"; unlike
     * the collections, these fields are not volatile.
     */
    BoundarySpacePolicy boundarySpace;
    ConstructionMode constructionMode;
    /**
     * Tri-state: null defers to the Context's copy-namespaces mode, while TRUE or FALSE overrides
     * that half of it.
     */
    Boolean copyNamespacesPreserve;
    Boolean copyNamespacesInherit;
    EmptyOrder defaultEmptyOrder;
    Ordering ordering;
    /**
     * Filled from the Context by getContextItemStaticType when still null, so after that call it
     * no longer tracks the Context.
     */
    OXQCXQueryItemType contextItemStaticType;
    String defaultCollation;
    String baseUri;
    String defaultElementTypeNamespace;
    String defaultFunctionNamespace;
    Integer holdability;
    Integer queryLanguageTypeAndVersion;
    Integer scrollability;
    Integer bindingMode;
    Integer queryTimeout;
    Integer processingMode;
    Integer bindingTypeCheckMode;
    OXQEntityResolver entityResolver;
    String moduleUri;
    /**
     * When false, applyToContext throws before touching the target Context.
     */
    boolean applicable;

    public OXQCStaticContext(Context context, boolean applicable)
    {
        this.context = context;
        // Taken once here, so a resolver set on the Context later is not seen; applyToContext
        // always writes this field to the target.
        this.entityResolver = context.getModuleEntityResolver();
        this.applicable = applicable;
    }

    /**
     * Collections are copied only if the source has already loaded them; an unloaded one stays
     * null and is later loaded from the same Context. The map and list copies are shallow, so the
     * element objects are shared between both instances.
     */
    OXQCStaticContext(OXQCStaticContext that)
    {
        // The delegated constructor reads the module resolver from the Context, but the source's
        // resolver replaces it near the end.
        this (that.context, that.applicable);
        if (that.namespaces !=null) this.namespaces = new LinkedHashMap<String, String>(that.namespaces);
        if (that.schemaImports !=null) this.schemaImports = new ArrayList<ImportDeclaration>(that.schemaImports);
        if (that.moduleImports !=null) this.moduleImports = new ArrayList<ImportDeclaration>(that.moduleImports);
        if (that.variables !=null) this.variables = new LinkedHashMap<QName, XQSequenceType>(that.variables);
        if (that.functions !=null) this.functions = new LinkedHashMap<Pair<QName,Integer>, OXQFunctionMetaData>(that.functions);
        this.baseUri = that.baseUri;
        this.boundarySpace = that.boundarySpace;
        this.constructionMode = that.constructionMode;
        this.contextItemStaticType = that.contextItemStaticType;
        this.copyNamespacesPreserve = that.copyNamespacesPreserve;
        this.copyNamespacesInherit = that.copyNamespacesInherit;
        this.defaultCollation = that.defaultCollation;
        this.defaultElementTypeNamespace = that.defaultElementTypeNamespace;
        this.defaultFunctionNamespace = that.defaultFunctionNamespace;
        this.defaultEmptyOrder = that.defaultEmptyOrder;
        this.ordering = that.ordering;
        this.holdability = that.holdability;
        this.queryLanguageTypeAndVersion = that.queryLanguageTypeAndVersion;
        this.scrollability = that.scrollability;
        this.bindingMode = that.bindingMode;
        this.queryTimeout = that.queryTimeout;
        this.processingMode = that.processingMode;
        this.bindingTypeCheckMode = that.bindingTypeCheckMode;
        this.entityResolver = that.entityResolver;
        this.moduleUri = that.moduleUri;
    }

    /**
     * Each step takes the local value when set and this.context's value when not. Every
     * collection's init runs before the matching clear on theContext, so an unloaded collection is
     * read from this.context before theContext changes; this matters when both are the same
     * object.
     */
    public void applyToContext(Context theContext) throws XQueryException
    {
        if (applicable == false)
        	throw XQuerySystemException.BAD_STARTING_CONTEXT.create();
        // Clearing the target first means its namespaces end up as exactly this object's map, with
        // no prefixes left over from earlier.
        initNamespaces();
        // Each prefix is undeclared by binding it to the empty URI; the empty prefix is kept,
        // since unbinding it that way is not done here.
        for (String prefix : theContext.getAllNamespaces().keySet()) {
            // Undeclare every prefix except the empty one.
            if (prefix.equals("")) continue;
            theContext.addNamespace(prefix, "");
        }
        // Entries whose value is null, written by declareNamespace for an empty URI, are passed on
        // as null.
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
        	theContext.addNamespace(entry.getKey(), entry.getValue());
        }

        if (boundarySpace == null)
            theContext.setBoundarySpacePolicy(this.context.getBoundarySpacePolicy());
        else
            theContext.setBoundarySpacePolicy(boundarySpace);

        if (constructionMode == null)
            theContext.setConstructionMode(this.context.getConstructionMode());
        else
            theContext.setConstructionMode(constructionMode);

        if (contextItemStaticType == null)
            theContext.setContextItemStaticType(this.context.getContextItemStaticType());
        else
            theContext.setContextItemStaticType(contextItemStaticType);

        {
            // The two XQJ halves are folded into one enum. Example: preserve unset with a Context
            // mode of PRESERVE_NO_INHERIT, and inherit set to TRUE, gives xqPreserve=true and
            // xqInherit=true, so PRESERVE_INHERIT.
            boolean xqInherit = (getCopyNamespacesModeInherit() == XQConstants.COPY_NAMESPACES_MODE_INHERIT);
            boolean xqPreserve = (getCopyNamespacesModePreserve() == XQConstants.COPY_NAMESPACES_MODE_PRESERVE);
            if (xqPreserve && xqInherit) theContext.setCopyNamespacesMode(CopyNamespacesMode.PRESERVE_INHERIT); else
            if (!xqPreserve && xqInherit) theContext.setCopyNamespacesMode(CopyNamespacesMode.NO_PRESERVE_INHERIT); else
            if (xqPreserve && !xqInherit) theContext.setCopyNamespacesMode(CopyNamespacesMode.PRESERVE_NO_INHERIT); else
            if (!xqPreserve && !xqInherit) theContext.setCopyNamespacesMode(CopyNamespacesMode.NO_PRESERVE_NO_INHERIT);
        }

        // The element and function namespace getters turn a null from the Context into "", so the
        // target receives "" rather than null.
        theContext.setDefaultCollation(getDefaultCollation());
        theContext.setDefaultElementNamespace(getDefaultElementTypeNamespace());
        theContext.setDefaultFunctionNamespace(getDefaultFunctionNamespace());

        if (defaultEmptyOrder == null)
            theContext.setDefaultOrderForEmptySequences(this.context.getDefaultOrderForEmptySequences());
        else
            theContext.setDefaultOrderForEmptySequences(defaultEmptyOrder);

        if (ordering == null)
            theContext.setOrdering(this.context.getOrdering());
        else
            theContext.setOrdering(ordering);

        // Written even when null, so the target's earlier resolver is always replaced.
        theContext.setEntityResolver(this.entityResolver);

        initSchemaImports();
        // Clear-then-add leaves the target's schema imports equal to this list, in list order.
        theContext.clearImports(OXQEntityKind.SCHEMA);
        for (ImportDeclaration decl : schemaImports)
            theContext.addImport(OXQEntityKind.SCHEMA, decl);

        initModuleImports();
        theContext.clearImports(OXQEntityKind.MODULE);
        for (ImportDeclaration decl : moduleImports)
            theContext.addImport(OXQEntityKind.MODULE, decl);

        initVariables();
        // Both the declarations and the undeclared-variable type are reset, so a missing ANY_NAME
        // entry leaves no undeclared-variable type on the target.
        theContext.clearExternalVariableDeclarations();
        theContext.setUndeclaredVariableUse((XQSequenceType)null);
        for (Map.Entry<QName, XQSequenceType> entry : variables.entrySet()) {
            QName name = entry.getKey();
            XQSequenceType type = entry.getValue();
            // ANY_NAME is a pseudo-entry, not a real variable. Example: entries {ANY_NAME ->
            // item()*, x -> xs:int} set the undeclared-variable type to item()* and declare only x
            // as external.
            if (OXQConstants.ANY_NAME.equals(name))
                theContext.setUndeclaredVariableUse(type);
            else
                theContext.declareExternalVariable(BasicTokenFactory.INSTANCE.createQName(name), type);
        }

        initFunctions();
        theContext.clearExternalFunctionDeclarations();
        // Declarations go in map insertion order; each one is a declaration copied from the
        // Context or one built by declareFunction.
        for (OXQFunctionMetaData decl : functions.values()) {
            theContext.declareExternalFunction(decl);
        }

        // These getters fall back to this.context when the Integer override is null.
        theContext.setProcessingMode(getProcessingMode());
        theContext.setBindingTypeCheckMode(getBindingTypeCheckMode());
        theContext.setHoldability(getHoldability());
        theContext.setScrollability(getScrollability());
        theContext.setBindingMode(getBindingMode());
        theContext.setQueryTimeout(getQueryTimeout());

        // An empty module URI, whether local or derived from the Context, clears the target's
        // entity base URI rather than setting an empty AnyURI.
        if (getModuleURI().isEmpty())
            theContext.setBaseURIEntity(null);
        else
            theContext.setBaseURIEntity(new AnyURI(getModuleURI()));
        theContext.setQueryLanguageTypeAndVersion(getQueryLanguageTypeAndVersion());

        // Same rule for the content base URI: "" becomes null on the target.
        if (getBaseURI().isEmpty())
            theContext.setBaseURIContent(null);
        else
            theContext.setBaseURIContent(new AnyURI(getBaseURI()));
    }


    /**
     * An empty uri is stored as null, which hides the prefix from getNamespacePrefixes and makes
     * getNamespaceURI throw for it.
     */
    public void declareNamespace(String prefix, String uri) throws XQException {
        if(prefix==null || uri==null) throw OXQCUtils.createXQException("XQJ-0641");
        // The compiler check returns its error instead of throwing it; a non-null result is
        // wrapped as the cause of an XQException.
        XQueryException xqe = XQueryCompilerBase.checkNamespaceDeclaration(prefix, uri);
        if (xqe != null) throw OXQCUtils.createXQException("XQJ-0789", "", xqe);
        initNamespaces();
        namespaces.put(prefix, uri.isEmpty() ? null : uri);
    }
    @Override
    public String[] getNamespacePrefixes() {
        initNamespaces();
        List<String> prefixes = new ArrayList<String>();
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
            if (entry.getValue() != null)
                prefixes.add(entry.getKey());
        }
        return prefixes.toArray(new String[prefixes.size()]);
    }
    @Override
    public String getNamespaceURI(String prefix) throws XQException {
        if(prefix==null) throw OXQCUtils.createXQException("XQJ-0641");
        initNamespaces();
        // A prefix that is absent and one undeclared with the empty URI both read as null here and
        // raise the same error.
        String uri = namespaces.get(prefix);
        if(uri==null) throw OXQCUtils.createXQException("XQJ-0794", prefix);
        return uri;
    }
    /**
     * Any value other than PRESERVE, including a null from the Context, is reported as strip.
     */
    public int getBoundarySpacePolicy() {
        BoundarySpacePolicy boundarySpacePolicy = this.boundarySpace;
        if (boundarySpacePolicy == null) boundarySpacePolicy = context.getBoundarySpacePolicy();
        if (boundarySpacePolicy == BoundarySpacePolicy.PRESERVE)
            return XQConstants.BOUNDARY_SPACE_PRESERVE;
        else
            return XQConstants.BOUNDARY_SPACE_STRIP;
    }

    /**
     * Only the two XQJ constants are accepted; any other int throws and leaves the current value
     * unchanged.
     */
    public void setBoundarySpacePolicy(int policy) throws XQException {
        if (policy == XQConstants.BOUNDARY_SPACE_PRESERVE)
            this.boundarySpace = BoundarySpacePolicy.PRESERVE;
        else if (policy == XQConstants.BOUNDARY_SPACE_STRIP)
            this.boundarySpace = BoundarySpacePolicy.STRIP;
        else
            throw OXQCUtils.createXQException("XQJ-0714");
    }
    /**
     * The Context's base URI is serialized and cached in baseUri on the first call, so later
     * changes to the Context are not seen. When the Context has none, "" is returned without
     * caching, and the next call asks the Context again.
     */
    public String getBaseURI() {
        if (this.baseUri == null) {
            AnyURI uri = context.getBaseURIContent();
            if (uri != null)
                baseUri = uri.serialize();
            if (this.baseUri==null)
            	return "";
        }
        return this.baseUri;
    }
    public void setBaseURI(String uri) throws XQException {
        if (uri == null)
            throw OXQCUtils.createXQException("XQJ-0641");
        this.baseUri = uri;
    }

    /**
     * Unlike getBaseURI, nothing is cached and the AnyURI is turned into text with toString, not
     * serialize.
     */
    String getModuleURI() {
        if (this.moduleUri == null) {
            AnyURI uri = context.getBaseURIEntity();
            return uri == null ? "" : uri.toString();
        }
        return this.moduleUri;
    }

    void setModuleURI(String uri) throws XQException {
        if (uri == null)
            throw OXQCUtils.createXQException("XQJ-0641");
        this.moduleUri = uri;
    }

    /**
     * A null or unrecognised mode from the Context reads as preserve.
     */
    public int getConstructionMode() {
        ConstructionMode constructionMode = this.constructionMode;
        if (constructionMode == null) constructionMode = context.getConstructionMode();
        if (constructionMode == ConstructionMode.PRESERVE)
            return XQConstants.CONSTRUCTION_MODE_PRESERVE;
        else if (constructionMode == ConstructionMode.STRIP)
            return XQConstants.CONSTRUCTION_MODE_STRIP;
        else
            return XQConstants.CONSTRUCTION_MODE_PRESERVE;
    }
    public void setConstructionMode(int mode) throws XQException
    {
        if (mode == XQConstants.CONSTRUCTION_MODE_PRESERVE)
            this.constructionMode = ConstructionMode.PRESERVE;
        else if (mode == XQConstants.CONSTRUCTION_MODE_STRIP)
            this.constructionMode = ConstructionMode.STRIP;
        else
            throw OXQCUtils.createXQException("XQJ-0711");
    }
    /**
     * Plain item() is reported as null, so setContextItemStaticType(null) followed by this getter
     * returns null again.
     */
    @Override
    public OXQCXQueryItemType getContextItemStaticType() {
        if (contextItemStaticType == null)
            contextItemStaticType = context.getContextItemStaticType();
        if (XQueryType.ITEM.equals(contextItemStaticType.getXQueryType()))
            return null;
        else
            return contextItemStaticType;
    }
    /**
     * A non-null type must be an OXQCXQueryItemType, or the cast throws ClassCastException; null
     * is stored as item().
     */
    public void setContextItemStaticType(XQItemType type) throws XQException {
        if (type == null)
            contextItemStaticType = new OXQCXQueryItemType(XQueryType.ITEM, this.context);
        else
            contextItemStaticType = (OXQCXQueryItemType)type;
    }
    /**
     * A local override wins; otherwise the Context's mode decides. Example: override null, Context
     * mode NO_PRESERVE_INHERIT, so inherit() is true and INHERIT is returned.
     */
    public int getCopyNamespacesModeInherit() {
        CopyNamespacesMode copyNamespacesMode = this.context.getCopyNamespacesMode();
        if ((copyNamespacesInherit == null && copyNamespacesMode.inherit()) ||
            (copyNamespacesInherit != null && copyNamespacesInherit == true))
            return XQConstants.COPY_NAMESPACES_MODE_INHERIT;
        else
            return XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT;
    }
    public void setCopyNamespacesModeInherit(int mode) throws XQException {
        if (mode == XQConstants.COPY_NAMESPACES_MODE_INHERIT)
            this.copyNamespacesInherit = Boolean.TRUE;
        else if (mode == XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT)
            this.copyNamespacesInherit = Boolean.FALSE;
        else
            throw OXQCUtils.createXQException("XQJ-0716");
    }
    public int getCopyNamespacesModePreserve() {
        CopyNamespacesMode copyNamespacesMode = this.context.getCopyNamespacesMode();
        // Same rule as the inherit getter, but it reads the preserve half of the Context's mode.
        if ((copyNamespacesPreserve == null && copyNamespacesMode.preserve()) ||
            (copyNamespacesPreserve != null && copyNamespacesPreserve == true))
            return XQConstants.COPY_NAMESPACES_MODE_PRESERVE;
        else
            return XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE;
    }

    public void setCopyNamespacesModePreserve(int mode) throws XQException {
        if (mode == XQConstants.COPY_NAMESPACES_MODE_PRESERVE)
            this.copyNamespacesPreserve = Boolean.TRUE;
        else if (mode == XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE)
            this.copyNamespacesPreserve = Boolean.FALSE;
        else
            throw OXQCUtils.createXQException("XQJ-0715");
    }

    /**
     * A null from the Context is returned as is, unlike the namespace getters below, which turn
     * null into "".
     */
    public String getDefaultCollation() {
        if (this.defaultCollation != null) return this.defaultCollation;
        return this.context.getDefaultCollation();
    }
    public void setDefaultCollation(String collation) throws XQException {
        if (collation == null)
            throw OXQCUtils.createXQException("XQJ-0641");
        this.defaultCollation = collation;
    }
    public String getDefaultElementTypeNamespace() {
        if (this.defaultElementTypeNamespace != null) return this.defaultElementTypeNamespace;
        String elementTypeNamespace = this.context.getDefaultElementNamespace();
        if (elementTypeNamespace == null) return "";
        return elementTypeNamespace;
    }
    public void setDefaultElementTypeNamespace(String uri) throws XQException {
        if (uri == null)
            throw OXQCUtils.createXQException("XQJ-0641");
        this.defaultElementTypeNamespace = uri;
    }
    public String getDefaultFunctionNamespace() {
        if (this.defaultFunctionNamespace != null) return this.defaultFunctionNamespace;
        String functionNamespace = this.context.getDefaultFunctionNamespace();
        if (functionNamespace == null) return "";
        return functionNamespace;
    }
    public void setDefaultFunctionNamespace(String uri) throws XQException {
        if (uri == null)
            throw OXQCUtils.createXQException("XQJ-0641");
        this.defaultFunctionNamespace = uri;
    }
    /**
     * Neither value may fall outside LEAST and GREATEST; if the Context supplies anything else,
     * such as null, an IllegalStateException carries its text, for example "null".
     */
    public int getDefaultOrderForEmptySequences() {
        EmptyOrder determinedDefaultOrderForEmptySequences = this.defaultEmptyOrder;
        if (determinedDefaultOrderForEmptySequences == null)
            determinedDefaultOrderForEmptySequences = this.context.getDefaultOrderForEmptySequences();
        if (determinedDefaultOrderForEmptySequences == EmptyOrder.LEAST)
            return XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST;
        else if (determinedDefaultOrderForEmptySequences == EmptyOrder.GREATEST)
            return XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST;
        else
            throw new IllegalStateException(String.valueOf(determinedDefaultOrderForEmptySequences));
    }
    public void setDefaultOrderForEmptySequences(int defaultOrderForEmptySequences) throws XQException {
        if (defaultOrderForEmptySequences == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST)
            this.defaultEmptyOrder = EmptyOrder.GREATEST;
        else if (defaultOrderForEmptySequences == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST)
            this.defaultEmptyOrder = EmptyOrder.LEAST;
        else
            throw OXQCUtils.createXQException("XQJ-0713");
    }
    public void setOrderingMode(int orderingMode) throws XQException {
        if (orderingMode == XQConstants.ORDERING_MODE_ORDERED)
            this.ordering = Ordering.ORDERED;
        else if (orderingMode == XQConstants.ORDERING_MODE_UNORDERED)
            this.ordering = Ordering.UNORDERED;
        else
            throw OXQCUtils.createXQException("XQJ-0712");
    }
    /**
     * A null from the Context reads as unordered, because only ORDERED maps to the ordered
     * constant.
     */
    public int getOrderingMode() {
        Ordering ordering = this.ordering;
        if (this.ordering == null)
            ordering = context.getOrdering();
        if (ordering == Ordering.ORDERED)
            return XQConstants.ORDERING_MODE_ORDERED;
        else
            return XQConstants.ORDERING_MODE_UNORDERED;
    }
    /**
     * This and the other Integer getters return the Context's value until a setter stores an
     * override, after which they unbox the stored value.
     */
    public int getHoldability() {
        if (holdability == null) return context.getHoldability();
        return holdability.intValue();
    }
    public void setHoldability(int h) throws XQException {
        if (h != XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT && h != XQConstants.HOLDTYPE_CLOSE_CURSORS_AT_COMMIT)
            throw OXQCUtils.createXQException("XQJ-0718");
        holdability = h;
    }
    public int getBindingMode() {
        if (bindingMode == null) return context.getBindingMode();
        return bindingMode;
    }
    public void setBindingMode(int b) throws XQException {
        if (b != XQConstants.BINDING_MODE_DEFERRED && b != XQConstants.BINDING_MODE_IMMEDIATE)
            throw OXQCUtils.createXQException("XQJ-0717");
        bindingMode = b;
    }
    public int getQueryTimeout() {
        if (queryTimeout == null) return context.getQueryTimeout();
        return queryTimeout;
    }
    /**
     * Zero passes the check; only negative values are rejected.
     */
    public void setQueryTimeout(int s) throws XQException {
        if (s < 0)
            throw OXQCUtils.createXQException("XQJ-0721");
        queryTimeout = s;
    }
    @Override
    public int getScrollability() {
        if (scrollability == null) return context.getScrollability();
        return scrollability;
    }
    public void setScrollability(int s) throws XQException {
        if (s != XQConstants.SCROLLTYPE_FORWARD_ONLY && s != XQConstants.SCROLLTYPE_SCROLLABLE)
            throw OXQCUtils.createXQException("XQJ-0720");
        scrollability = s;
    }
    public int getQueryLanguageTypeAndVersion() {
        if (queryLanguageTypeAndVersion == null) return this.context.getQueryLanguageTypeAndVersion();
        return queryLanguageTypeAndVersion;
    }
    /**
     * Only the values 1, 2 and -1 are accepted; anything else throws XQJ-0719.
     */
    public void setQueryLanguageTypeAndVersion(int type) throws XQException {
        if(type != 1
            && type != 2
            && type != -1) throw OXQCUtils.createXQException("XQJ-0719");
        queryLanguageTypeAndVersion = type;
    }

    int getProcessingMode() {
        if(this.processingMode == null)
            return context.getProcessingMode();
        return this.processingMode;
    }

    /**
     * Accepts 1 or 2 only; setBindingTypeCheckMode reports the same XQJ-0762 error on the same
     * values.
     */
    void setProcessingMode(int mode) throws XQException {
        if(mode != 1 && mode != 2)
            throw OXQCUtils.createXQException("XQJ-0762");
        else
            processingMode = mode;
    }

    int getBindingTypeCheckMode() {
        if(this.bindingTypeCheckMode == null)
            return context.getBindingTypeCheckMode();
        return this.bindingTypeCheckMode;
    }

    void setBindingTypeCheckMode(int mode) throws XQException {
        if(mode != 1 && mode != 2)
            throw OXQCUtils.createXQException("XQJ-0762");
        else
            bindingTypeCheckMode = mode;
    }
    /**
     * The new declaration is appended even when its namespace is already imported, and lookups by
     * namespace return the first match.
     */
    private void importSchema(String namespace, String ... locations) throws XQException {
        ImportDeclaration importDecl = createImportDeclaration(namespace, Arrays.asList(locations));
        initSchemaImports();
        schemaImports.add(importDecl);
    }
    private void importModule(String namespace, String ... locations) throws XQException {
        ImportDeclaration importDecl = createImportDeclaration(namespace, Arrays.asList(locations));
        initModuleImports();
        moduleImports.add(importDecl);
    }
    /**
     * Only SCHEMA and MODULE kinds are handled; any other kind throws XQJ-0789 carrying the kind's
     * text.
     */
    void declareImport(OXQEntityKind kind, String namespace, String ... locations) throws XQException {
        switch (kind) {
            case SCHEMA:
                importSchema(namespace, locations);
                break;
            case MODULE:
                importModule(namespace, locations);
                break;
            default: throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(kind));
        }
    }

    /**
     * The namespace and location strings are passed through OXQCUtils validation before the
     * declaration is built; the third constructor argument is always null here.
     */
    private ImportDeclaration createImportDeclaration(String namespace, List<String> locations) throws XQException {
        return new ImportDeclaration(
                OXQCUtils.validateNamespaceURI(namespace),
                OXQCUtils.validateLocationURIs(locations, true),
                null
        );
    }
    String[] getImportNamespaces(OXQEntityKind kind) throws XQException {
        switch (kind) {
            case SCHEMA:
                initSchemaImports();
                return getImportNamespaces(schemaImports);
            case MODULE:
                initModuleImports();
                return getImportNamespaces(moduleImports);
            default:
                throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(kind));
        }
    }

    /**
     * Keeps list order, so a namespace imported twice appears twice.
     */
    private String[] getImportNamespaces(List<ImportDeclaration> imports) {
        final int i = imports.size();
        String[] result = new String[i];
        for (int j = 0; j < i; j++) {
            ImportDeclaration importDeclaration = imports.get(j);
            result[j] = importDeclaration.getNamespace();
        }
        return result;
    }
    String[] getImportLocations(OXQEntityKind kind, String namespace) throws XQException {
        switch (kind) {
            case SCHEMA:
                initSchemaImports();
                return getImportLocations(namespace, schemaImports);
            case MODULE:
                initModuleImports();
                return getImportLocations(namespace, moduleImports);
            default: throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(kind));
        }
    }

    /**
     * A null namespace throws before the search; otherwise the first declaration with that
     * namespace wins, and no match throws XQJ-0793.
     */
    private String[] getImportLocations(String namespace, List<ImportDeclaration> imports) throws XQException {
        if(namespace==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        for (ImportDeclaration importDeclaration : imports) {
            if (namespace.equals(importDeclaration.getNamespace()))
                return importDeclaration.getLocationsAsArray();
        }

        throw OXQCUtils.createXQException("XQJ-0793", namespace);
    }

    /**
     * A null type defaults to item()*, and an existing declaration of the same name is replaced in
     * place, keeping its original position.
     */
    void declareVariable(QName name, XQSequenceType type) throws XQException {
        if(name==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        if(type==null)
            type = OXQCXQuerySequenceType.createType(XQueryType.ITEM_STAR, context);
        initVariables();
        this.variables.put(name, type);
    }

    /**
     * Names come in insertion order and may include the ANY_NAME pseudo-entry when an
     * undeclared-variable type is set.
     */
    QName[] getVariableNames() {
        initVariables();
        final Set<QName> qNames = this.variables.keySet();
        return qNames.toArray(new QName[qNames.size()]);
    }

    XQSequenceType getVariableType(QName name) throws XQException {
        if(name==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        initVariables();
        XQSequenceType xqType = this.variables.get(name);
        if(xqType==null)
            throw OXQCUtils.createXQException("XQJ-0792",name.toString());
        return xqType;
    }

    /**
     * Removing a name that is not present throws XQJ-0780, and that includes ANY_NAME when no
     * undeclared-variable type exists.
     */
    void undeclareVariable(QName name) throws XQException {
        if(name==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        initVariables();
        if(this.variables.remove(name)==null)
            throw OXQCUtils.createXQException("XQJ-0780");
    }

    /**
     * The key's arity is the length of paramTypes, and a null array counts as zero. Example:
     * declaring f with two parameters and then f with three keeps both entries, while a second
     * two-parameter f replaces the first. options must be an OXQCOptions, or the cast fails.
     */
    void declareFunction(QName name, XQSequenceType[] paramTypes, XQSequenceType returnType, OXQOptions options) throws XQException {
        if(name==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        if(returnType==null)
            returnType = OXQCXQuerySequenceType.createType(XQueryType.ITEM_STAR, context);
        initFunctions();
        if (paramTypes == null)
        	paramTypes = new XQSequenceType[0];
        final OXQCExternalFunctionDecl functionDecl = new OXQCExternalFunctionDecl(name, paramTypes, returnType, (OXQCOptions) options);
        final int arg = paramTypes.length;
        Pair<QName, Integer> key = Pair.of(name, arg);
        functions.put(key, functionDecl);
    }

    OXQFunctionMetaData[] getFunctions() {
        initFunctions();
        final Collection<OXQFunctionMetaData> functionTypes = this.functions.values();
        return functionTypes.toArray(new OXQFunctionMetaData[functionTypes.size()]);
    }

    /**
     * The key is rebuilt from the name and arity i, so i must match the parameter count given at
     * declaration time.
     */
    void undeclareFunction(QName name, int i) throws XQException {
        if(name==null)
            throw OXQCUtils.createXQException("XQJ-0641");
        initFunctions();
        Pair<QName, Integer> key = Pair.of(name, i);
        if (functions.remove(key) == null)
            throw OXQCUtils.createXQException("XQJ-0780");
    }
    void setEntityResolver(OXQEntityResolver pResolver) {
        this.entityResolver = pResolver;
    }
    OXQEntityResolver getEntityResolver() {
        return this.entityResolver;
    }

    /**
     * The outer check avoids locking once the map exists; the inner one stops two threads that
     * both saw null from each building a map. This relies on the field being volatile.
     */
    private void initNamespaces() {
        if (namespaces == null) {
            synchronized(this) {
                if (namespaces == null)
                    namespaces = createNamespaces();
            }
        }
    }

    /**
     * Copied so that later declareNamespace calls change only this object's map and not the
     * Context's own.
     */
    private Map<String, String> createNamespaces() {
        return new LinkedHashMap<String, String>(context.getNamespaceContext().getAllNamespaces());
    }

    private void initFunctions() {
        if (this.functions == null) {
            synchronized (this) {
                if (functions == null)
                    functions = createFunctions();
            }
        }
    }

    /**
     * Keys are built the same way as in declareFunction, so an entry loaded here can be replaced
     * or removed by name and parameter count; a later declaration with the same key overwrites an
     * earlier one.
     */
    private Map<Pair<QName, Integer>, OXQFunctionMetaData> createFunctions() {
        Map<Pair<QName, Integer>, OXQFunctionMetaData> result = new LinkedHashMap<Pair<QName, Integer>, OXQFunctionMetaData>();
        List<OXQFunctionMetaData> declaredFunctions = context.getExternalFunctionDecls();
        if (declaredFunctions != null) {
            for (OXQFunctionMetaData fn : declaredFunctions) {
                Pair<QName, Integer> k = Pair.of(fn.getName(), fn.getParameterTypes().length);
                result.put(k, fn);
            }
        }
        return result;
    }

    private void initVariables() {
        if (variables == null) {
            synchronized (this) {
                if (variables == null)
                    variables = createVariables();
            }
        }
    }

    /**
     * The Context's undeclared-variable type goes in under ANY_NAME, the reverse of what
     * applyToContext does, so it survives a round trip through the map.
     */
    private LinkedHashMap<QName, XQSequenceType> createVariables() {
        LinkedHashMap<QName, XQSequenceType> result = new LinkedHashMap<QName, XQSequenceType>();
        List<Pair<QNameToken, XQSequenceType>> declaredVariables = context.getExternalVariableDecls();
        if (declaredVariables != null) {
            for (Pair<QNameToken, XQSequenceType> v : declaredVariables)
                result.put(v.first().asQName(), v.second());
        }
        XQSequenceType undeclaredVariableUse = context.getUndeclaredVariableUse();
        if (undeclaredVariableUse != null) {
            result.put(OXQConstants.ANY_NAME, undeclaredVariableUse);
        }
        return result;
    }

    private void initModuleImports() {
        if (moduleImports == null) {
            synchronized (this) {
                if (moduleImports == null)
                    moduleImports = createImports(OXQEntityKind.MODULE);
            }
        }
    }

    private void initSchemaImports() {
        if (schemaImports == null) {
            synchronized (this) {
                if (schemaImports == null)
                    schemaImports = createImports(OXQEntityKind.SCHEMA);
            }
        }
    }

    /**
     * A fresh list is filled from the Context's imports, so local additions never reach the
     * Context's list; a null from the Context gives an empty list.
     */
    private List<ImportDeclaration> createImports(OXQEntityKind entityKind) {
        List<ImportDeclaration> result = new ArrayList<ImportDeclaration>();
        List<ImportDeclaration> imports = context.getImports(entityKind);
        if (imports != null) {
            result.addAll(imports);
        }
        return result;
    }

    @Override
    protected OXQStaticContextView createOXQView() {
        return new OXQStaticContextView();
    }
    
    /**
     * An inner class, not static, so each view is bound to the OXQCStaticContext that created it.
     * Every method forwards to that instance, which gives public access to its package-private
     * methods.
     */
    class OXQStaticContextView implements OXQStaticContext {
        /**
         * Returns the enclosing instance; the forwarding methods below use it rather than keeping
         * any state of their own.
         */
        @Override public OXQCStaticContext getXQView() { return OXQCStaticContext.this; }

        @Override
        public int getBindingTypeCheckMode() {
            return getXQView().getBindingTypeCheckMode();
        }

        @Override
        public void setBindingTypeCheckMode(int mode) throws XQException {
            getXQView().setBindingTypeCheckMode(mode);
        }

        @Override
        public int getProcessingMode() {
            return getXQView().getProcessingMode();
        }

        @Override
        public void setProcessingMode(int mode) throws XQException {
            getXQView().setProcessingMode(mode);
        }

        @Override
        public String getModuleURI() {
            return getXQView().getModuleURI();
        }

        @Override
        public void setModuleURI(String moduleURI) throws XQException {
            getXQView().setModuleURI(moduleURI);
        }

        @Override
        public OXQEntityResolver getEntityResolver() {
            return getXQView().getEntityResolver();
        }

        @Override
        public void setEntityResolver(OXQEntityResolver entityResolver) {
            getXQView().setEntityResolver(entityResolver);
        }

        @Override
        public void declareImport(OXQEntityKind entityKind, String uri, String... locations) throws XQException {
            getXQView().declareImport(entityKind, uri, locations);
        }

        @Override
        public String[] getImportNamespaces(OXQEntityKind entityKind) throws XQException {
            return getXQView().getImportNamespaces(entityKind);
        }

        @Override
        public String[] getImportLocations(OXQEntityKind entityKind, String uri) throws XQException {
            return getXQView().getImportLocations(entityKind, uri);
        }

        @Override
        public void declareVariable(QName qname, XQSequenceType type) throws XQException {
            getXQView().declareVariable(qname, type);
        }

        @Override
        public QName[] getVariableNames() {
            return getXQView().getVariableNames();
        }

        @Override
        public XQSequenceType getVariableType(QName qname) throws XQException {
            return getXQView().getVariableType(qname);
        }

        @Override
        public void undeclareVariable(QName qname) throws XQException {
            getXQView().undeclareVariable(qname);
        }

        @Override
        public void declareFunction(QName fnName, XQSequenceType[] argTypes, XQSequenceType retType, OXQOptions options) throws XQException {
            getXQView().declareFunction(fnName, argTypes, retType, options);
        }

        @Override
        public OXQFunctionMetaData[] getFunctions() {
            return getXQView().getFunctions();
        }

        @Override
        public void undeclareFunction(QName name, int arity) throws XQException {
            getXQView().undeclareFunction(name, arity);
        }
    }
}
