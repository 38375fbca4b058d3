/*
 * Binds an XQuery external function to a static Java method and evaluates each call through a
 * lazily run iterator. The constructor classifies each parameter type and the return type into a
 * code (XQSequence, XQItem, XmlObject or other object), adding the TQ_STAR bit for arrays that map
 * to a star-quantified type, and keeps the component class. newInstance creates a MethodIterator
 * per call site. On its first fetchNext, it converts every argument iterator to an XQSequence,
 * maps each one to a Java value, invokes the method and turns the result into a token iterator.
 * Later calls stream that iterator. Failures are rethrown as XQueryExceptions that name the
 * method.
 */
package oracle.xml.xquery.adapter.java;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.sequences.UnionAll;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCDataFactory;
import oracle.xml.xquery.xqjimpl.OXQCItem;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

import org.apache.xmlbeans.XmlObject;

/**
 * This binding factory is used for funtions that are implemented
 * using static Java methods and qualify for the simple mapping.
 */
public class StaticMethodBindingFactory
        implements ExternalImplementationDetails.ExternalBindingFactory
{
    /**
     * Base codes 1 to 4 for how a value crosses between XQuery and Java.
     */
    private static final int T_XQSEQUENCE = 1;
    private static final int T_XQITEM     = 2;
    private static final int T_XQOBJECT   = 3;
    private static final int T_XMLOBJECT  = 4;
    
    private static final int TQ_QUES = 0;
    /**
     * A flag bit kept apart from the base codes, so OR adds it and AND-NOT removes it; for example
     * a String[] gives 3 | 4096 = 4099, and masking gives back 3.
     */
    private static final int TQ_STAR = 4096;
    
    /**
     * Set once by the constructor and read by every MethodIterator created from this factory.
     */
    private Method m_method;
    private int[]  m_paramTypes;
    private Class<?>[] m_paramPrimeTypes;
    private int    m_returnType;
    private int    m_arity;
    
    private class MethodIterator
            extends GenericIterator
    {
        /**
         * Null until the method has been invoked, so it also marks whether the call has happened
         * yet.
         */
        TokenIterator   result;
        TokenIterator[] m_subIters;
        OXQCDataFactory m_dataFactory;
        boolean m_infosetNamespaces;
        boolean m_infosetComments;
        boolean m_infosetWhitespace;

        MethodIterator(Context context, Context staticContext,
                TokenIterator[] subIters)
        {
            super(context, staticContext);
            m_subIters = subIters;
            // The data factory turns plain Java return values into items for T_XQOBJECT results;
            // the infoset flags control how XmlObject results become nodes.
            m_dataFactory = staticContext.getXQConnection();
            m_infosetNamespaces = staticContext.getInfosetNamespaces();
            m_infosetWhitespace = staticContext.getInfosetSignificantWhitespace();
            m_infosetComments = staticContext.getInfosetComments();
        }

        @Override
        public void open()
                throws XQueryException
        {
            super.open();
            // Clearing result makes a reopened iterator invoke the method again instead of reusing
            // an old result.
            result = null;
        }

        @Override
        public void close()
                throws XQueryException
        {
            super.close();
            // Sub-iterators and the result are closed only after a call has happened; result is
            // then cleared so a later open starts over.
            if (result != null)
            {
                // Close subiterators:
                for (TokenIterator sub : m_subIters)
                    sub.close();
                // Close result if necessary:
                result.close();
                result = null;
            }
        }

        @Override
        protected Token fetchNext()
                throws XQueryException
        {
            // After the first call, tokens come straight from the result iterator.
            if (result != null)
                return result.next();
            
            // Arguments are converted in declaration order, and all of them are converted before
            // the method runs.
            Object[] args = new Object[m_arity];
            try
            {
                for (int i = 0; i < m_arity; i++)
                {
                    XQSequence sub = OXQCUtils.convert(m_subIters[i], m_staticContext);
                    args[i] = mapParameterSequence(sub, m_paramTypes[i], m_paramPrimeTypes[i]);
                }
            }
            catch (XQueryException e)
            {
                throw e;
            }
            catch (XQException e)
            {
                // XQException failures from converting arguments become a UDF argument error that
                // names the method; XQueryException is passed on unchanged.
                throw XQuerySystemException.UDF_ARGUMENT_ERROR.create(
                            e, new Object[] { m_method.getName() });
            }
            
            Object res;
            try
            {
                // The receiver is null because the bound method is static.
                res = m_method.invoke(null, args);
            }
            catch (IllegalArgumentException e)
            {
                throw invokeError(e, e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                throw invokeError(e, e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                // The cause is unwrapped: engine exceptions propagate as they are, XQJ exceptions
                // become user exceptions, and anything else becomes an invocation error that uses
                // the cause's message when there is a cause.
                Throwable t = e.getCause();
                if (t instanceof XQueryException)
                    throw (XQueryException) t;
                if (t instanceof XQException)
                    throw XQJFunctionBindingFactory.createUserException((XQException) e.getCause());
                throw invokeError(e, (t == null ? e.getMessage() : t.getMessage()));
            }
            
            // The result iterator is opened before its first token is pulled.
            result = mapResultSequence(res);
            result.open();
            return result.next();
        }
        
        private Object mapParameterSequence(XQSequence seq, int type,
                Class<?> primeType) throws XQException
        {
            // XQSequence parameters receive the sequence itself, unconsumed.
            if (type == T_XQSEQUENCE)
                return seq;
            
            // For an array every item is read into the list first, because the length is known
            // only at the end; an empty sequence gives a zero-length array.
            boolean isArray = (type & TQ_STAR) != 0;
            if (isArray)
            {
                int itemType = type & ~TQ_STAR;
                List<Object> items = new ArrayList<Object>();
                while (seq.next())
                    items.add(mapParameterItem(seq, itemType, primeType));
                // The array's runtime component type must match the Java parameter, or the
                // reflective invoke would fail. For example, String[] needs a String component
                // type, not Object, and int[] an int one.
                Object array = Array.newInstance(primeType, items.size());
                for (int i = 0; i < items.size(); i++)
                    Array.set(array, i, items.get(i));
                return array;
            }
            else
            {
                // Only the first item is used and any further items are ignored; an empty sequence
                // passes null, which Method.invoke rejects with IllegalArgumentException for a
                // primitive parameter, reported as an invocation error.
                return seq.next() ? mapParameterItem(seq, type, primeType) : null;
            }
        }
        
        private Object mapParameterItem(XQSequence seq, int type, Class<?> primeType)
                throws XQException
        {
            switch (type)
            {
            case T_XQITEM:
                return seq.getItem();
            case T_XQOBJECT:
                // A value of a subtype (xs:short for an Integer) is converted to the parameter's
                // class; primitive parameters are widened by the reflective call.
                if (primeType == BigDecimal.class)
                    return new BigDecimal(seq.getAtomicValue());
                if (primeType == BigInteger.class)
                    return new BigInteger(seq.getAtomicValue());
                if (primeType == Long.class)
                    return seq.getLong();
                if (primeType == Integer.class)
                    return seq.getInt();
                if (primeType == Short.class)
                    return seq.getShort();
                return seq.getObject();
            case T_XMLOBJECT:
                // The item is cast to OXQCItem to reach its XmlObject form.
                return ((OXQCItem) seq.getItem()).getXmlObject();
            default:
                throw new IllegalArgumentException(String.valueOf(type));
            }
        }
        
        private TokenIterator mapResultSequence(Object res)
                throws XQueryException
        {
            // A null return gives the empty sequence, whatever the declared return type.
            if (res == null)
                return EmptyIterator.INSTANCE;
                
            if (m_returnType == T_XQSEQUENCE)
                return OXQCUtils.convert(((XQSequence) res));
            
            // Each array element is converted on its own, and the results are concatenated in
            // order by UnionAll; for example String[]{"a","b"} gives two sub-iterators, and an
            // empty array gives none.
            boolean isArray = ((m_returnType & TQ_STAR) != 0);
            if (isArray)
            {
                int itemType = m_returnType & ~TQ_STAR;
                int n = Array.getLength(res);
                TokenIterator[] subiters = new TokenIterator[n];
                for (int i = 0; i < n; i++)
                    subiters[i] = mapResultItem(Array.get(res, i), itemType);
                return new UnionAll(m_context, m_staticContext, subiters);
            }
            
            return mapResultItem(res, m_returnType);
        }
        
        private TokenIterator mapResultItem(Object res, int type) throws XQueryException
        {
            switch (type)
            {
            case T_XQITEM:
                try {
                    return OXQCUtils.convert(((XQItem) res));
                }
                catch (XQueryException e) {
                    throw e;
                }
                catch (XQException e) {
                    throw resultError(e, e.getMessage());
                }
            case T_XQOBJECT:
                try {
                    // Plain Java objects become items through the connection's data factory with
                    // no type given, and that item is then converted to tokens.
                    return OXQCUtils.convertInternalItem(m_dataFactory.createItemFromObject(res, null));
                }
                catch (XQueryException e) {
                    throw e;
                }
                catch (XQException e) {
                    throw resultError(e, e.getMessage());
                }
            case T_XMLOBJECT:
                // The XmlObject becomes a single node token that follows the static context's
                // infoset settings, and it is served by a constant iterator.
                NodeToken token = XmlBeansUtil.getInstance().createToken(
                        res, m_infosetNamespaces, m_infosetWhitespace, m_infosetComments);
                return new ConstantIterator(m_context, m_staticContext, token);
            default:
                throw new IllegalArgumentException(String.valueOf(type));
            }
        }
        
        private XQueryException invokeError(Exception e, String details)
        {
            // A null detail becomes an empty string, so the message arguments are never null.
            if (details == null)
                details = "";
            return XQuerySystemException.ERROR_INVOKING_STATIC_UDF
                    .create(m_sourceLoc, e, new Object[] { m_method.getName(), details });
        }
        
        private XQueryException resultError(Exception e, String details)
        {
            if (details == null)
                details = "";
            return XQuerySystemException.ERROR_PROCESSING_STATIC_UDF_RESULT
                    .create(m_sourceLoc, e, new Object[] { m_method.getName(), details });
        }

        @Override
        public TokenIterator clone(CloningContext cloningCtx)
                throws CloneNotSupportedException
        {
            // The clone shares this factory's method and type codes, uses cloned argument
            // iterators and starts with no result.
            TokenIterator[] subs = cloningCtx.getCloneFor(m_subIters);
            return new MethodIterator(cloningCtx.getContext(), m_staticContext, subs);
        }
    }

    /**
     * For example, a String[] parameter for which the resolver reports a star quantifier gets code
     * 4099 and prime class String, while an XQSequence parameter gets code 1 and keeps its own
     * class.
     */
    public StaticMethodBindingFactory(Method method)
    {
        Class<?>[] paramClasses = method.getParameterTypes();
        m_method = method;
        m_arity = paramClasses.length;
        m_paramTypes = new int[m_arity];
        m_paramPrimeTypes = new Class<?>[m_arity];
        for (int i = 0; i < m_arity; i++)
        {
            Class<?> clazz = paramClasses[i];
            m_paramTypes[i] = mapType(clazz);
            // The prime class removes one array level for any Java array, while the TQ_STAR flag
            // in mapType depends on the resolver reporting a star quantifier.
            m_paramPrimeTypes[i] = primeType(clazz, clazz.isArray());
        }
        m_returnType = mapType(m_method.getReturnType());
    }
    
    private int mapType(Class<?> clazz)
    {
        // XQSequence and its subtypes are tested first, so they never get the array flag and are
        // passed or returned without conversion.
        if (XQSequence.class.isAssignableFrom(clazz))
            return T_XQSEQUENCE;
        
        boolean isArray = isArray(clazz);
        Class<?> primeClass = primeType(clazz, isArray);
        int res;
        // XQItem is tested before XmlObject, and every other class falls back to T_XQOBJECT.
        if (XQItem.class.isAssignableFrom(primeClass))
            res = T_XQITEM;
        else if (XmlObject.class.isAssignableFrom(primeClass))
            res = T_XMLOBJECT;
        else
            res = T_XQOBJECT;
        if (isArray)
            res |= TQ_STAR;
        return res;
    }

    private Class<?> primeType(Class<?> clazz, boolean isArray)
    {
        return isArray ? clazz.getComponentType() : clazz;
    }

    private boolean isArray(Class<?> clazz)
    {
        if (clazz == XQSequence.class)
            return false;
        XQueryType xqType = JavaEntityResolver.toXQueryType(clazz);
        // quantifier 4 is '*'
        return (xqType != null && xqType.quantifier() == XQueryType.QUANT_STAR);
    }

    /**
     * The method is fixed at construction, so nothing is left to resolve and resolve does nothing.
     */
    public boolean isResolved()
    {
        return true;
    }

    public void resolve()
            throws XQueryException
    {        
    }

    /**
     * Each call site gets its own iterator over its own argument iterators, named by the impl
     * string.
     */
    public TokenIterator newInstance(Context context, Context staticContext,
            TokenIterator[] args, Operator parentOp, String impl,
            XQuerySourceLocation srcLoc, TokenFactory tokFactory)
            throws XQueryException
    {
        MethodIterator iter = new MethodIterator(context, staticContext, args);
        iter.setTokenFactory(tokFactory);
        iter.setSourceLocation(srcLoc);
        iter.setName(impl);
        return iter;
    }
}
