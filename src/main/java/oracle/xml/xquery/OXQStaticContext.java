/*
 * Declares the extra settings of a static context as get and set pairs. It also has declare, list
 * and undeclare operations for imports, variables and external functions. Imports are keyed by
 * entity kind and namespace URI, variables by QName, and functions by name and arity.
 */
package oracle.xml.xquery;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

/**
 * Extensions of an {@link XQStaticContext}: type checking and processing modes, module URI,
 * entity resolver, imports, variable and external function declarations. Get it with
 * {@code ((OXQView.OXQViewAccessor) context).getOXQView(OXQStaticContext.class)}; see
 * {@link OXQView.OXQViewAccessor#getOXQView(Class)}.
 */
public interface OXQStaticContext {
    XQStaticContext getXQView();

    int getBindingTypeCheckMode();

    void setBindingTypeCheckMode(int mode) throws XQException;

    int getProcessingMode();

    void setProcessingMode(int mode) throws XQException;

    String getModuleURI();

    void setModuleURI(String moduleURI) throws XQException;

    OXQEntityResolver getEntityResolver();

    void setEntityResolver(OXQEntityResolver entityResolver);

    void declareImport(OXQEntityKind entityKind, String uri, String... locations) throws XQException;

    String[] getImportNamespaces(OXQEntityKind entityKind) throws XQException;

    String[] getImportLocations(OXQEntityKind entityKind, String uri) throws XQException;

    void declareVariable(QName qname, XQSequenceType type) throws XQException;

    /**
     * The names may include OXQConstants.ANY_NAME when undeclared variables may be used.
     */
    QName[] getVariableNames();

    XQSequenceType getVariableType(QName qname) throws XQException;

    void undeclareVariable(QName qname) throws XQException;

    /**
     * The options can carry OXQOptions.OPTION_FUNCTION_DETERMINISTIC or OPTION_FUNCTION_INLINE, or
     * OXQJavaResolverFactory.OPTION_BINDING to bind the function to Java.
     */
    void declareFunction(QName fnName, XQSequenceType[] argTypes, XQSequenceType retType, OXQOptions options)
            throws XQException;

    OXQFunctionMetaData[] getFunctions();

    void undeclareFunction(QName name, int arity) throws XQException;
}
