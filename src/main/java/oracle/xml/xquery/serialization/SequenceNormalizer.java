/*
 * Wraps a token stream as the content of a document constructor, so a serializer receives the
 * input sequence under one document node, with namespaces preserved and inherited and the
 * construction mode set to preserve.
 */
package oracle.xml.xquery.serialization;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.runtime.constructor.DocumentConstructor;
import oracle.xml.xquery.runtime.constructor.EnclosedExpressionConstructor;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * TODO: check that elements and attributes are not in the sequence
 * TODO: avoid creating document node if it doesn't already exist.
 */
public class SequenceNormalizer extends DocumentConstructor {
  public SequenceNormalizer(TokenIterator source) {
    super(null, null, new EnclosedExpressionConstructor(null, null, source, CopyNamespacesMode.PRESERVE_INHERIT, ConstructionMode.PRESERVE, null));
    this.setTokenFactory(BasicTokenFactory.INSTANCE);
  }

  /**
   * Supplies the serializer's bad-input-sequence error as the exception used for unexpected
   * attributes.
   */
  @Override
  public XQueryException getUnexpectedAttributeException() {
    return XQuerySerializationException.BAD_INPUT_SEQ_TO_SERIALIZER;
  }
  
  /**
   * Always refuses to clone.
   */
  public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
}
