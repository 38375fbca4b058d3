package oracle.xml.xquery;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQSequenceType;

/**
 * The declaration of an external function: name, parameter and return types, options.
 */
public interface OXQFunctionMetaData {
    QName getName();

    /**
     * One type per parameter, in declaration order; the length is the arity.
     */
    XQSequenceType[] getParameterTypes();

    XQSequenceType getReturnType();

    OXQOptions getOptions();
}
