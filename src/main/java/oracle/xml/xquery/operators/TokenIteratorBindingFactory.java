package oracle.xml.xquery.operators;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.AbstractIterator;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.ClassTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Makes the runtime iterator of a built-in operator from the name of its iterator class. The
 * class is loaded on first use (resolveClassStrict) and must have a public constructor taking
 * (Context runtimeContext, Context staticContext, TokenIterator[] arguments).
 */
public class TokenIteratorBindingFactory {

    /**
     * The order must match the iterator constructor's parameters: runtime context, static context,
     * arguments.
     */
    private static final Class<?>[] CONSTRUCTOR_TYPES =
        new Class<?>[] { Context.class, Context.class, TokenIterator[].class };

    private final String m_className;
    /**
     * Volatile, so a constructor stored by one thread is seen by others. Two threads resolving at
     * once both store a constructor of the same class.
     */
    private volatile Constructor<?> m_constructor;

    public TokenIteratorBindingFactory(String className) {
        if (className == null) {
            throw new IllegalArgumentException();
        }
        m_className = className;
    }

    public String getClassName() {
        return m_className;
    }

    public boolean isResolved() {
        return m_constructor != null;
    }

    /**
     * Loads the iterator class and looks up its constructor; a class that cannot be loaded, is
     * not a TokenIterator or lacks the constructor is an error.
     */
    public void resolveClassStrict() throws XQueryException {
        // Loaded through this class's loader, so the iterator class must be visible to it.
        Class<?> cls = ClassTools.deserializeClassName(m_className, TokenIteratorBindingFactory.class.getClassLoader());
        // Checked before the constructor lookup, so a class of the wrong type is reported as a
        // cast error rather than a missing constructor.
        if (!TokenIterator.class.isAssignableFrom(cls)) {
            throw XQuerySystemException.UNEXPECTED.create(new ClassCastException(m_className));
        }
        try {
            // getConstructor finds public constructors only.
            m_constructor = cls.getConstructor(CONSTRUCTOR_TYPES);
        } catch (NoSuchMethodException e) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
    }

    /**
     * Creates the iterator over the given argument iterators and sets its name, source
     * location, token factory and operator where the iterator takes them.
     */
    public TokenIterator newInstance(Context context,
                                     Context staticContext,
                                     TokenIterator[] subIterators,
                                     Operator operator,
                                     String name,
                                     XQuerySourceLocation location,
                                     TokenFactory tokenFactory)
    throws XQueryException {
        // Resolution is lazy, so a bad class name surfaces on the first call, not at construction.
        if (!isResolved()) {
            resolveClassStrict();
        }
        TokenIterator it;
        try {
            it = (TokenIterator) m_constructor.newInstance(context, staticContext, subIterators);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the iterator's constructor reach the caller unwrapped if they
            // are XQuery or runtime exceptions. Anything else, including Errors, is wrapped as
            // UNEXPECTED.
            Throwable cause = e.getCause();
            if (cause instanceof XQueryException) {
                throw (XQueryException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw XQuerySystemException.UNEXPECTED.create(cause);
        } catch (InstantiationException e) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        } catch (IllegalAccessException e) {
            throw XQuerySystemException.UNEXPECTED.create(e);
        }
        // A null name leaves the iterator's own name.
        if (name != null) {
            it.setName(name);
        }
        if (it instanceof AbstractIterator) {
            ((AbstractIterator) it).setSourceLocation(location);
        }
        // A null factory leaves the iterator's own.
        if (tokenFactory != null && it instanceof GenericIterator) {
            ((GenericIterator) it).setTokenFactory(tokenFactory);
        }
        if (it instanceof FirstOrderIterator) {
            ((FirstOrderIterator) it).setOperator(operator);
        }
        return it;
    }

    public String toString() {
        return m_className;
    }
}
