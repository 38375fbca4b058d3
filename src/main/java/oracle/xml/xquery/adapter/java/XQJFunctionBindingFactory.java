/*
 * Binds an external query function to a Java evaluator class. newInstance hands back an
 * EvaluatorIterator over the argument iterators. On its first fetch, that iterator turns each
 * argument into an XQSequence, creates an evaluator with the class's no-argument constructor, and
 * calls evaluate with a function context carrying the contexts and metadata. It then streams the
 * returned sequence as tokens. Reflection failures become invoke errors naming the class, and XQJ
 * errors from evaluate go through createUserException.
 */
package oracle.xml.xquery.adapter.java;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUserException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCFunctionContext;
import oracle.xml.xquery.xqjimpl.OXQCFunctionMetaData;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

/**
 * This binding factory is used for functions implemented by an {@link OXQFunctionEvaluator}
 * class: each call makes an instance with the public no-argument constructor and calls its
 * evaluate method with the arguments as sequences.
 */
public class XQJFunctionBindingFactory
        implements ExternalImplementationDetails.ExternalBindingFactory
{
    /**
     * Instantiated on each evaluation and cast to OXQFunctionEvaluator.
     */
    private final Class<?> m_class;
    /**
     * Handed to each function context so the evaluator can see this function's metadata.
     */
    private final OXQCFunctionMetaData m_metaData;

    /**
     * Calls the evaluator on the first fetch, then streams its result.
     */
    private class EvaluatorIterator
            extends GenericIterator
    {
        TokenIterator[] m_subIters;
        /**
         * Null until the evaluator has produced a sequence; once set, fetchNext only forwards to
         * it and close must close it.
         */
        TokenIterator   result;

        EvaluatorIterator(Context context, Context staticContext, TokenIterator[] subIters)
        {
            super(context, staticContext);
            m_subIters = subIters;
        }

        @Override
        public void open()
                throws XQueryException
        {
            super.open();
            // Clearing the result makes a reopened iterator run the evaluator again on its next
            // fetch.
            result = null;
        }

        @Override
        public void close()
                throws XQueryException
        {
            super.close();
            // The argument iterators and the result are closed only after an evaluation produced a
            // result.
            if (result != null)
            {
                for (TokenIterator sub : m_subIters)
                    sub.close();
                result.close();
                result = null;
            }
        }

        @Override
        protected Token fetchNext()
                throws XQueryException
        {
            if (result != null)
                return result.next();

            // Each argument iterator becomes one XQSequence, in parameter order.
            XQSequence[] args = new XQSequence[m_subIters.length];
            for (int i = 0; i < args.length; i++)
                args[i] = OXQCUtils.convert(m_subIters[i], m_staticContext);

            XQSequence res;
            try
            {
                OXQFunctionEvaluator evaluator = (OXQFunctionEvaluator) m_class.newInstance();
                res = evaluator.evaluate(
                        new OXQCFunctionContext(m_context, m_staticContext, m_metaData), args);
            }
            catch (InstantiationException e)
            {
                throw invokeError(e);
            }
            catch (IllegalAccessException e)
            {
                throw invokeError(e);
            }
            catch (XQException e)
            {
                throw createUserException(e);
            }
            // A null sequence from the evaluator is read as the empty sequence.
            if (res == null)
                return null;

            result = OXQCUtils.convert(res);
            // The converted result is opened here and closed later by close.
            result.open();
            return result.next();
        }

        private XQueryException invokeError(Exception e)
        {
            // A missing exception message becomes an empty detail, so the error gets the class
            // name and "".
            String details = e.getMessage() != null ? e.getMessage() : "";
            return XQuerySystemException.ERROR_INVOKING_STATIC_UDF
                    .create(m_sourceLoc, e, new Object[] { m_class.getName(), details });
        }

        @Override
        public TokenIterator clone(CloningContext cloningCtx)
                throws CloneNotSupportedException
        {
            // The clone gets cloned argument iterators and the cloning context's dynamic context,
            // shares the static context, and starts without a result.
            TokenIterator[] subs = cloningCtx.getCloneFor(m_subIters);
            return new EvaluatorIterator(cloningCtx.getContext(), m_staticContext, subs);
        }
    }

    public XQJFunctionBindingFactory(Class<?> evaluatorClass, OXQCFunctionMetaData metaData)
    {
        m_class = evaluatorClass;
        m_metaData = metaData;
    }

    /**
     * An XQJ error raised by a Java function, as a query error: an error with a code (and error
     * object) becomes the user error it names, any other one an external error.
     */
    static XQueryException createUserException(XQException e)
    {
        // Errors already in the engine's own exception type are returned unchanged.
        if (e instanceof XQueryException)
            return (XQueryException) e;
        if (e instanceof XQQueryException && ((XQQueryException) e).getErrorCode() != null)
        {
            XQQueryException qe = (XQQueryException) e;
            try
            {
                // The error object, if any, is converted to a token iterator and attached to the
                // user error.
                TokenIterator errorObject = qe.getErrorObject() != null
                        ? OXQCUtils.convert(qe.getErrorObject()) : null;
                return XQueryUserException.create(
                        BasicTokenFactory.INSTANCE.createQName(qe.getErrorCode()),
                        qe.getMessage(), errorObject, null, null);
            }
            catch (XQueryException x)
            {
                // If converting the error object fails, that conversion error is returned in place
                // of the user error.
                return x;
            }
        }
        // XQJ errors without an error code, and those that are not query errors, are wrapped as
        // external errors.
        return XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
    }

    /**
     * The class is fixed at construction, so there is nothing left to resolve.
     */
    public boolean isResolved()
    {
        return true;
    }

    public void resolve()
            throws XQueryException
    {
    }

    public TokenIterator newInstance(Context context, Context staticContext,
            TokenIterator[] args, Operator parentOp, String impl,
            XQuerySourceLocation srcLoc, TokenFactory tokFactory)
            throws XQueryException
    {
        EvaluatorIterator iter = new EvaluatorIterator(context, staticContext, args);
        // The token factory, source location and implementation name are set on each new iterator;
        // invokeError reports the source location.
        iter.setTokenFactory(tokFactory);
        iter.setSourceLocation(srcLoc);
        iter.setName(impl);
        return iter;
    }
}
