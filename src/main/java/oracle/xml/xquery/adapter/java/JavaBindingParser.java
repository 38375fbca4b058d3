/*
 * Parses a Java binding string such as "pkg.Util#max(int,int)" into a class name, an optional
 * method name and an optional list of parameter type names. parse() walks the string with a
 * StringTokenizer; nextToken() keeps the current token and whether it is a delimiter in shared
 * fields, and the match methods consume tokens in grammar order. Results land in the
 * package-visible fields, which stay null when a clause is absent, so parse() must run before they
 * are read. Any deviation, including running out of tokens, throws badBinding().
 */
package oracle.xml.xquery.adapter.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;

/**
 * Parses a Java binding of s form
 * <code>className ( '#' methodName )? ( '(' paramName ( ',' paramName )* ')' )?</code>.
 */
final class JavaBindingParser
{
  /**
   * Each of these characters both splits the text and is returned as its own token, so "A#m(x)"
   * lexes as "A", "#", "m", "(", "x", ")".
   */
  private static final String DELIMS = "#(,)";


  private final String m_binding;
  private StringTokenizer m_lexer;
  private String m_token;
  private boolean m_isDelim;
  private char m_delim;

  String m_className;
  String m_methodName;
  List<String> m_methodParams;

  /**
   * Creates a parser for the <code>binding</code> passed.
   */
  JavaBindingParser(String binding)
  throws XQueryException
  {
    m_binding = binding;
  }


  /**
   * Performs parsing.
   */
  void parse()
  throws XQueryException
  {
    if (m_binding == null) {
      throw badBinding();
    }
    // Built here rather than in the constructor, so each call to parse() restarts from the first
    // token.
    m_lexer = new StringTokenizer(m_binding, DELIMS, true);

    // A binding that starts with a delimiter, such as "#m", fails here because a name is required
    // first.
    matchClassName();

    // Optional method name
    if (m_lexer.hasMoreTokens()) {
      matchMethodName();

      // Optional parameter clause
      if (m_lexer.hasMoreTokens()) {
        matchMethodParams();

        // Any token after the closing ")" is rejected, so "A#m(int) " fails because of its
        // trailing space.
        if (m_lexer.hasMoreTokens()) {
          // Extra junk
          throw badBinding();
        }
      }
    }
  }


  private void matchClassName()
  throws XQueryException
  {
    m_className = matchNonDelim().trim();
  }


  private void matchMethodName()
  throws XQueryException
  {
    matchDelim('#');
    m_methodName = matchNonDelim().trim();
  }


  private void matchMethodParams()
  throws XQueryException
  {
    matchDelim('(');

    // Get first token -- if empty params clause is used, there may not
    // be a first parameter name
    nextToken();
    // "A#m()" gives an empty list, which stays distinct from the null left when there is no
    // parameter clause at all.
    if (m_isDelim) {
      if (m_delim == ')') {
        m_methodParams = Collections.emptyList();
        return;
      } else {
        throw badBinding();
      }
    }
    String name = m_token.trim();
    m_methodParams = new ArrayList<String>();
    m_methodParams.add(name);

    // Remaining parameter names
    loop:
    while (true) {
      // For "(int,long)" the loop reads "," then "long", then ")" and stops; any other delimiter,
      // such as a second "(", is an error.
      char c = matchDelim();
      switch (c) {
        case ',':
          name = matchNonDelim().trim();
          m_methodParams.add(name);
          break;
        case ')':
          break loop;
        default:
          throw badBinding();
      }
    }
  }


  private void matchDelim(char want)
  throws XQueryException
  {
    char got = matchDelim();
    if (got != want) {
      throw badBinding();
    }
  }


  private char matchDelim()
  throws XQueryException
  {
    nextToken();
    if (m_isDelim) {
      char delim = m_delim;
      return delim;
    } else {
      throw badBinding();
    }
  }


  private String matchNonDelim()
  throws XQueryException
  {
    nextToken();
    if (m_isDelim) {
      throw badBinding();
    }
    return m_token;
  }


  /**
   * Gets the next available token.
   */
  private void nextToken()
  throws XQueryException
  {
    if (m_lexer.hasMoreTokens()) {
      m_token = m_lexer.nextToken();
      m_isDelim = false;
      m_delim = 0;
      // Delimiters always come back as single characters, so a one-character token that is in
      // DELIMS is treated as a delimiter.
      if (m_token.length() == 1) {
        char c = m_token.charAt(0);
        if (DELIMS.indexOf(c) >= 0) {
          m_isDelim = true;
          m_delim = c;
        }
      }
    } else {
      // Running out of input inside a clause, as in "A#m(int", is reported as a malformed binding.
      throw badBinding();
    }
  }


  /**
   * Creates an exception to signal that <code>m_binding</code> is not a
   * well-formed Java binding.
   */
  XQueryException badBinding()
  {
    // The exception carries the binding option name and the raw binding text.
    return XQuerySystemException.BAD_OPTION_DECL_VALUE.create(
        OXQJavaResolverFactory.OPTION_BINDING, m_binding);
  }
}
