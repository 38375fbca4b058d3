package oracle.xml.xquery.runtime.strings.re;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the regular expression functions: reads the pattern and the flags from the arguments
 * at the given positions (a flags argument past the last argument means no flags), compiles them
 * into m_reEngine and lets firstToken compute the result. A bad pattern raises FORX0002, a bad
 * flag FORX0001.
 */
public abstract class ReFunctionIterator extends FunctionIterator
{
  protected ReFunctionIterator(Context sf, Context cf, TokenIterator[] subs,
                               int patternArg, int flagsArg)
  {
    super(sf, cf, subs);
    m_patternArg = patternArg;
    m_flagsArg = flagsArg;
  }

  /** Computes the result once the regular expression is compiled. */
  protected abstract Token firstToken() throws XQueryException;

  protected Token execute() throws XQueryException
  {
    String pattern = stringArg(m_patternArg);
    // With no flags argument the flags are "", so the cache key still compares equal.
    String flags = (m_flagsArg < m_subIters.length) ? stringArg(m_flagsArg) : "";
    // The compiled engine is reused while pattern and flags stay the same across evaluations.
    if (m_reEngine == null || !m_reEngine.isFor(pattern, flags))
      m_reEngine = new RegexEngine(pattern, flags);
    return firstToken();
  }

  private String stringArg(int i) throws XQueryException
  {
    Token t = m_subIters[i].next();
    return (t == null) ? "" : ((StringToken)t).getStringValue();
  }

  /** An XQuery regular expression with its flags, run on the JDK's regular expressions. */
  protected static final class RegexEngine
  {
    RegexEngine(String pattern, String flags) throws XQueryException
    {
      m_source = pattern;
      m_flags = flags;
      // UNIX_LINES makes \n the only line terminator for ^ and $.
      int f = Pattern.UNIX_LINES;
      boolean literal = false, extended = false;
      for (int i = 0; i < flags.length(); i++) {
        switch (flags.charAt(i)) {
        case 's': f |= Pattern.DOTALL; break;
        case 'm': f |= Pattern.MULTILINE; break;
        // UNICODE_CASE keeps case folding from being ASCII-only.
        case 'i': f |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE; break;
        case 'x': extended = true; break;
        case 'q': literal = true; break;
        // Any other flag character raises FORX0001 before the pattern is compiled.
        default: throw XQueryDynamicException.BAD_REGEX_FLAGS.create(flags);
        }
      }
      try {
        // With q the pattern is taken literally and not translated, so x has no effect. The other
        // flags still apply.
        m_pattern = literal ? Pattern.compile(pattern, f | Pattern.LITERAL)
          : Pattern.compile(translate(pattern, extended, (f & Pattern.MULTILINE) != 0,
                                            (f & Pattern.DOTALL) != 0), f);
      } catch (PatternSyntaxException e) {
        throw XQueryDynamicException.BAD_REGEX.create(e, pattern);
      }
    }

    boolean isFor(String pattern, String flags)
    {
      return m_source.equals(pattern) && m_flags.equals(flags);
    }

    /** True when the pattern matches some substring of the input. */
    public boolean match(String input)
    {
      return m_pattern.matcher(input).find();
    }

    /**
     * fn:replace: each match replaced by the replacement, in which $N stands for the Nth captured
     * group ($0 the whole match; a group past the last one and below 10 gives the zero-length
     * string, else the last digit is taken literally) and \$, \\ for $ and \. A replacement
     * with another \ or a $ without digit raises FORX0004, a pattern matching the zero-length
     * string FORX0003.
     */
    public String replace(String input, String replacement) throws XQueryException
    {
      for (int i = 0; i < replacement.length(); i++) {
        char c = replacement.charAt(i);
        // Checked before any match, so a bad replacement raises even when nothing matches. The ++i
        // skips the escaped character.
        if ((c == '\\' && (i + 1 == replacement.length()
                            || "\\$".indexOf(replacement.charAt(++i)) < 0))
            || (c == '$' && (i + 1 == replacement.length()
                             || !Character.isDigit(replacement.charAt(i + 1)))))
          throw XQueryDynamicException.BAD_REPLACEMENT_STRING.create(replacement);
      }
      // A pattern matching "" would give a match at every position, so it raises FORX0003 first.
      checkNotEmptyMatching();
      Matcher m = m_pattern.matcher(input);
      StringBuilder sb = new StringBuilder(input.length());
      int last = 0;
      while (m.find()) {
        sb.append(input, last, m.start());
        for (int i = 0; i < replacement.length(); i++) {
          char c = replacement.charAt(i);
          if (c == '\\') {
            // The check above guarantees a following character here.
            sb.append(replacement.charAt(++i));
          } else if (c == '$') {
            int end = i + 1;
            while (end < replacement.length() && Character.isDigit(replacement.charAt(end)))
              end++;
            // At most 18 digits are parsed, so Long.parseLong cannot overflow.
            int digits = Math.min(end, i + 19);
            long n = Long.parseLong(replacement.substring(i + 1, digits));
            // Digits are dropped from the right while the group number is too high. With 2 groups,
            // "$12" becomes group 1 followed by a literal "2".
            while (n > m.groupCount() && n > 9) {
              n /= 10;
              digits--;
            }
            // A group that took no part in the match gives nothing.
            if (n <= m.groupCount() && m.group((int)n) != null)
              sb.append(m.group((int)n));
            // Appends the digits dropped from the group number as literal text.
            sb.append(replacement, digits, end);
            i = end - 1;
          } else {
            sb.append(c);
          }
        }
        last = m.end();
      }
      return sb.append(input, last, input.length()).toString();
    }

    /**
     * fn:tokenize: the parts of a non-empty input between the matches, with a zero-length first
     * (last) part when a match starts (ends) the input. A pattern matching the zero-length string
     * raises FORX0003.
     */
    public String[] split(String input) throws XQueryException
    {
      checkNotEmptyMatching();
      // A limit of -1 keeps the zero-length parts at the end.
      return m_pattern.split(input, -1);
    }

    private void checkNotEmptyMatching() throws XQueryException
    {
      if (m_pattern.matcher("").matches())
        throw XQueryDynamicException.REGEX_MATCHES_0_LEN.create(m_source);
    }

    /**
     * The JDK form of an XQuery regular expression: the name escapes \i, \I, \c and \C become
     * classes, \d, \D, \w and \W take their Unicode categories, the block escapes \p{IsX} become
     * \p{InX}, a class subtraction "-[...]" becomes an intersection with the complement, "$"
     * outside multi-line mode matches at the very end only, "." outside dot-all mode matches
     * neither \n nor \r, and with the x flag whitespace outside classes is dropped.
     */
    static String translate(String re, boolean extended, boolean multiline, boolean dotall)
    {
      StringBuilder sb = new StringBuilder(re.length() + 16);
      // Above 0 we are inside a class, where $, . and whitespace are taken literally.
      int depth = 0; // nesting of character classes
      for (int i = 0; i < re.length(); i++) {
        char c = re.charAt(i);
        // A trailing lone backslash falls through to be appended as is.
        if (c == '\\' && i + 1 < re.length()) {
          char e = re.charAt(++i);
          switch (e) {
          // Inside a class, the bare range list joins the enclosing class.
          case 'i': sb.append(depth > 0 ? NAME_START : "[" + NAME_START + "]"); break;
          case 'I': sb.append("[^" + NAME_START + "]"); break;
          case 'c': sb.append(depth > 0 ? NAME_CHAR : "[" + NAME_CHAR + "]"); break;
          case 'C': sb.append("[^" + NAME_CHAR + "]"); break;
          case 'd': sb.append("\\p{Nd}"); break;
          case 'D': sb.append("\\P{Nd}"); break;
          case 'w': sb.append("[^\\p{P}\\p{Z}\\p{C}]"); break;
          case 'W': sb.append("[\\p{P}\\p{Z}\\p{C}]"); break;
          case 'p':
          case 'P':
            sb.append('\\').append(e);
            // Example: \p{IsBasicLatin} becomes \p{InBasicLatin}. i += 3 skips "{Is".
            if (re.startsWith("{Is", i + 1)) {
              sb.append("{In");
              i += 3;
            }
            break;
          default: sb.append('\\').append(e);
          }
        } else if (c == '[') {
          depth++;
          sb.append('[');
        } else if (c == ']' && depth > 0) {
          depth--;
          sb.append(']');
        } else if (c == '-' && depth > 0 && i + 1 < re.length() && re.charAt(i + 1) == '[') {
          sb.append("&&[^");
          depth++;
          i++;
        } else if (c == '$' && depth == 0 && !multiline) {
          // The JDK $ also matches before a final line terminator; \z matches only at the very
          // end.
          sb.append("\\z");
        } else if (c == '.' && depth == 0 && !dotall) {
          // Both \n and \r are excluded, not just the UNIX_LINES terminator.
          sb.append("[^\\n\\r]");
        } else if (extended && depth == 0 && (c == ' ' || c == '\t' || c == '\n' || c == '\r')) {
          // dropped
        } else {
          sb.append(c);
        }
      }
      return sb.toString();
    }

    /**
     * Written without brackets, so it can be put inside a class or wrapped in one.
     */
    private static final String NAME_START = "\\p{L}_:";
    private static final String NAME_CHAR = "\\p{L}\\p{Nd}\\p{Mn}\\p{Mc}._:\\-\u00B7";

    private final String m_source;
    private final String m_flags;
    private final Pattern m_pattern;
  }

  protected RegexEngine m_reEngine;
  private final int m_patternArg;
  private final int m_flagsArg;
}
