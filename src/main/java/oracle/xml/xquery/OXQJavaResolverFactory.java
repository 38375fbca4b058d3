package oracle.xml.xquery;

import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Namespace;

/**
 * Makes a resolver for "java:" module imports and for external functions bound to Java methods
 * with the {@link #OPTION_BINDING} option.
 */
public interface OXQJavaResolverFactory extends OXQEntityResolverFactory {
    /** The option naming the Java class (and method) an external function is bound to. */
    QName OPTION_BINDING = Namespace.ORA_JAVA.createJavaQName("binding");

    /**
     * The loader used to find the classes named by java: imports and binding options.
     */
    void setClassLoader(ClassLoader classLoader);

    ClassLoader getClassLoader();
}
