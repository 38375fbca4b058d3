/*
 * Holds the per-expression dynamic context and turns it into a running query. Each bind method
 * checks the name and value and has the connection build an item. The item is wrapped as an
 * OXQCTokenIteratorValue and stored in the insertion-ordered vars map. execute pushes those values
 * and the non-null settings into the statement and its execution context, then wraps the token
 * stream in an OXQCResultSequence. closeImpl runs only through the resource from
 * asCloseableResource, and it drops the open sequence and the bindings. The inner view forwards
 * the extension methods back to the expression, so every check here applies to callers of the view
 * too.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQDebugListener;
import oracle.xml.xquery.OXQDynamicContext;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryDynamicWarning;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Node;

/**
 * What expressions and prepared expressions share: the dynamic context (variable bindings,
 * implicit time zone, default collection, debug listener, page manager, update mode), running a
 * statement into a result sequence, and closing. Bindings are kept here and handed to the
 * statement at each execution; they are taken back from the statement when the result sequence
 * is closed. An expression has at most one open result sequence.
 */
public abstract class OXQCExpressionBase
        extends OXQCViewAccessor<OXQCExpressionBase.OXQExpressionBaseView>
        implements XQDynamicContext {

    /**
     * Builds the items for every bind method, supplies the warning listener for close errors and
     * is put into the execution context on each run.
     */
    final OXQCConnection oxqConn;
    /**
     * The query timeout and scrollability are read from it at every execute, so changes to it
     * apply to the next run.
     */
    final OXQCStaticContext xqStaticContext;

    /** The statement run last (prepared expressions: the compiled query). */
    PreparedStatement statement;

    /** The open result sequence, or null. */
    OXQCResultSequence sequence;

    /** The bindings by variable name; XQConstants.CONTEXT_ITEM names the context item. */
    final Map<QName, OXQCVariableValue> vars;

    /**
     * Stored as a clone, and never handed out without cloning, so no caller can change it
     * afterwards.
     */
    private TimeZone m_implicitTimeZone;
    /**
     * This and the three fields below are applied by execute only when non-null.
     */
    private String m_defaultCollection;
    private Object m_userExtension;
    private OXQDebugListener m_debugListener;
    private PageManager m_pageManager;
    /** Null until set: the statement then keeps its own mode. */
    private Integer m_updateMode;
    /**
     * Volatile, so a close on one thread is seen by the checks of another.
     */
    private volatile boolean m_closed;

    /**
     * The only caller of closeImpl, which is private.
     */
    private final CloseableResource m_resource = new CloseableResource() {
        public void close() {
            closeImpl();
        }
    };

    OXQCExpressionBase(OXQCConnection connection, OXQCStaticContext staticContext) throws XQException {
        this.oxqConn = connection;
        this.xqStaticContext = staticContext;
        // A LinkedHashMap keeps the order names were first bound; binding a name again replaces
        // the value but keeps its place, and execute pushes bindings in that order.
        this.vars = new LinkedHashMap<QName, OXQCVariableValue>();
    }

    /**
     * A copy with the same connection, static context and dynamic settings, but no bindings: the
     * copy binds and runs on its own.
     */
    OXQCExpressionBase(OXQCExpressionBase other) throws XQException {
        // The settings are shared by reference, not copied; m_closed starts false and statement
        // and sequence start null.
        this.oxqConn = other.oxqConn;
        this.xqStaticContext = other.xqStaticContext;
        this.vars = new LinkedHashMap<QName, OXQCVariableValue>();
        this.m_implicitTimeZone = other.m_implicitTimeZone;
        this.m_defaultCollection = other.m_defaultCollection;
        this.m_userExtension = other.m_userExtension;
        this.m_debugListener = other.m_debugListener;
        this.m_pageManager = other.m_pageManager;
        this.m_updateMode = other.m_updateMode;
    }

    /** The static context the query is compiled in. */
    abstract Context getStaticContextXDBC();

    /**
     * Reads the context from the given statement, which may differ from the one the abstract
     * overload returns.
     */
    static Context getStaticContextXDBC(PreparedStatement statement) {
        return statement.getContext();
    }

    TokenFactory getTokenFactory() {
        // Which context this is depends on the subclass's getStaticContextXDBC.
        return getStaticContextXDBC().getTokenFactory();
    }

    public XQConnection getConnection() throws XQException {
        return oxqConn;
    }

    // ------------------------------------------------------------- lifecycle

    /** Closes this expression; closing the connection closes it too. */
    public void close() throws XQException {
        // Only the own flag is tested, so after the connection closes, close still goes through
        // the connection.
        if (!m_closed) {
            oxqConn.closeExpression(this);
        }
    }

    public boolean isClosed() {
        // A closed connection makes this expression count as closed even while m_closed is still
        // false.
        return m_closed || oxqConn.isClosed();
    }

    /** The resource the connection closes this expression through. */
    CloseableResource asCloseableResource() {
        return m_resource;
    }

    private void closeImpl() {
        if (m_closed) {
            return;
        }
        // Set before anything is released, so any later call returns at the check above.
        m_closed = true;
        // True also closes the token stream behind the sequence.
        closeCurrentResultSequence(true);
        // Only the bindings kept here are dropped; nothing is unbound in the statement.
        vars.clear();
    }

    /** Stops the running query: its result sequence then fails with a cancelled exception. */
    public void cancel() throws XQException {
        doOpenCheck();
        // The field is read once into a local, so the null check and the terminate call see the
        // same statement.
        PreparedStatement stmt = statement;
        if (stmt != null) {
            stmt.terminate();
        }
    }

    public XQStaticContext getStaticContext() throws XQException {
        doOpenCheck();
        // Returns a fresh copy on each call, so changes made through it don't alter this
        // expression's context.
        return new OXQCStaticContext(xqStaticContext);
    }

    void doOpenCheck() throws XQException {
        // Covers both this expression's own close and the connection's.
        if (isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0618");
        }
    }

    // ------------------------------------------------------------- execution

    /**
     * Runs the statement with the bindings and settings of this expression; the result becomes
     * the current result sequence.
     */
    void execute(PreparedStatement stmt) throws XQException, XQueryException {
        // The execution context is fetched once; all settings below go into it.
        Context execution = stmt.getExecutionContext();
        for (Map.Entry<QName, OXQCVariableValue> binding : vars.entrySet()) {
            // The context item is bound under the CONTEXT_ITEM name and is routed to
            // setCurrentNode; every other name becomes an external variable.
            if (XQConstants.CONTEXT_ITEM.equals(binding.getKey())) {
                stmt.setCurrentNode(binding.getValue());
            } else {
                stmt.setComplex(binding.getKey(), binding.getValue());
            }
        }
        // Always set, unlike the settings below.
        execution.setXQConnection(oxqConn);
        // A null setting skips the call, so whatever the execution context already holds stays in
        // place.
        if (m_implicitTimeZone != null) {
            execution.setTimeZone(m_implicitTimeZone);
        }
        if (m_defaultCollection != null) {
            execution.setDefaultCollectionURI(m_defaultCollection);
        }
        if (m_userExtension != null) {
            execution.setProductExtension(m_userExtension);
        }
        if (m_debugListener != null) {
            // A new bridge wraps the listener on each execution.
            stmt.setDebugListener(new OXQCDebugListenerBridge(m_debugListener));
        }
        if (m_pageManager != null) {
            execution.setPageManager(m_pageManager);
        }
        if (m_updateMode != null) {
            // The Integer is unboxed for the comparison: 2 enables updates, 1 disables them.
            execution.setEnableUpdates(m_updateMode == 2);
        }

        // The timeout is taken from the static context at this moment.
        TokenIterator result = stmt.execute(xqStaticContext.getQueryTimeout());
        // Only SCROLLTYPE_SCROLLABLE gives a scrollable sequence; any other value gives a
        // forward-only one.
        boolean scrollable = xqStaticContext.getScrollability() == XQConstants.SCROLLTYPE_SCROLLABLE;
        // The sequence gets the statement's own context, through the static helper.
        OXQCResultSequence seq = new OXQCResultSequence(result, this, getStaticContextXDBC(stmt), execution,
                scrollable);
        // The page manager goes to both the execution context and the sequence.
        if (m_pageManager != null) {
            seq.setPageManager(m_pageManager);
        }
        // Overwrites any earlier sequence without closing it; closing it beforehand is left to the
        // caller.
        sequence = seq;
    }

    /** After a failed execution: nothing is left open or bound in the statement. */
    void executionErrorCleanup() {
        // The sequence is closed before the bindings are taken back from the statement.
        closeCurrentResultSequence(true);
        unbindXDBCExternalVariables();
    }

    /**
     * Closes the current result sequence, if any. With closeIterator, its token stream is closed
     * too (when it is closed by its owner this has already happened).
     */
    void closeCurrentResultSequence(boolean closeIterator) {
        // The field is read once and cleared before closing, so a repeated call finds null and
        // returns.
        OXQCResultSequence seq = sequence;
        if (seq == null) {
            return;
        }
        sequence = null;
        if (closeIterator) {
            try {
                // A failure here becomes a warning, so the resource below is still closed.
                seq.close();
            } catch (XQException e) {
                warning(e);
            }
        }
        try {
            // Runs whether or not closeIterator is set.
            seq.asCloseableResource().close();
        } catch (XQueryException e) {
            warning(e);
        }
    }

    private void warning(Exception e) {
        // The warning goes to the listener of the connection's XDBC context; with no listener the
        // error is dropped.
        XQueryWarningListener wl = oxqConn.xdbcConnection.getContext().getWarningListener();
        if (wl != null) {
            wl.giveWarning(XQueryDynamicWarning.ERROR_CLOSING_RESOURCE.create(e));
        }
    }

    /** Takes the bindings back from the statement; they stay bound in this expression. */
    void unbindXDBCExternalVariables() {
        // Does nothing before the first execution; the vars map is left as it is.
        PreparedStatement stmt = statement;
        if (stmt != null) {
            stmt.unbindExternalVariables();
        }
    }

    // ------------------------------------------------------------- binding

    void doBindChecks(QName name) throws XQException {
        // The closed check comes first, so a closed expression reports that even when the name is
        // null.
        if (isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0626");
        }
        if (name == null) {
            throw OXQCUtils.createXQException("XQJ-0643");
        }
    }

    protected void setBinding(QName name, OXQCVariableValue value) throws XQueryException {
        // A second binding of the same name replaces the first.
        vars.put(name, value);
    }

    private void bind(QName name, OXQCItem item, XQItemType type) throws XQException {
        try {
            // The single token of the item becomes a one-item stream; no known type is given, so
            // materialize derives one from the item type when it can.
            setBinding(name, new OXQCTokenIteratorValue(new ConstantIterator(item.getToken()), type, null));
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    private void doValueCheck(Object value) throws XQException {
        // Only the object-valued binders call this; the primitive binders cannot receive null.
        if (value == null) {
            throw OXQCUtils.createXQException("XQJ-0650");
        }
    }

    /**
     * Every binder follows the same order: name and closed checks, then the null check, then
     * conversion by the connection, then storage under the name.
     */
    public void bindAtomicValue(QName varName, String value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromAtomicValue(value, type), type);
    }

    public void bindString(QName varName, String value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromString(value, type), type);
    }

    /**
     * A primitive value needs no null check, so only the name and closed checks run.
     */
    public void bindBoolean(QName varName, boolean value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromBoolean(value, type), type);
    }

    public void bindByte(QName varName, byte value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromByte(value, type), type);
    }

    public void bindShort(QName varName, short value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromShort(value, type), type);
    }

    public void bindInt(QName varName, int value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromInt(value, type), type);
    }

    public void bindLong(QName varName, long value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromLong(value, type), type);
    }

    public void bindFloat(QName varName, float value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromFloat(value, type), type);
    }

    public void bindDouble(QName varName, double value, XQItemType type) throws XQException {
        doBindChecks(varName);
        bind(varName, oxqConn.createItemFromDouble(value, type), type);
    }

    public void bindObject(QName varName, Object value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    public void bindNode(QName varName, Node value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromNode(value, type), type);
    }

    /**
     * Only the document text is null-checked; baseURI is passed on as given.
     */
    public void bindDocument(QName varName, String value, String baseURI, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, baseURI, type), type);
    }

    public void bindDocument(QName varName, Reader value, String baseURI, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, baseURI, type), type);
    }

    public void bindDocument(QName varName, InputStream value, String baseURI, XQItemType type)
            throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, baseURI, type), type);
    }

    public void bindDocument(QName varName, XMLStreamReader value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, type), type);
    }

    public void bindDocument(QName varName, Source value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, type), type);
    }

    void bindDocument(QName varName, OXQEntity value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromDocument(value, type), type);
    }

    /** Binds a copy of the item, which must be of this implementation. */
    public void bindItem(QName varName, XQItem value) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        // A foreign item is rejected before anything is copied.
        if (!(value instanceof OXQCItem)) {
            throw OXQCUtils.createXQException("XQJ-0622");
        }
        // Bound without an item type, so materialize has no known type to pass to typeMatch.
        bind(varName, oxqConn.createItem(value), null);
    }

    /**
     * Binds the items of the sequence from its current position on; they are copied now, so the
     * sequence may be closed afterwards.
     */
    public void bindSequence(QName varName, XQSequence value) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        if (!(value instanceof OXQCSequence)) {
            throw OXQCUtils.createXQException("XQJ-0623");
        }
        // A closed sequence is rejected before any of its items are read.
        if (value.isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0601");
        }
        try {
            // The items are copied into a buffer at once, which is why the sequence may be closed
            // afterwards.
            TokenBuffer items = OXQCUtils.store(OXQCUtils.convert(value), true);
            // Neither an item type nor a known type is given, so typeMatch gets a null known type.
            setBinding(varName, new OXQCTokenIteratorValue(items.iterator(), null, null));
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    /**
     * These extension binders are reached through the view, and all of them convert through
     * createItemFromObject.
     */
    void bindBigDecimal(QName varName, BigDecimal value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    void bindBigInteger(QName varName, BigInteger value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    void bindBinary(QName varName, byte[] value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    void bindCalendar(QName varName, XMLGregorianCalendar value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    void bindDuration(QName varName, Duration value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    void bindQName(QName varName, QName value, XQItemType type) throws XQException {
        doBindChecks(varName);
        doValueCheck(value);
        bind(varName, oxqConn.createItemFromObject(value, type), type);
    }

    /** Drops every binding, the context item's too. */
    void unbindAllExternalVariablesAndContextItem() throws XQException {
        // Only the map is cleared; values already pushed into the statement stay there until
        // unbindXDBCExternalVariables runs.
        doOpenCheck();
        vars.clear();
    }

    // ------------------------------------------------------------- settings

    public void setImplicitTimeZone(TimeZone implicitTimeZone) throws XQException {
        doOpenCheck();
        if (implicitTimeZone == null) {
            throw OXQCUtils.createXQException("XQJ-0653");
        }
        // A clone is stored, so later changes to the caller's object don't reach this expression.
        m_implicitTimeZone = (TimeZone) implicitTimeZone.clone();
    }

    public TimeZone getImplicitTimeZone() throws XQException {
        doOpenCheck();
        if (m_implicitTimeZone != null) {
            // Cloned on return for the same reason; with no zone of its own, the static context's
            // zone is returned as it comes.
            return (TimeZone) m_implicitTimeZone.clone();
        }
        return getStaticContextXDBC().getImplicitTimeZone();
    }

    void setDefaultCollection(String uri) throws XQException {
        doOpenCheck();
        // A null value is accepted, and execute then leaves the default collection alone.
        m_defaultCollection = uri;
    }

    String getDefaultCollection() throws XQException {
        doOpenCheck();
        return m_defaultCollection;
    }

    void setUserExtension(Object value) throws XQException {
        doOpenCheck();
        m_userExtension = value;
    }

    Object getUserExtension() throws XQException {
        doOpenCheck();
        return m_userExtension;
    }

    /** Needs a connection in debug mode. */
    void setDebugListener(OXQDebugListener listener) throws XQException {
        doOpenCheck();
        // The mode check runs before storing, so a failed check keeps the old listener; null is
        // stored and means no bridge is set.
        oxqConn.doDebugModeCheck();
        m_debugListener = listener;
    }

    OXQDebugListener getDebugListener() throws XQException {
        doOpenCheck();
        return m_debugListener;
    }

    /** Needs a connection that uses external storage. */
    void setPageManager(PageManager pageManager) throws XQException {
        doOpenCheck();
        // As with the debug listener, a failed check leaves the old page manager in place.
        oxqConn.doExternalStorageCheck();
        m_pageManager = pageManager;
    }

    PageManager getPageManager() throws XQException {
        doOpenCheck();
        return m_pageManager;
    }

    /** 2 lets the query update, 1 keeps it read-only. */
    void setUpdateMode(int mode) throws XQException {
        doOpenCheck();
        // For example, 0 or 3 fails, and the rejected number is passed along for the message.
        if (mode != 1 && mode != 2) {
            throw OXQCUtils.createXQException("XQJ-0789", String.valueOf(mode));
        }
        // Autoboxed; from now on the field is non-null, so every execute sets the update flag.
        m_updateMode = mode;
    }

    int getUpdateMode() throws XQException {
        doOpenCheck();
        if (m_updateMode != null) {
            return m_updateMode;
        }
        // With no mode of its own, the result comes from the static context: a true flag gives 2
        // and a false one gives 1.
        return getStaticContextXDBC().getEnableNonXDMUpdates() ? 2 : 1;
    }

    // ------------------------------------------------------------- view

    /**
     * The extension view of an expression: its dynamic context extensions.
     */
    abstract class OXQExpressionBaseView implements OXQDynamicContext {
        /**
         * Every method below goes through this expression, so its open, bind and mode checks still
         * apply.
         */
        public abstract OXQCExpressionBase getXQView();

        /**
         * The class is an inner class, so each view belongs to one expression instance.
         */
        public XQConnection getConnection() throws XQException {
            return getXQView().getConnection();
        }

        public void setDefaultCollection(String uri) throws XQException {
            getXQView().setDefaultCollection(uri);
        }

        public String getDefaultCollection() throws XQException {
            return getXQView().getDefaultCollection();
        }

        public void setUserExtension(Object value) throws XQException {
            getXQView().setUserExtension(value);
        }

        public Object getUserExtension() throws XQException {
            return getXQView().getUserExtension();
        }

        public void bindBigDecimal(QName varName, BigDecimal value, XQItemType type) throws XQException {
            getXQView().bindBigDecimal(varName, value, type);
        }

        public void bindBigInteger(QName varName, BigInteger value, XQItemType type) throws XQException {
            getXQView().bindBigInteger(varName, value, type);
        }

        public void bindBinary(QName varName, byte[] value, XQItemType type) throws XQException {
            getXQView().bindBinary(varName, value, type);
        }

        public void bindCalendar(QName varName, XMLGregorianCalendar value, XQItemType type) throws XQException {
            getXQView().bindCalendar(varName, value, type);
        }

        public void bindDocument(QName varName, OXQEntity value, XQItemType type) throws XQException {
            getXQView().bindDocument(varName, value, type);
        }

        public void bindDuration(QName varName, Duration value, XQItemType type) throws XQException {
            getXQView().bindDuration(varName, value, type);
        }

        public void bindQName(QName varName, QName value, XQItemType type) throws XQException {
            getXQView().bindQName(varName, value, type);
        }

        public void setDebugListener(OXQDebugListener listener) throws XQException {
            getXQView().setDebugListener(listener);
        }

        public OXQDebugListener getDebugListener() throws XQException {
            return getXQView().getDebugListener();
        }

        public void setPageManager(PageManager pageManager) throws XQException {
            getXQView().setPageManager(pageManager);
        }

        public PageManager getPageManager() throws XQException {
            return getXQView().getPageManager();
        }

        public void setUpdateMode(int mode) throws XQException {
            getXQView().setUpdateMode(mode);
        }

        public int getUpdateMode() throws XQException {
            return getXQView().getUpdateMode();
        }

        public void unbindAllExternalVariablesAndContextItem() throws XQException {
            getXQView().unbindAllExternalVariablesAndContextItem();
        }
    }

    // ------------------------------------------------------------- values

    /**
     * A value read from a token stream. The stream is read once, at the first execution; later
     * executions read the kept tokens. Each read is matched against the type the variable expects.
     */
    public static class OXQCTokenIteratorValue implements OXQCVariableValue {
        /**
         * Set to null once it has been read into the buffer.
         */
        private TokenIterator m_source;
        /**
         * Null until the first materialize; after that it holds every token of the value.
         */
        private TokenBuffer m_buffer;
        private final XQItemType m_itemType;
        /**
         * When null, the known type is taken from the item type if that is an OXQCXQueryItemType.
         */
        private final XQueryType m_knownType;

        /**
         * @param source the tokens of the value, not yet opened
         * @param itemType the XQJ type the value was bound with, or null
         * @param knownType the static type of the value when known, or null
         */
        public OXQCTokenIteratorValue(TokenIterator source, XQItemType itemType, XQueryType knownType) {
            m_source = source;
            m_itemType = itemType;
            m_knownType = knownType;
        }

        public synchronized TokenBuffer materialize(XQueryType type, Context executionContext,
                Context staticContext) throws XQueryException {
            // Synchronized, so two concurrent first calls cannot both drain the source.
            if (m_buffer == null) {
                m_buffer = copy(m_source);
                m_source = null;
            }
            XQueryType known = m_knownType;
            // An explicit known type wins over the one derived from the item type.
            if (known == null && m_itemType instanceof OXQCXQueryItemType) {
                known = ((OXQCXQueryItemType) m_itemType).getXQueryType();
            }
            if (type == null) {
                // With no expected type, the kept buffer itself is returned and no copy is made.
                return m_buffer;
            }
            // The match runs over a new iterator of the buffer, and its output is copied, so the
            // kept buffer never changes. For example, a value bound once and run twice reads the
            // source at the first run and reads the buffer at the second, with a separate match
            // each time.
            return copy(OXQCUtils.typeMatch(m_buffer.iterator(), type, staticContext, known));
        }

        private static TokenBuffer copy(TokenIterator it) throws XQueryException {
            TokenBuffer buffer = new TokenBuffer();
            // Opens, drains every token into the buffer, then closes the iterator.
            it.open();
            buffer.addAll(it);
            it.close();
            return buffer;
        }
    }
}
