package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

/**
 * The main module of a query: its prolog and its query body, which the statement normalizes
 * and optimizes in turn.
 */
public class MainModule implements Module {

    private final Context m_context;
    private final UserProlog m_prolog = new UserProlog();
    private Expression m_parsedBody;
    private Expression m_normalizedBody;
    private Expression m_optimizedBody;

    public MainModule(Context context) {
        m_context = context;
    }

    /**
     * Adds a compilation result: its declarations go to the prolog, its query body (if any)
     * becomes the body of the module.
     */
    public void add(XQueryCompilerBase.Result result) {
        m_prolog.add(result);
        // A result without a query body keeps the current body.
        if (result.getExpression() != null) {
            m_parsedBody = result.getExpression();
            // A new body discards the normalized and optimized forms, which were made from the old
            // one.
            m_normalizedBody = null;
            m_optimizedBody = null;
        }
    }

    public Context getContext() {
        return m_context;
    }

    public UserProlog getProlog() {
        return m_prolog;
    }

    /**
     * A main module has no namespace; its location is the base URI of its context.
     */
    public XQueryEntityLocator getLocator() {
        // Without a base URI the locator has neither a namespace nor a location.
        AnyURI base = m_context.getBaseURI();
        return new XQueryEntityLocator(null, base != null ? base.serialize() : null);
    }

    public Expression getParsedBody() {
        return m_parsedBody;
    }

    public Expression getNormalizedBody() {
        return m_normalizedBody;
    }

    public void setNormalizedBody(Expression body) {
        m_normalizedBody = body;
    }

    public Expression getOptimizedBody() {
        return m_optimizedBody;
    }

    public void setOptimizedBody(Expression body) {
        m_optimizedBody = body;
    }
}
