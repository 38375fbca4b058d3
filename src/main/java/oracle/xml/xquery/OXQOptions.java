package oracle.xml.xquery;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.util.Namespace;

/**
 * Option declarations (name and value), as given to an external function declaration.
 */
public interface OXQOptions {
    /** "true" marks an external function as deterministic. */
    QName OPTION_FUNCTION_DETERMINISTIC = Namespace.ORA_FN.createJavaQName("deterministic");

    /** "false" keeps a function from being inlined. */
    QName OPTION_FUNCTION_INLINE = Namespace.ORA_FN.createJavaQName("inline");

    /** Declares the option, or removes it when the value is null. */
    void declareOption(QName name, String value) throws XQException;

    String getOptionValue(QName name);

    /**
     * The names of the declared options; an option declared with a null value is not among them.
     */
    QName[] getOptionNames();
}
