package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.typing.Atomization;
import oracle.xml.xquery.runtime.typing.DoubleCast;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of cast of item() as double.
 *
 * <br>
 * The incoming token is atomized and then cast to double; a value that
 * cannot be cast yields NaN.
 * 
 */
public final class Any2Double extends FunctionIterator {
    private final Atomization m_atom;
    private DoubleCast        m_double;

    /**
     * Constructor of Any2Double iterator.
     * 
     * @param cxt Query runtime context.
     * @param scxt Query static context.
     * @param args Query arguments.
     */
    public Any2Double(Context cxt, Context scxt, TokenIterator[] args) {
        super(cxt, scxt, args);
        // The atomizer gets no sub-iterators; it works on the iterator passed to exec.
        m_atom = new Atomization(cxt, scxt, null);
    }

    /**
     * Performs actual cast.
     * 
     * @param arg Argument of cast.
     * @return Resulting double value.
     * @throws XQueryException
     */
    public final Token exec(TokenIterator arg) throws XQueryException {
        try {
            // m_double is built in setTokenFactory, so a token factory must be set before exec is
            // called.
            return m_double.cast(m_atom.exec(arg));
        } catch (XQueryDynamicException ex) {
            // Only a bad cast value maps to NaN; every other dynamic error still propagates to the
            // caller.
            if (ex.equals(XQueryDynamicException.BAD_CAST_OR_CTOR_VAL)) {
                return m_tokenFactory.createDouble(Double.NaN);
            }
            throw ex;
        }
    }

    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    /**
     * An empty argument sequence yields NaN rather than an empty result.
     */
    protected final Token execute() throws XQueryException {
        if (m_subIters[0].hasNext()) {
            return exec(m_subIters[0]);
        }
        return m_tokenFactory.createDouble(Double.NaN);
    }

    public void setTokenFactory(TokenFactory tokenFactory) {
        super.setTokenFactory(tokenFactory);
        m_atom.setTokenFactory(tokenFactory);
        // The cast is rebuilt on each factory change so it uses the current factory and validator.
        m_double = new oracle.xml.xquery.runtime.typing.DoubleCast(m_context
                .getSimpleXMLValidator(m_staticContext), m_tokenFactory);
    }
}
