/*
 * Implements an XQJ connection on top of an XDBC connection. It checks arguments, builds
 * expressions and prepared expressions bound to a static context, and passes entity resolution and
 * XQuery/XQueryX conversion to the underlying connection. Two volatile static contexts are kept, a
 * default one for expressions and one for modules, and the setters replace each with a newly built
 * object. When a resource closer exists, each created expression is registered with it, and the
 * closer's state also decides whether the connection counts as closed. OXQ calls reach the
 * package-private methods through an inner view object that forwards to this instance.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQMetaData;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityLoader;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.OXQSerializationParameters;
import oracle.xml.xquery.exceptions.XQueryDynamicWarning;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.runtime.util.HashResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

public final class OXQCConnection extends OXQCDataFactory implements
        XQConnection {
    /**
     * One message instance shared by every connection, and the one getMesg returns.
     */
    public static final XQJMesg msg = XQJMesg.newInstance(null);
    /**
     * Null when the connection was built with doNotUseResourceCloser. In that case isClosed always
     * returns false, close throws, and doOpenCheck never fails.
     */
    private final ResourceCloser closer;
    private final XQMetaData xqMetadata;

    /**
     * Default context for createExpression and prepareExpression when no context is given. It is
     * volatile so a context installed by setStaticContext is seen by other threads, and readers
     * copy it into a local once.
     */
    private volatile OXQCStaticContext xqStaticContext;
    /**
     * Context returned by getModuleStaticContext and replaced by setModuleStaticContext. It starts
     * as an object separate from the default context.
     */
    private volatile OXQCStaticContext xqModuleStaticContext;

    public OXQCConnection(XDBCConnection xdbcConnection)
            throws XQueryException {
        // Passes false, so a resource closer is created and opened for this connection.
        this(xdbcConnection, false);
    }

    public OXQCConnection(XDBCConnection xdbcConnection,
            boolean doNotUseResourceCloser) throws XQueryException {
        super(xdbcConnection);
        this.closer = doNotUseResourceCloser ? null
                : createAndOpenResourceCloser(xdbcConnection);

        xqMetadata = new OXQCMetaData(this);
        // Both contexts are built from the same XDBC context with the same flag but are distinct
        // objects, so replacing one later leaves the other in place.
        xqStaticContext = new OXQCStaticContext(xdbcConnection.getContext(),
                true);
        xqModuleStaticContext = new OXQCStaticContext(xdbcConnection
                .getContext(), true);
    }

    //** PUBLIC XQ API **//

    public XQMetaData getMetaData() throws XQException {
        doOpenCheck();
        return xqMetadata;
    }

    /**
     * Closing is delegated to the resource closer that expressions were registered with. A
     * connection built without a closer cannot be closed and throws an XQException instead.
     */
    public void close() throws XQException {
        if (closer == null) {
            throw OXQCUtils.createXQException("XQJ-0798");
        }
        closer.close();
    }

    public boolean isClosed() {
        return closer != null && closer.isClosed();
    }

    public OXQCExpression createExpression() throws XQException {
        doOpenCheck();
        // Hands over the current default context object itself, whereas the overloads that take sc
        // hand over a new context built from sc.
        return createExpressionImpl(xqStaticContext);
    }

    public OXQCExpression createExpression(XQStaticContext sc)
            throws XQException {
        doOpenCheck();
        // The type check must pass before clone, because clone casts sc to OXQCStaticContext
        // without checking it.
        doStaticContextCheck(sc);
        OXQCStaticContext sContext = clone(sc);
        return createExpressionImpl(sContext);
    }

    public OXQCPreparedExpression prepareExpression(String xQuery)
            throws XQException {
        doOpenCheck();
        doNotNullCheck(xQuery);
        // Reads the volatile field once, so the prepared expression gets one consistent context
        // even if setStaticContext runs at the same time.
        OXQCStaticContext sContext = xqStaticContext;
        return prepareExpressionImpl(createXQueryEntity(xQuery), sContext);
    }

    public OXQCPreparedExpression prepareExpression(String xQuery,
            XQStaticContext sc) throws XQException {
        doOpenCheck();
        doNotNullCheck(xQuery);
        doStaticContextCheck(sc);
        OXQCStaticContext sContext = clone(sc);
        return prepareExpressionImpl(createXQueryEntity(xQuery), sContext);
    }

    public OXQCPreparedExpression prepareExpression(Reader xQuerySource)
            throws XQException {
        doOpenCheck();
        doNotNullCheck(xQuerySource);
        OXQCStaticContext sContext = xqStaticContext;
        return prepareExpressionImpl(createXQueryEntity(xQuerySource), sContext);
    }

    public OXQCPreparedExpression prepareExpression(Reader reader,
            XQStaticContext sc) throws XQException {
        doOpenCheck();
        doNotNullCheck(reader);
        doStaticContextCheck(sc);
        OXQCStaticContext sContext = clone(sc);
        return prepareExpressionImpl(createXQueryEntity(reader), sContext);
    }

    public OXQCPreparedExpression prepareExpression(InputStream is)
            throws XQException {
        doOpenCheck();
        doNotNullCheck(is);
        OXQCStaticContext sContext = xqStaticContext;
        return prepareExpressionImpl(createXQueryEntity(is), sContext);
    }

    public OXQCPreparedExpression prepareExpression(InputStream is,
            XQStaticContext sc) throws XQException {
        doOpenCheck();
        doNotNullCheck(is);
        doStaticContextCheck(sc);
        OXQCStaticContext sContext = clone(sc);
        return prepareExpressionImpl(createXQueryEntity(is), sContext);
    }

    /**
     * Package-private entry for queries that are already wrapped as entities, used by the OXQ
     * view; no new entity is built.
     */
    OXQCPreparedExpression prepareExpression(OXQEntity query)
            throws XQException {
        doOpenCheck();
        doNotNullCheck(query);
        return prepareExpressionImpl(query, xqStaticContext);
    }

    OXQCPreparedExpression prepareExpression(OXQEntity query,
            XQStaticContext sc) throws XQException {
        doOpenCheck();
        doNotNullCheck(query);
        doStaticContextCheck(sc);
        return prepareExpressionImpl(query, clone(sc));
    }

    OXQCPreparedExpression copyExpression(XQPreparedExpression expr)
            throws XQException {
        doOpenCheck();
        doNotNullCheck(expr);
        // Only this implementation's prepared expressions are accepted, and the identity check
        // below further restricts copying to those created by this same connection.
        if (!(expr instanceof OXQCPreparedExpression)) {
            throw OXQCUtils.createXQException("XQJ-0765");
        }
        OXQCPreparedExpression oxqExpr = (OXQCPreparedExpression) expr;
        // only expressions created by this connection can be copied
        if (oxqExpr.getConnection() != this) {
            throw OXQCUtils.createXQException("XQJ-0795");
        }
        // The source expression's own doCopyCheck can throw before anything is built. The
        // resulting copy is registered like any newly prepared expression.
        oxqExpr.doCopyCheck();
        return copyExpressionImpl(oxqExpr);
    }

    public void setStaticContext(XQStaticContext sc) throws XQException {
        doOpenCheck();
        doStaticContextCheck(sc);
        // Stores a new context built from sc, so the caller's object never becomes the
        // connection's default.
        xqStaticContext = clone(sc);

    }

    public XQStaticContext getStaticContext() throws XQException {
        doOpenCheck();
        // Returns a new context object built from the default one rather than the field itself.
        return clone(xqStaticContext);
    }

    /**
     * After the open check, setAutoCommit, getAutoCommit, commit and rollback always throw an
     * XQException, so transactions are not available on this connection.
     */
    public void setAutoCommit(boolean autoCommit) throws XQException {
        doOpenCheck();
        throw OXQCUtils.createXQException("XQJ-0660");
    }

    public boolean getAutoCommit() throws XQException {
        doOpenCheck();
        throw OXQCUtils.createXQException("XQJ-0660");
    }

    public void commit() throws XQException {
        doOpenCheck();
        throw OXQCUtils.createXQException("XQJ-0659");
    }

    public void rollback() throws XQException {
        doOpenCheck();
        throw OXQCUtils.createXQException("XQJ-0662");
    }

    //** OXQ API *//

    /**
     * @throws XQException
     *             if this <code>OXQCConnection</code> is closed or if the
     *             factory class is not available.
     */
    <T extends OXQEntityResolverFactory> T createEntityResolverFactory(
            Class<T> factory_class) throws XQException {
        doOpenCheck();
        doNotNullCheck(factory_class);

        // An IllegalArgumentException from the XDBC layer is turned into an XQException that
        // carries the requested class name.
        try {
            return xdbcConnection.createEntityResolverFactory(factory_class,
                    this);
        } catch (IllegalArgumentException iae) {
            throw OXQCUtils.createXQException("XQJ-0789", String
                    .valueOf(factory_class));
        }
    }

    void setEntityResolver(OXQEntityResolver resolver) throws XQException {
        doOpenCheck();
        xdbcConnection.setEntityResolver(resolver);
    }

    OXQEntityResolver getEntityResolver() throws XQException {
        doOpenCheck();
        return xdbcConnection.getEntityResolver();
    }

    OXQEntityLoader getEntityLoader(int kind) throws XQException {
        doOpenCheck();
        return xdbcConnection.getEntityLoader(kind);
    }

    XQItem convertXQueryToXQueryX(OXQEntity xquery) throws XQException {
        doOpenCheck();
        doNotNullCheck(xquery);

        // I/O failures and XQuery failures map to two different XQJ error keys, and each keeps the
        // original exception as its cause.
        try {
            return createItemFromTokenIterator(xdbcConnection
                    .convertXQueryToXQueryX(xquery));
        } catch (IOException ioe) {
            throw OXQCUtils.createXQException("XQJ-0772", ioe);
        } catch (XQueryException xqe) {
            throw OXQCUtils.createXQException("XQJ-0771", xqe);
        }
    }

    void convertXQueryXToXQuery(OXQEntity xqueryx, OutputStream out,
            String encoding) throws XQException {
        doOpenCheck();
        doNotNullCheck(xqueryx);
        doNotNullCheck(out);

        // encoding is not checked for null here; it is passed through unchanged.
        try {
            xdbcConnection.convertXQueryXToXQuery(xqueryx, out, encoding);
        } catch (IOException ioe) {
            throw OXQCUtils.createXQException("XQJ-0772", ioe);
        } catch (XQueryException xqe) {
            throw OXQCUtils.createXQException("XQJ-0771", xqe);
        }
    }

    public XQStaticContext getModuleStaticContext(boolean copy)
            throws XQException {
        doOpenCheck();
        // Snapshot of the volatile field. With copy false the shared instance is returned, so
        // changes made to it are changes to the connection's module context; the OXQ view always
        // asks for a copy.
        final OXQCStaticContext moduleContext = xqModuleStaticContext;
        return copy ? clone(moduleContext) : moduleContext;
    }

    void setModuleStaticContext(XQStaticContext context) throws XQException {
        doOpenCheck();
        doStaticContextCheck(context);
        xqModuleStaticContext = clone(context);
    }

    OXQSerializationParameters createSerializationParameters()
            throws XQException {
        doOpenCheck();
        return new OXQCSerializationParameters();
    }

    OXQOptions createOptions() throws XQException {
        doOpenCheck();
        return new OXQCOptions();
    }

    //** OXQ IMPLEMENTATION *//

    public static XQJMesg getMesg() {
        return msg;
    }

    //** PRIVATE IMPLEMENTATION *//

    // Query and Expression creation
    private OXQCExpression createExpressionImpl(OXQCStaticContext sContext)
            throws XQException {
        // Each new expression is registered right after it is built. Without a closer,
        // registration does nothing.
        OXQCExpression expr = new OXQCExpression(this, sContext);
        registerExpression(expr);
        return expr;
    }

    private OXQCPreparedExpression prepareExpressionImpl(OXQEntity queryText,
            OXQCStaticContext sContext) throws XQException {
        OXQCPreparedExpression expr = new OXQCPreparedExpression(queryText,
                this, sContext);
        registerExpression(expr);
        return expr;
    }

    private OXQCPreparedExpression copyExpressionImpl(
            OXQCPreparedExpression expr) throws XQException {
        OXQCPreparedExpression cp = new OXQCPreparedExpression(expr);
        registerExpression(cp);
        return cp;
    }

    /**
     * Builds the XDBC statement context for a query and static context. Like the other entry
     * points, it is rejected once the connection is closed.
     */
    public Context createExpressionContextXDBC(OXQEntity query,
            OXQCStaticContext sContext) throws XQException {
        doOpenCheck();
        return xdbcConnection.createStatementContext(query, sContext);
    }

    PreparedStatement prepareStatementXDBC(OXQEntity query, Context context)
            throws XQException {
        doOpenCheck();
        return xdbcConnection.prepareStatement(query, context);
    }

    // Resource closers
    private void registerExpression(OXQCExpressionBase expr)
            throws XQException {
        if (closer != null) {
            closer.registerResource(expr.asCloseableResource());
        }
    }

    /**
     * With a closer, the expression is closed through it. Without one, it is closed directly here,
     * and XQueryException or runtime failures become warnings instead of propagating.
     */
    void closeExpression(OXQCExpressionBase expr) {
        if (closer != null) {
            closer.closeResource(expr.asCloseableResource());
        } else {
            try {
                expr.asCloseableResource().close();
            } catch (XQueryException xqe) {
                warning(xqe);
            } catch (RuntimeException rte) {
                warning(rte);
            }
        }
    }

    /**
     * Wraps e in an error-closing-resource dynamic warning. If the context has no warning
     * listener, the exception is dropped.
     */
    private void warning(Exception e) {
        XQueryWarningListener wl = xdbcConnection.getContext()
                .getWarningListener();
        if (wl != null) {
            wl.giveWarning(XQueryDynamicWarning.ERROR_CLOSING_RESOURCE
                    .create(e));
        }
    }

    // Helpers
    private OXQEntity createXQueryEntity(Object value) throws XQException {
        return new OXQEntity(value);
    }

    /**
     * Casts without a check, so callers must pass an OXQCStaticContext; on the public paths,
     * doStaticContextCheck ensures this beforehand.
     */
    private OXQCStaticContext clone(XQStaticContext sc) throws XQException {
        return new OXQCStaticContext((OXQCStaticContext) sc);
    }

    /**
     * Creates and opens another closer for the same XDBC connection, separate from the one held in
     * the closer field.
     */
    ResourceCloser createAndOpenResourceCloser() {
        return createAndOpenResourceCloser(xdbcConnection);
    }

    private static ResourceCloser createAndOpenResourceCloser(
            Connection xdbcConnection) {
        // The closer reports through the context's warning listener and is opened before it is
        // returned.
        final ResourceCloser closer = new HashResourceCloser(xdbcConnection
                .getContext().getWarningListener());
        closer.open(true);
        return closer;
    }

    // Checks
    private void doOpenCheck() throws XQException {
        if (isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0617");
        }
    }

    private void doNotNullCheck(Object o) throws XQException {
        if (o == null) {
            throw OXQCUtils.createXQException("XQJ-0653");
        }
    }

    /**
     * Null is tested first, so a null argument gets the not-null error rather than the type error.
     */
    private void doStaticContextCheck(XQStaticContext sc) throws XQException {
        doNotNullCheck(sc);
        if (!(sc instanceof OXQCStaticContext)) {
            throw OXQCUtils.createXQException("XQJ-0661");
        }
    }

    // Debug mode check
    void doDebugModeCheck() throws XQException {
        if (!xdbcConnection.getContext().isDebuggerMode()) {
            throw OXQCUtils.createXQException("XQJ-0781");
        }
    }

    // External storage check
    void doExternalStorageCheck() throws XQException {
        if (!xdbcConnection.getContext().isUseExternalStorage()) {
            throw OXQCUtils.createXQException("XQJ-0782");
        }
    }

    // OXQ support
    @Override
    protected OXQConnectionView createOXQView() {
        // Overrides the superclass factory to return the view that exposes the OXQ connection
        // methods.
        return new OXQConnectionView();
    }

    /**
     * Implements the OXQ connection API by forwarding each call to the enclosing connection, which
     * lets it reach package-private members. The module context it hands out is always a copy.
     */
    private final class OXQConnectionView extends OXQDataFactoryView implements
            OXQConnection {

        public OXQCConnection getXQView() {
            return OXQCConnection.this;
        }

        public XQPreparedExpression prepareExpression(OXQEntity query)
                throws XQException {
            return getXQView().prepareExpression(query);
        }

        public XQPreparedExpression prepareExpression(OXQEntity query,
                XQStaticContext context) throws XQException {
            return getXQView().prepareExpression(query, context);
        }

        public XQPreparedExpression copyExpression(XQPreparedExpression expr)
                throws XQException {
            return getXQView().copyExpression(expr);
        }

        public XQStaticContext getModuleStaticContext()
                throws XQException {
            return getXQView().getModuleStaticContext(true);
        }

        public void setModuleStaticContext(XQStaticContext sc)
                throws XQException {
            getXQView().setModuleStaticContext(sc);
        }

        public <T extends OXQEntityResolverFactory> T createEntityResolverFactory(
                Class<T> factory_class) throws XQException {
            return getXQView().createEntityResolverFactory(factory_class);
        }

        public void setEntityResolver(OXQEntityResolver resolver)
                throws XQException {
            getXQView().setEntityResolver(resolver);
        }

        public OXQEntityResolver getEntityResolver() throws XQException {
            return getXQView().getEntityResolver();
        }

        public OXQEntityLoader getEntityLoader(int kind) throws XQException {
            return getXQView().getEntityLoader(kind);
        }

        public XQItem convertXQueryToXQueryX(OXQEntity xquery)
                throws XQException {
            return getXQView().convertXQueryToXQueryX(xquery);
        }

        public void convertXQueryXToXQuery(OXQEntity xqueryx, OutputStream out,
                String encoding) throws XQException {
            getXQView().convertXQueryXToXQuery(xqueryx, out, encoding);
        }

        public OXQSerializationParameters createSerializationParameters()
                throws XQException {
            return getXQView().createSerializationParameters();
        }

        public OXQOptions createOptions() throws XQException {
            return getXQView().createOptions();
        }
    }
}
