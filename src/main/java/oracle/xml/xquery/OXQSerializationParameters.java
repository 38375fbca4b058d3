package oracle.xml.xquery;

import java.nio.charset.Charset;
import java.text.Normalizer;

import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Namespace;

/**
 * The parameters of the serialization of a result. Get one from
 * {@link OXQConnection#createSerializationParameters()}.
 */
public interface OXQSerializationParameters {
    /**
     * Method names for setMethod; xml and text are in no namespace.
     */
    QName METHOD_XML = new QName("xml");
    QName METHOD_TEXT = new QName("text");
    /** Compact binary XML. */
    QName METHOD_ORACLE_CSX = Namespace.ORA_XML.createJavaQName("csx");

    /**
     * The values of getStandalone and setStandalone; they start at 1, so 0 is not one of them.
     */
    int STANDALONE_YES = 1;
    int STANDALONE_NO = 2;
    int STANDALONE_OMIT = 3;

    QName getMethod();

    void setMethod(QName method);

    Charset getEncoding();

    void setEncoding(Charset encoding);

    boolean isIndent();

    void setIndent(boolean indent);

    boolean isOmitXMLDeclaration();

    void setOmitXMLDeclaration(boolean omit);

    /** One of STANDALONE_YES, STANDALONE_NO, STANDALONE_OMIT. */
    int getStandalone();

    void setStandalone(int standalone);

    String getDoctypeSystem();

    void setDoctypeSystem(String systemId);

    String getDoctypePublic();

    void setDoctypePublic(String publicId);

    /** The elements whose text children are written as CDATA sections, or null. */
    QName[] getCDATASectionElements();

    /**
     * Null means that no element's text is written as CDATA sections.
     */
    void setCDATASectionElements(QName[] elements);

    /** The Unicode normalization applied to the output, or null for none. */
    Normalizer.Form getNormalizationForm();

    /**
     * Null turns normalization off.
     */
    void setNormalizationForm(Normalizer.Form form);
}
