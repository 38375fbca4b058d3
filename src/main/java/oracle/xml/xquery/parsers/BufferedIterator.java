/*
 * Feeds tokens to callers from an internal buffer that subclasses fill through queueNextTokens,
 * addToken and the character-collecting methods. fetchNext returns buffered tokens in order and,
 * once the buffer is used up, asks the subclass to queue more. When nothing more comes, it clears
 * the buffer and turns itself inactive, so further calls return null. Text is gathered across
 * addCharacters calls and becomes one text token on flushCharacters. An exception stored through
 * die is raised at the next refill.
 */
package oracle.xml.xquery.parsers;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Buffers tokens and dispatches them when next () is called.
 */
public abstract class BufferedIterator extends GenericIterator implements Mortal
{
  private boolean active = true;
  private int pos = 0;
  private TokenBuffer tokens = new TokenBuffer ();
  /**
   * Volatile so a value set by die on another thread is seen by the fetching thread; it is checked
   * only when the buffer runs dry.
   */
  private volatile XQueryException die = null;
  private boolean ignoreComments = true;
  private boolean ignoreWhitespace = true;
  private StringBuilder sb = new StringBuilder (32);

  protected BufferedIterator (Context parent_context, Context runtime_context)
  {
    super (parent_context, runtime_context);
  }
  
  public void die (XQueryException ex)
  {
    this.die = ex;
  }
  
  abstract protected boolean queueNextTokens (boolean skip) throws XQueryException;

  abstract protected boolean queueNextTokens () throws XQueryException;
  
  public final void setIgnoreComments (boolean flag)
  {
    ignoreComments = flag;
  }
  
  public final boolean isIgnoreComments ()
  {
    return ignoreComments;
  }
  
  public final void setIgnoreWhitespace (boolean flag)
  {
    ignoreWhitespace = flag;
  }
  
  public final boolean isIgnoreWhitespace ()
  {
    return ignoreWhitespace;
  }
  
  public final void setActive (boolean active)
  {
    this.active = active;
  }
  
  public final boolean isActive ()
  {
    return active;
  }
  
  /**
   * Asks the subclass to queue with skip set, then drops whatever was buffered and resets the read
   * position.
   */
  protected void doSkip () throws XQueryException
  {
    queueNextTokens(true);
    clearTokens ();
  }

  @Override
  public final Token fetchNext () throws XQueryException
  {
    if (!active)
      return null;
    Token nextToken = null;
    // Return stuff we buffered already.
    if (pos < tokens.size ())
    {
      nextToken = tokens.get (pos++);
    }
    // Buffer exhausted: queue more tokens.
    else
    {
      if (die != null)
        reportUserError (die);
      // A true result is taken to mean at least one token was appended; the buffer is not cleared
      // before refilling, so pos continues from where it stopped.
      if (queueNextTokens ())
      {
        nextToken = tokens.get (pos++);
      }
    }
    
    // A null token, from either the buffer or a failed refill, ends iteration until
    // setActive(true) is called.
    if (nextToken == null)
    {
      clearTokens ();
      setActive (false);
    }
    
    return nextToken;
  }

  @Override
  public TokenIterator clone (CloningContext clonectxt)
      throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException (getClass ().getName ());
  }

  public final int getTokensSize ()
  {
    return tokens.size ();
  }

  public final void addToken (Token token)
  {
    tokens.add (token);
  }

  public final void clearTokens ()
  {
    tokens.clear ();
    pos = 0;
  }

  public final void addCharacters (char[] chars, int start, int length)
  {
    sb.append (chars, start, length);
  }

  public final void flushCharacters () throws XQueryException
  {
    if (sb.length () > 0)
    {
      // whiteSpace starts false when whitespace is kept, so any text becomes a token; otherwise it
      // stays true only if every char is a space, tab, CR or LF. With ignoring on, two spaces and
      // a newline yield no token, while " a " yields one.
      boolean whiteSpace = ignoreWhitespace;
      // Check if chars are all whitespace.
      if (ignoreWhitespace)
        for (int i = 0; i < sb.length (); i++)
        {
          char c = sb.charAt (i);
          if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
          {
            whiteSpace = false;
            break;
          }
        }
      if (!whiteSpace)
        addToken (m_tokenFactory.createText (m_tokenFactory.createUntypedAtomic (sb)));
      // The builder is reset even when no token was made, so dropped whitespace never merges with
      // later text.
      sb.setLength (0);
    }
  }
}
