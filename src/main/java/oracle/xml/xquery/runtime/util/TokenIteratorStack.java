package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * This class manages a stack of TokenIterators on top of a root iterator.
 */
public final class TokenIteratorStack
{
  /** Stack of TokenIterator objects. */
  UnsyncStack<TokenIterator> stack;
  /** Basis TokenIterator from which stack is created. */
  TokenIterator root;

  /**
   * Constructor that takes the root iterator.
   */
  public TokenIteratorStack(TokenIterator it)
  {
    root = it;
    stack = null;
  }

  /**
   * Open a TokenIterator and make it top iterator.
   * @param ti the item to push
   */
  public final void push(TokenIterator ti) throws XQueryException
  {
    // Iterators are opened when pushed, and the stack closes them when they run out or in
    // closeSubs.
    ti.open();
    if(stack == null)
    {
      stack = new UnsyncStack<TokenIterator>();
    }
    stack.push(ti);
  }

  /**
   * Get current iterator.
   */
  public final TokenIterator current() throws XQueryException
  {
    // Exhausted iterators on top are popped and closed until one with tokens remains; root is
    // returned otherwise, even if it is exhausted too.
    if(stack != null)
    {
      while(stack.size() > 0)
      {
        if(stack.peek().hasNext())
        {
          return stack.peek();
        }
        else
        {
          stack.pop().close();
        }
      }
    }
    return root;
  }

  /**
   * Get next iterator on the stack and item tokens from it,
   * repeat step as necessary
   */
  public final Token nextToken() throws XQueryException
  {
    // The stack is created lazily, so with no pushed iterators tokens come straight from root.
    if(stack == null)
    {
      return root.next();
    }
    while(stack.size() > 0)
    {
      Token output = stack.peek().next();
      if(output != null)
        return output;
      else
      {
        stack.pop().close();
      }
    }
    // Root is read only after every pushed iterator has run dry.
    return root.next();
  }

  /**
   * Close all sub iterators.
   * Does not close root to leave it for reuse.
   */
  public final void closeSubs() throws XQueryException
  {
    if(stack != null)
    {
      while(stack.size() > 0)
      {
        TokenIterator i = stack.pop();
        i.close();
      }
    }
  }

  /**
   * Return root iterator.
   */
  public final TokenIterator getRoot()
  {
    return root;
  }

}
