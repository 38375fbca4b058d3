package oracle.xml.xquery.util;

import java.lang.reflect.Method;

/**
 * A method found by name and parameter types in a class that is loaded only
 * when the method is first asked for, so the class need not be present unless
 * the method is used.
 */
public class MethodReference {

    private final ClassReference m_classReference;

    private final String m_methodName;

    /**
     * Kept as given, not copied. Changing the caller's array before the first lookup changes which
     * method is found.
     */
    private final Class<?>[] m_parameterTypes;

    /** cached method instance */
    private Method m_method;

    public MethodReference(ClassReference classReference, String methodName,
            Class<?>... parameterTypes) {
        m_classReference = classReference;
        m_methodName = methodName;
        m_parameterTypes = parameterTypes;
    }

    /**
     * Returns the method, loading its class on the first call. A failed
     * lookup caches nothing and is tried again on the next call.
     * 
     * @throws ClassNotFoundException
     *             if the class cannot be loaded
     * @throws NoSuchMethodException
     *             if the class has no public method of that name and
     *             parameter types
     */
    public synchronized Method getMethodInstance()
            throws ClassNotFoundException, NoSuchMethodException {
        // The method is read and set only under this object's lock, so concurrent first calls look
        // it up once. A lookup that throws leaves the field null.
        if (m_method == null) {
            m_method = m_classReference.getClassInstance().getMethod(
                m_methodName, m_parameterTypes);
        }
        return m_method;
    }
}
