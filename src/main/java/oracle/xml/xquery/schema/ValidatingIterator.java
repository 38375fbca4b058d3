package oracle.xml.xquery.schema;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The validating iterator used in strict mode.
 * 
 * @see ValidatingIteratorLax
 * 
 *
 */
public class ValidatingIterator extends FirstOrderIterator
{

  /* ####################################################################### */
  /* === Constants ========================================================== */
  /* ####################################################################### */

  /** 
   * Normal state for top level document element.
   */
  private static final int S_NORMAL = 0x00;

  /** Is inside document. */
  private static final int F_INSIDE_DOCUMENT = 0x01; 
  /** Is inside top level attribute (but no nested element) */
  private static final int F_INSIDE_ATTRIBUTE= 0x02;
  /** Do treat top level element. */
  private static final int F_GOT_TOP_LEVEL_ELEMENT = 0x04;
  /** Got a PSV value inside the current attribute. */
  private static final int F_GOT_PSVI_ATTRIBUTE = 0x08;


  /* ####################################################################### */
  /* === Class fields ======================================================= */
  /* ####################################################################### */

  /**
   * The name of the element which should be validated. In particular this
   * is the QName of the element if a top level element is being validated.
   */
  private final QNameToken m_validationElementName;

  /**
   * A tiny buffer for concatenation of the PSV attribute values to simulate 
   * UntypedAtomic attribute.
   */
  private final StringBuilder m_attValueBuf;

  /**
   * The state of the iterator automaton.
   */
  private int m_state;
  
  /**
   * The validator used by the validating iterator.
   */
  private XMLValidator m_validator;

  /**
   * Level of tags openness. Used to determine whether the current element
   * is a top level element or a nested one.
   */
  private int m_elementLevel;

  /* ####################################################################### */
  /* === Interface ========================================================== */
  /* ####################################################################### */

  /**
   * Constructs the iterator with validating textual input. 
   * 
   * @param a_dynamicContext the dynamic context used for evaluation of the 
   *        iterator.
   * @param a_staticContext the static context used for evaluation of the 
   *        iterator. The static context provides the schema manager for 
   *        the validator.
   * @param a_iterators the sub iterators with iterator at the position 0 
   *        of the tree which contains the data to be validated.
   */
  public ValidatingIterator(Context a_dynamicContext,
      Context a_staticContext,
      TokenIterator[] a_iterators)
  {
    this(a_dynamicContext, a_staticContext, a_iterators, null);
  }

  /**
   * Constructs the iterator with validating textual input. 
   * 
   * @param a_dynamicContext the dynamic context used for evaluation of the 
   *        iterator.
   * @param a_staticContext the static context used for evaluation of the 
   *        iterator. The static context provides the schema manager for 
   *        the validator.
   * @param a_iterators the sub iterators with iterator at the position 0 
   *        of the tree which contains the data to be validated.
   * @param a_validationElementName the name of the top level element being 
   *        validated.
   */
  public ValidatingIterator(
      Context a_dynamicContext, 
      Context a_staticContext,
      TokenIterator[] a_iterators, 
      QNameToken a_validationElementName)
  {
    // The buffer is allocated once here and cleared in init, so the iterator can be reopened.
    super(a_dynamicContext, a_staticContext, a_iterators);
    m_validationElementName = a_validationElementName;
    m_attValueBuf = new StringBuilder();
  }

  /* ####################################################################### */
  /* === Evaluation methods ================================================= */
  /* ####################################################################### */

  /**
   * The iterator initialization.
   */
  protected void init()
  throws XQueryException
  {
    super.init();
    m_attValueBuf.setLength(0);
    m_state = S_NORMAL;
    m_elementLevel = 0;
    // A new validator is made on each init, so no validation state carries over between runs.
    m_validator = XMLValidatorFactory.createValidator(
        m_staticContext.getSchemaManager(), 
        m_tokenFactory, 
        m_validationElementName);
    m_validator.setValidationMode(getValidationMode());
  }

  protected Token fetchNext()
  throws XQueryException
  {
    try 
    {
      // Loop minimally in order to get the next returnable token.
      while (true) {
        // Receive a token from the validator. 
        // First the generated validator tokens are returned. If no tokens 
        // should be returned finally the input stream of tokens is used.
        if (m_validator.hasToken() || m_subIters[0].hasNext()) {

          // Now the validator should receive the new token if it is available,
          // Otherwise the validator just finishes the remaining validations.
          if (m_validator.hasToken()) {
            return m_validator.getToken();
          }
          // If immediate token exists forward it into the validation logic
          if (m_subIters[0].hasNext()) {
            Token inToken = m_subIters[0].next();

            // PSV tokens are consumed here and never passed on; outside an attribute they are
            // simply dropped.
            if (Token.Kind.isPSV(inToken)) {

              // PSV tokens are not forwarded; inside an attribute their
              // values are collected.
              if ((m_state & F_INSIDE_ATTRIBUTE) != 0) {
                // Received a PSV attribute event.
                m_state |= F_GOT_PSVI_ATTRIBUTE;

                // Take the value - we assume the attribute serialization
                // method pair with PSV attribute events here.
                if (m_attValueBuf.length() > 0) {
                  // Multiple PSV values are joined with single spaces, so the values "1" and "2"
                  // become "1 2".
                  m_attValueBuf.append(' ');
                }
                m_attValueBuf.append(
                    ((AtomicToken) inToken).serialize());
              }

            }
            else {
              // Check kinds of tokens for other constraints.
              switch (inToken.getKind()) {
              case Token.Kind.TEXT:
                // Allowed only inside the top level element.
                if (m_elementLevel == 0) {
                  // reportUserError is used here, while end-of-document with no element throws
                  // directly.
                  reportUserError(XQueryDynamicException.BAD_DOC_NODE_CONTENT);
                }
                break;

              case Token.Kind.END_DOCUMENT:
                // End of document
                if ((m_state & F_GOT_TOP_LEVEL_ELEMENT) == 0) {
                  throw XQueryDynamicException.BAD_DOC_NODE_CONTENT.create(
                      m_sourceLoc, new Object[0]);
                }
                m_state &= ~F_INSIDE_DOCUMENT;
                /* Immediately return itself. */
                return normalizeOutToken(inToken, m_tokenFactory);

              // Document boundary tokens skip the validator and go straight to the output.
              case Token.Kind.BEGIN_DOCUMENT:
                // Begin of document
                m_state |= F_INSIDE_DOCUMENT;
                // The begin document token can be immediately returned.
                return normalizeOutToken(inToken, m_tokenFactory);

              case Token.Kind.BEGIN_ATTRIBUTE:
                // Begin attribute
                m_attValueBuf.setLength(0);  // clear last value
                m_state |= F_INSIDE_ATTRIBUTE;
                break;

              case Token.Kind.END_ATTRIBUTE:
                // End atribute

                // The PSV condition should tell that the attribute node has 
                // to be created.
                if ((m_state & F_GOT_PSVI_ATTRIBUTE) != 0) {
                  final UntypedAtomicToken validationToken;
                  if (m_attValueBuf.length() > 0) {
                    validationToken = m_tokenFactory.createUntypedAtomic(
                            m_attValueBuf.toString());
                  }
                  else {
                    // Any PSV value seen while the buffer is still empty sends the shared empty
                    // untyped atomic to the validator.
                    validationToken = BasicTokenFactory.EMPTY_UNTYPED_ATOMIC;
                  }
                  // Give the new aggregated untyped atomic into the validation
                  // logic.
                  m_validator.giveToken(validationToken);
                }
                // Both flags are cleared together so the next attribute starts with no PSV state.
                m_state &= ~(F_INSIDE_ATTRIBUTE | F_GOT_PSVI_ATTRIBUTE);
                break;

              case Token.Kind.BEGIN_ELEMENT:
                // Check whether this element is not a sub-element of currently
                // validated element.
                if (m_elementLevel == 0) {
                  // Begin of root element in the document, check
                  if ((m_state & F_GOT_TOP_LEVEL_ELEMENT) != 0) {
                    // Subsequent top-level elements are not allowed.
                    reportUserError(XQueryDynamicException.BAD_DOC_NODE_CONTENT);
                  }
                  m_state |= F_GOT_TOP_LEVEL_ELEMENT;
                }
                m_elementLevel++; // Entering element.
                break;
              case Token.Kind.END_ELEMENT:
                // End element; leaving the element. The token is passed
                // into the validator below.
                m_elementLevel--;
                break;
              }

              // The token now can be put into the validator - we expect more
              // PSV events.
              try {
                m_validator.giveToken(inToken);
              }
              catch (XQueryException e) {
                // Prefer reporting a subsequent top level element, if any.
                if (XQueryDynamicException.ELEMENT_TYPE_NOT_FOUND.equals(e)) {
                  checkTopLevelElement(m_elementLevel, m_subIters[0]);
                }
                throw e;                  
              }
            }
          }
        }
        else {
          // Tell validator that there is no more incoming token. It should 
          // finish any validations and than it can also return a token.
          if (m_validator.flushTokens()) continue;
          /* Nothing to return - null. */
          return null;
        }
      }
    }
    catch (XQueryException e) {
      // Every error leaving this method carries this iterator's source location.
      e.setSourceLocation(m_sourceLoc);
      throw e;
    }
  }

  public static Token normalizeOutToken(Token a_token, TokenFactory a_tokenFactory)
      throws XQueryException {
    // Nodes that have an ID are copied through the factory; every other token is materialized.
    return (Token.Kind.isNode(a_token)
            && ((NodeToken)a_token).getID() != null)?
                a_tokenFactory.createNode(a_token, null) : a_token.materialize();
  }

  /**
   * Ensures that there is only one top level element in this token stream.
   * 
   * @param a_elementLevel - the current element level
   * @param a_subIter - the remaining token iterator 
   * @throws XQueryException XQueryDynamicException.BAD_DOC_NODE_CONTENT if more than one
   *         top level element
   */
  private void checkTopLevelElement(int a_elementLevel, TokenIterator a_subIter)
      throws XQueryException {
    while (a_subIter.hasNext()) {
      Token tk = a_subIter.next();
      // 20483: begin element, 8195: end element
      if (tk.getKind() == Token.Kind.BEGIN_ELEMENT) {
        // The level is a local copy, so counting here leaves the iterator's own level unchanged.
        if (a_elementLevel == 0) {
          throw XQueryDynamicException.BAD_DOC_NODE_CONTENT.create(
              m_sourceLoc, new Object[0]);
        }
        a_elementLevel++;
      } else if (tk.getKind() == Token.Kind.END_ELEMENT) {
        a_elementLevel--;
      }
    }
  }

  /**
   * Obtain the validation mode from the iterator.
   * 
   * @return the validation mode. By default it is strict.
   */
  protected XMLValidator.ValidationMode getValidationMode() {
    // Subclasses override this method to change the mode that init passes to the validator.
    return XMLValidator.ValidationMode.STRICT;
  }

}
