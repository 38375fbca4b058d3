/*
 * Builds one comment node from the string content of a single child iterator. open opens the child
 * and clears the done flag. The first fetchNext concatenates the child's strings through
 * PIConstructor.concatStrings, checks the result against the comment rules, and returns one
 * comment token. Every later fetch returns null until the next open.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class CommentConstructor extends GenericIterator {
  private TokenIterator m_stuff;
  private boolean m_done;

  public CommentConstructor(Context runtimeContext, Context staticContext, TokenIterator stuff) {
    super(runtimeContext, staticContext);
    m_stuff = stuff;
  }

  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    TokenIterator m_stuffClone = cc.getCloneFor(m_stuff);
    CommentConstructor commentConstructorClone = new CommentConstructor(cc.getContext(), m_staticContext, m_stuffClone);
    commentConstructorClone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    commentConstructorClone.setFrom(this);
    return commentConstructorClone;
  }

  @Override
  public void draw(Grapher gr) {
    super.draw(gr);
    gr.edge(getName(), m_stuff.getName(), "stuff", "");
    ((Drawable)m_stuff).draw(gr);
  }

  @Override
  public final void open() throws XQueryException {
    super.open();
    m_stuff.open();
    m_done = false;
  }

  @Override
  protected final Token fetchNext() throws XQueryException {
    if (m_done) {
      return null;
    }
    // Set before the value is built, so any later call returns null and the child is read at most
    // once per open.
    m_done = true;
    StringToken value = PIConstructor.concatStrings(m_tokenFactory, m_stuff);
    if (isInvalidCommentValue(value.getStringValue())) {
      reportUserError(XQueryDynamicException.BAD_COMP_COMMENT_CTOR);
    }
    return m_tokenFactory.createComment(value);
  }

  /**
   * An empty value is allowed; otherwise any "--" or a trailing '-' makes it invalid. For example,
   * "a-b" passes, while "a--b" and "ab-" both fail.
   */
  public final static boolean isInvalidCommentValue(String sval) {
    final int lim = sval.length();
    return (lim > 0 && (sval.indexOf("--") >= 0 || sval.charAt(lim - 1) == '-'));
  }

  @Override
  public final void close() throws XQueryException {
    super.close();
    m_stuff.close();
  }
}
