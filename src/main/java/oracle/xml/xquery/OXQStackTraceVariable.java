package oracle.xml.xquery;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStackTraceVariable;

import oracle.xml.xquery.util.Namespace;

/**
 * Extensions of an {@link XQStackTraceVariable}: its value as a sequence, which can be replaced.
 */
public interface OXQStackTraceVariable {
    /** Name of the context item of a frame. */
    QName CONTEXT_ITEM = Namespace.XDK_XQUERY.createJavaQName("context-item");
    /** Name of the context position of a frame. */
    QName CONTEXT_POSITION = Namespace.XDK_XQUERY.createJavaQName("context-position");
    /** Name of the sequence the context item is taken from. */
    QName CONTEXT_SEQUENCE = Namespace.XDK_XQUERY.createJavaQName("context-sequence");
    /** Name of the context size of a frame. */
    QName CONTEXT_SIZE = Namespace.XDK_XQUERY.createJavaQName("context-size");
    /** Name of the value a function returns. */
    QName RETURN_VAR = Namespace.XDK_XQUERY.createJavaQName("return");

    /**
     * The standard XQJ stack trace variable that this object extends.
     */
    XQStackTraceVariable getXQView();

    XQSequence getValueSequence();

    /**
     * Changes the value the frame holds for this variable; getValueSequence returns the value.
     */
    void setValueSequence(XQSequence value) throws XQException;
}
