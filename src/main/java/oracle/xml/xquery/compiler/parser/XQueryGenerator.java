/*
 * Converts an XQueryX token stream into XQuery text by running a bundled XSLT stylesheet. The
 * constructor picks a TransformerFactory, either the one named by XQRL.XSLT_FACTORY or the
 * platform default, and records whether it accepts StAX input. It installs a resolver for the
 * standard XQueryX stylesheet href and compiles the update-facility stylesheet once into
 * Templates. Each conversion makes a new Transformer from those Templates, feeds it the tokens,
 * and writes the result to the caller's stream.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Converts XQueryX to XQuery text using an XSLT stylesheet.
 */
public final class XQueryGenerator {
  
  /** Singleton. */
  private static final XQueryGenerator INSTANCE = new XQueryGenerator(XQRL.XSLT_FACTORY);
  
  /**
   * Compiled once in the constructor; each call to convertXQueryXToXQuery derives its own
   * Transformer from it, so per-call output settings such as the encoding never touch this shared
   * template.
   */
  private final Templates m_xslTemplate;
  
  /**
   * True when the factory supports StAXSource input. In that case tokens are read directly through
   * TokenStreamReader; otherwise they are first serialized to bytes and parsed as a StreamSource.
   */
  private final boolean m_staxSource;
  
  private XQueryGenerator(String xsltFactory) {
    try {
      TransformerFactory xslFactory = xsltFactory == null? TransformerFactory.newInstance():
          TransformerFactory.newInstance(xsltFactory, null);
      
      m_staxSource = xslFactory.getFeature(StAXSource.FEATURE);

      // Only the standard XQueryX stylesheet href is redirected, to the copy on the classpath;
      // returning null for any other href lets the factory fall back to its default resolution.
      URIResolver resolver = new URIResolver() {
        
        @Override
        public Source resolve(String href, String base) throws TransformerException {
          if ("http://www.w3.org/2005/XQueryX/xqueryx.xsl".equals(href)) {
            InputStream in = getClass().getResourceAsStream("/oracle/xml/xquery/context/XQueryX.xsl");
            return new StreamSource(in);
          }
          return null;
        }
      };
      
      // Set before newTemplates so that any reference to that href met while compiling the
      // stylesheet goes through the resolver.
      xslFactory.setURIResolver(resolver);
      
      InputStream in = getClass().getResourceAsStream("/oracle/xml/xquery/context/XQUF-XQueryX.xsl");
      m_xslTemplate = xslFactory.newTemplates(new StreamSource(in));
    } catch (TransformerConfigurationException e) {
      // INSTANCE is built in a static initializer, so this unchecked exception surfaces as a
      // failure to initialize the class.
      throw new RuntimeException(e.toString(), e);
    }
  }
  
  /**
   * Generate an XQUF query from XQueryX {@link TokenIterator}.
   */
  public void convertXQueryXToXQuery(TokenIterator tokens, Context context, OutputStream out, String encoding)
      throws XQueryException, IOException {
    try {
      Source source = m_staxSource ?
          new StAXSource(new TokenStreamReader(tokens)) : new StreamSource(new Serializer().getInputStream(tokens));
      StreamResult result = new StreamResult(out);
      // A null encoding defaults to the UTF-8 charset name, which becomes the stylesheet output's
      // ENCODING property.
      if (encoding == null) {
        encoding = StringTools.UTF_8.name();
      }
      Transformer xslTransformer = m_xslTemplate.newTransformer();
      xslTransformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      xslTransformer.transform(source, result);
    } catch (XMLStreamException e) {
      // Failures from reading the token stream and from the transformation are both reported as
      // the same external-exception error.
      throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
    } catch (TransformerException e) {
      throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
    }
  }
  
  /**
   * Get the instance.
   */
  public static XQueryGenerator getInstance() {
    return INSTANCE;
  }
}
