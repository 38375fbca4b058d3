/*
 * Rebuilds plain XDM output from XXDM tokens by dropping the parts whose update kind equals
 * m_filterKind: CurrentValue filters DELETED parts and OldValue filters CREATED parts. fetchNext
 * passes non-XXDM tokens through unchanged and hands each XToken to convert, skipping those that
 * convert to null. convert recurses through an element's attributes, children and typed value and
 * an attribute's typed value, building each node in a TokenBuffer that is wrapped as a full node,
 * while atomic tokens come back as their plain value. addConverted and addConvertedNoOpen drive
 * the recursion over child iterators, and addTextAndValues joins the surviving typed values into a
 * text node.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <code>CurrentOrOldValue</code> takes an input XXDM node and
 * returns a new node that is the current or old value of the
 * input.
 */
public class CurrentOrOldValue extends FirstOrderIterator {
  /**
   * The update kind to filter out; a token whose kind is exactly this converts to null.
   */
  private int m_filterKind;
  /**
   * Set only after the input is exhausted, so later calls return null without reading the input
   * again; init clears it.
   */
  private boolean m_done;

  public CurrentOrOldValue(Context dctx, Context sctx, TokenIterator[] iters, int filterKind) {
    super(dctx, sctx, iters);
    m_filterKind = filterKind;
  }

  protected void init() {
    m_done = false;
  }

  protected void deinit() throws XQueryException {
  }

  protected Token fetchNext() throws XQueryException {
    if (m_done)  return null;
    Token tok = m_subIters[0].next();
    while (tok != null) {
      // kind 4 marks an XXDM token
      if (tok.getKind() != Token.Kind.X_TOKEN) return tok;
      // With no namespace list, a QName value at this level keeps its own prefix.
      tok = convert((XToken)tok, null);
      if (tok != null) return tok;
      tok = m_subIters[0].next();
    }
    m_done = true;
    return null;
  }

  Token convert(XToken tok, TokenBuffer namespaces) throws XQueryException {
    // Returning null here also drops the whole subtree, since children are reached only through
    // convert.
    if (tok.getUpdateKind() == m_filterKind) {
      return null;
    }

    switch (tok.getXKind()) {
    case XToken.XKind.X_ELEMENT:
      XElementToken etok = (XElementToken)tok;
      TokenBuffer result = new TokenBuffer();
      XQueryTypeProfile prolog_profile = etok.getTypeProfile();
      // An element without a type profile falls back to the ANYTYPE profile.
      if (prolog_profile == null) {
        prolog_profile = XQueryType.ANYTYPE.profile();
      }
      // Computed before the begin token because the nilled flag is part of it.
      BooleanToken nilled = convertNilled(etok);
      QNameToken qname = etok.getQName();
      BeginElementToken elemToken = m_tokenFactory.createBeginElement(qname, prolog_profile, null, nilled);
      result.add(elemToken);
      addConverted(result, etok.getAttributes());
      addConverted(result, etok.getTypedValue());
      TokenBuffer valuesTok = new TokenBuffer();
      result.clear();
      result.add(elemToken);
      result.addAll(valuesTok);
      addConverted(result, etok.getAttributes());
      // An xsi:nil="true" attribute goes after the converted attributes and before any children or
      // text.
      if (nilled.getBooleanValue()) {
        addXsiNil(result);
      }
      addConverted(result, etok.getChildren());
      addTextAndValues(result, etok.getTypedValue(), valuesTok);
      result.add(m_tokenFactory.createEndElement());
      TokenBuffer normresult = result;
      // The full node spans the whole begin-to-end range, hence size() as its length.
      return m_tokenFactory.createFullNode(normresult, normresult.size(), null);
    case XToken.XKind.X_ATTRIBUTE:
      XAttributeToken atok = (XAttributeToken)tok;
      TokenBuffer atokRes = new TokenBuffer();
      XQueryTypeProfile aProfile = atok.getTypeProfile();
      // An attribute without a type profile falls back to the ANYSIMPLETYPE profile.
      if (aProfile == null) {
        aProfile = XQueryType.ANYSIMPLETYPE.profile();
      }
      atokRes.add(m_tokenFactory.createBeginAttribute(atok.getQName(), aProfile));
      addConverted(atokRes, atok.getTypedValue());
      atokRes.add(m_tokenFactory.createEndAttribute());
      return m_tokenFactory.createFullNode(atokRes, atokRes.size(), null);
    case XToken.XKind.X_ATOMIC:
      AtomicToken tokens = ((XAtomicToken)tok).getValue();
      // Only QName values get prefix rewriting, and only when a binding list is given; e.g. a
      // QName in URI u is rebuilt with the prefix of the first binding in namespaces whose URI
      // equals u, and is returned unchanged if none matches.
      if (tokens.getKind() == Token.Kind.QNAME && namespaces != null) {
        // Reuse the prefix of a namespace binding with the same URI
        QNameToken qName = (QNameToken)tokens;
        String uri = qName.getURI();
        if (uri != null) {
          for (int i = 0; i < namespaces.size(); i++) {
            NamespaceToken ns = (NamespaceToken)namespaces.get(i);
            if (uri.equals(ns.getURI())) {
              return m_tokenFactory.createQName(qName.getName(), ns.getURI(), ns.getPrefix());
            }
          }
        }
      }
      return tokens;
    default:
      // Any XKind other than element, attribute or atomic is rejected.
      throw new IllegalArgumentException(tok.toString());
    } 
  }

  /**
   * If the nilled flag itself carries the filtered kind, the element counts as not nilled;
   * otherwise its stored boolean is used.
   */
  private BooleanToken convertNilled(XElementToken tok) throws XQueryException {
    XAtomicToken nilled = tok.getNilled();
    if (nilled.getUpdateKind() == m_filterKind) return m_tokenFactory.createBoolean(false);
    return (BooleanToken)nilled.getValue();
  }

  /**
   * Adds a text node joining the converted typed values, then the converted tokens themselves
   * unless the only one is untypedAtomic, where the text alone carries the value; e.g. integer
   * values 1 and 2 give text "1 2" followed by both integer tokens.
   */
  private void addTextAndValues(TokenBuffer into, TokenIterator valsIter, TokenBuffer vals) throws XQueryException {
    valsIter.open();
    // An empty typed value adds nothing at all, not even an empty text node.
    if (valsIter.hasNext()) {
      TokenBuffer tbuf = new TokenBuffer();
      addConvertedNoOpen(tbuf, valsIter, vals);
      TextToken ttok = createTextNode(tbuf.iterator());
      if (ttok != null) {
        into.add(ttok);
      }
      // True only for exactly one surviving token whose kind is UNTYPEDATOMIC.
      boolean textIsOnlyContent = tbuf.size() == 1 && tbuf.get(0).getKind() == Token.Kind.UNTYPEDATOMIC;
      if (!textIsOnlyContent) {
        TokenIterator titer = tbuf.iterator();
        titer.open();
        into.addAll(titer);
        titer.close();
      }
    }
    valsIter.close();
  }

  private void addXsiNil(TokenBuffer into) throws XQueryException {
    into.add(m_tokenFactory.createBeginAttribute(Namespace.XSI_NS.createQName("nil"),  XQueryType.UNTYPEDATOMIC.profile()));
    into.add(m_tokenFactory.createBoolean(true));
    into.add(m_tokenFactory.createEndAttribute());
  }

  private void addConverted(TokenBuffer into, TokenIterator iter) throws XQueryException {
    iter.open();
    addConvertedNoOpen(into, iter, null);
    iter.close();
  }

  private void addConvertedNoOpen(TokenBuffer into, TokenIterator iter, TokenBuffer vals) throws XQueryException {
    while (iter.hasNext()) {
      XToken t = (XToken)iter.next();
      Token res = convert(t, vals);
      if (res != null) into.add(res);
    }
  }

  /**
   * Serializes each atomic token and joins the results with single spaces, e.g. a, b, c give "a b
   * c"; returns null when the iterator is empty.
   */
  private TextToken createTextNode(TokenIterator iter) throws XQueryException {
    iter.open();
    TextToken result = null;
    if (iter.hasNext()) {
      AtomicToken value = (AtomicToken)iter.next();
      StringBuilder textBuf = new StringBuilder();
      textBuf.append(value.serialize());
      while (iter.hasNext()) {
        value = (AtomicToken)iter.next();
        textBuf.append(' ').append(value.serialize());
      }
      result = m_tokenFactory.createText(textBuf.toString());
    }
    iter.close();

    return result;
  }
}
