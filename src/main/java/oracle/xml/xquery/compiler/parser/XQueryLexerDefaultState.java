/*
 * Splits XQuery source in the default lexical state into tokens, one per mTokens call, by looking
 * ahead through the CharStream and consuming only the characters of the chosen token. Whitespace
 * and comments go to the shared rules, names to nameOrKeyword and keyword, digits to
 * numericLiteral, "<" to the element content lexer, and the rest of the punctuation to symbol,
 * which the operator state shares. Each branch sets state.type through emit and then picks the
 * next lexical state with switchState, pushState or expect. The static tables and helpers such as
 * nameEnd, skipSpace and text are also used by the expect and item type lexers; the helpers take
 * 1-based lookahead indexes and never consume.
 */
package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the default lexical state: where an operand may begin. XQuery keywords are not
 * reserved, so a name is taken as a keyword only when what follows it (after whitespace and
 * comments) shows it is one, e.g. "for" before "$" or "element" before "{"; otherwise it is a
 * QNAME, or a FUNCTION_NAME before "(". The state after each token follows the W3C lexical states:
 * after an operand the operator state, in a type the item type state, and so on.
 */
public class XQueryLexerDefaultState extends XQueryLexerBase {

  /** the shared rules: whitespace, comments, string literals */
  protected XQueryTokenTypes gXQueryTokenTypes;

  /** lexes "&lt;" markup (tags, comments, processing instructions) as element content does */
  private XQueryLexerElementContentState markup;

  /** axis names, taken as axes before "::" */
  static final Map<String, Integer> AXES = new HashMap<String, Integer>();

  /** keywords by their text, for the operator and expect states */
  static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

  /** the words after "declare" that make it a prolog keyword; each is then expected as a keyword */
  private static final Set<String> DECLARE_WORDS = new HashSet<String>();

  /** kind tests that are lexed in the kind test state, by name */
  static final Map<String, Integer> KIND_TESTS = new HashMap<String, Integer>();

  static {
    // The axes and axisTypes arrays are parallel: entry i of one pairs with entry i of the other,
    // so both must keep the same length and order, or the loop below pairs names with the wrong
    // types or fails while the class initializes.
    String[] axes = {"child", "descendant", "attribute", "self", "descendant-or-self",
        "following-sibling", "following", "parent", "ancestor", "preceding-sibling", "preceding",
        "ancestor-or-self"};
    int[] axisTypes = {CHILD_AXIS, DESCENDANT_AXIS, ATTRIBUTE_AXIS, SELF_AXIS,
        DESCENDANT_OR_SELF_AXIS, FOLLOWING_SIBLING_AXIS, FOLLOWING_AXIS, PARENT_AXIS, ANCESTOR_AXIS,
        PRECEDING_SIBLING_AXIS, PRECEDING_AXIS, ANCESTOR_OR_SELF_AXIS};
    for (int i = 0; i < axes.length; i++)
      AXES.put(axes[i], axisTypes[i]);

    // Alternating text and token type pairs; a word may share a type with another, as "nodes" maps
    // to NODE like "node".
    Object[] kw = {"namespace", NAMESPACE, "default", DEFAULT, "element", ELEMENT,
        "function", FUNCTION, "collation", COLLATION, "order", ORDER, "copy-namespaces", COPYNS,
        "boundary-space", XMLSPACE, "base-uri", BASE_URI, "construction", CONSTRUCTION,
        "ordering", ORDERING, "option", OPTION, "variable", VARIABLE, "updating", UPDATING,
        "sequential", SEQUENTIAL, "simple", SIMPLE, "revalidation", REVALIDATION,
        "schema", SCHEMA, "module", MODULE, "version", VERSION, "preserve", PRESERVE,
        "strip", STRIP, "ordered", ORDERED, "unordered", UNORDERED, "strict", STRICT, "lax", LAX,
        "skip", SKIP, "node", NODE, "nodes", NODE, "value", VALUE, "of", OF,
        "returning", RETURNING, "with", WITH, "no-preserve", NOPRESERVE, "inherit", INHERIT,
        "no-inherit", NOINHERIT, "and", AND, "or", OR, "div", DIV, "idiv", IDIV, "mod", MOD,
        "eq", EQ, "ne", NE, "lt", LT, "le", LE, "gt", GT, "ge", GE, "is", IS, "to", TO,
        "union", UNION, "intersect", INTERSECT, "except", EXCEPT, "return", RETURN,
        "where", WHERE, "in", IN, "at", AT, "satisfies", SATISFIES, "then", THEN, "else", ELSE,
        "ascending", ASCENDING, "descending", DESCENDING, "empty", EMPTY, "greatest", GREATEST,
        "least", LEAST, "stable", STABLE, "by", BY, "group", X_GROUP, "case", CASE,
        "instance", INSTANCE, "treat", TREAT, "cast", CAST, "castable", CASTABLE, "as", AS,
        "into", INTO, "after", AFTER, "before", BEFORE, "modify", MODIFY, "first", FIRST,
        "last", LAST, "external", EXTERNAL, "catch", CATCH, "encoding", ENCODING};
    // Steps by two so that each even entry is the key and the odd entry after it is the value; an
    // odd-length array would fail here.
    for (int i = 0; i < kw.length; i += 2)
      KEYWORDS.put((String) kw[i], (Integer) kw[i + 1]);

    String[] dw = {"copy-namespaces", "boundary-space", "base-uri", "construction", "ordering",
        "option", "variable", "function", "updating", "sequential", "simple", "revalidation"};
    for (String w : dw)
      DECLARE_WORDS.add(w);

    // Kind test names map to the token emitted before "(", so "element(" and "node(" lead to the
    // kind test state rather than to a function call.
    Object[] kt = {"element", ELEMENT_TEST, "attribute", ATTRIBUTE_TEST,
        "schema-element", SCHEMA_ELEMENT, "schema-attribute", SCHEMA_ATTRIBUTE,
        "document-node", DOCUMENT_NODE, "node", NODE, "text", TEXT_TEST, "comment", COMMENT_TEST};
    for (int i = 0; i < kt.length; i += 2)
      KIND_TESTS.put((String) kt[i], (Integer) kt[i + 1]);
  }

  public XQueryLexerDefaultState(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryTokenTypes(input, state);
    // The markup lexer reads the same input and shared recognizer state, so the tokens it produces
    // count as this lexer's own.
    markup = new XQueryLexerElementContentState(input, state);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    // Whitespace and "(:" comments are not tokens of this state; the shared rules lex them.
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
      return;
    }
    if (isNameStart(c)) {
      nameOrKeyword();
      return;
    }
    // A leading "." counts as a number only before a digit, so ".5" is a decimal while "." and
    // ".." stay path steps.
    if (isDigit(c) || (c == '.' && isDigit(input.LA(2)))) {
      numericLiteral();
      return;
    }
    switch (c) {
      case '"':
      case '\'':
        gXQueryTokenTypes.mStringLiteralTest();
        state.type = STRING_LITERAL;
        switchState(S.OPERATOR);
        return;
      case '$':
        // After "$" the variable name is expected next, and once it is read the saved operator
        // state takes over.
        emit(1, DOLLAR);
        switchState(S.OPERATOR);
        expect(QNAME);
        return;
      case '(':
        if (input.LA(2) == '#') {
          emit(2, LPRAGMA);
          switchState(S.PRAGMACONTENTS);
          expect(QNAME);
        } else
          emit(1, LPAREN);
        return;
      case '<':
        // markup: what follows the constructor is an operator
        switchState(S.OPERATOR);
        markup.mLeftAngle();
        return;
      case '*':
        // For "*:foo", nameEnd(input, 3) returns 6, so emit consumes the 5 characters "*:foo" as
        // one token.
        if (input.LA(2) == ':' && isNameStart(input.LA(3)))
          emit(nameEnd(input, 3) - 1, STAR_NCNAME);
        else
          emit(1, WILDCARD);
        switchState(S.OPERATOR);
        return;
      case '@':
        // "@", "-" and "+" leave the state unchanged, since an operand must still follow them.
        emit(1, AT_SIGN);
        return;
      case '.':
        if (input.LA(2) == '.')
          emit(2, DOT_DOT);
        else
          emit(1, DOT);
        switchState(S.OPERATOR);
        return;
      case '-':
        emit(1, MINUS);
        return;
      case '+':
        emit(1, PLUS);
        return;
      case ':':
        if (input.LA(2) == ':') {
          // "::" keeps the default state because the name test of the axis step follows.
          emit(2, COLON_COLON);
          return;
        }
        break;
      default:
        break;
    }
    // Anything left, including ":" without a second ":", falls to symbol, which takes ":=" or
    // throws.
    symbol();
  }

  /**
   * The punctuation that both the default and the operator state take; all but the closing ones
   * lead to the default state.
   */
  protected void symbol() throws RecognitionException {
    int c = input.LA(1);
    int c2 = input.LA(2);
    switch (c) {
      case ')':
        emit(1, RPAREN);
        // A closing bracket ends an operand, so an operator may follow.
        switchState(S.OPERATOR);
        return;
      case ']':
        emit(1, RBRACKET);
        switchState(S.OPERATOR);
        return;
      case '{':
        emit(1, LBRACE);
        // Saving the operator state before entering the brace's state lets the matching "}" pop
        // back to it.
        pushState(S.OPERATOR);
        switchState(lexerState.getNextBraceState());
        lexerState.incBraceDepth();
        return;
      case '}':
        emit(1, RBRACE);
        // Depth is never lowered below zero, so an unmatched "}" still pops a state but leaves the
        // count at zero.
        if (lexerState.braceDepth > 0)
          lexerState.decBraceDepth();
        popState();
        return;
      case '(':
        emit(1, LPAREN);
        break;
      case '[':
        emit(1, LBRACKET);
        break;
      case ',':
        emit(1, COMMA);
        break;
      case ';':
        emit(1, SEMICOLON);
        break;
      case '=':
        emit(1, EQUAL);
        break;
      case '|':
        emit(1, BAR);
        break;
      case '+':
        emit(1, PLUS);
        break;
      case '-':
        emit(1, MINUS);
        break;
      case '*':
        emit(1, STAR);
        break;
      case '/':
        if (c2 == '/')
          emit(2, SLASH_SLASH);
        else
          emit(1, SLASH);
        break;
      case '!':
        // A lone "!" has no token in this state and is a lexical error.
        if (c2 != '=')
          throw new NoViableAltException("", 0, 0, input);
        emit(2, NOT_EQUAL);
        break;
      case '<':
        if (c2 == '=')
          emit(2, LESS_EQUAL);
        else if (c2 == '<')
          emit(2, LESS_LESS);
        else
          emit(1, LESS);
        break;
      case '>':
        if (c2 == '=')
          emit(2, GREATER_EQUAL);
        else if (c2 == '>')
          emit(2, GREATER_GREATER);
        else
          emit(1, GREATER);
        break;
      case ':':
        if (c2 != '=')
          throw new NoViableAltException("", 0, 0, input);
        emit(2, ASSIGN);
        break;
      default:
        throw new NoViableAltException("", 0, 0, input);
    }
    // Every token that reaches here is an operator or an opening bracket, after which an operand
    // begins.
    switchState(S.DEFAULT);
  }

  /** a name at LA(1): an axis, a keyword, a function name or a QName */
  private void nameOrKeyword() throws RecognitionException {
    int e = nameEnd(input, 1);
    // For "foo:*", nameEnd returns 4, LA(4) is ':' and LA(5) is '*', so 5 characters become one
    // NCNAME_STAR.
    if (input.LA(e) == ':' && input.LA(e + 1) == '*') {
      emit(e + 1, NCNAME_STAR);
      switchState(S.OPERATOR);
      return;
    }
    // A colon counts as a prefix separator only when a name starts right after it, so "a :b" or
    // "a:" is not read as a prefixed name.
    boolean prefixed = input.LA(e) == ':' && isNameStart(input.LA(e + 1));
    int qe = prefixed ? nameEnd(input, e + 1) : e;
    // The lookahead skips whitespace and comments without consuming them, so "for (: c :) $x" is
    // still seen as a for clause.
    int k = skipSpace(input, qe);
    int next = input.LA(k);
    if (!prefixed) {
      String name = text(input, 1, e);
      Integer axis = AXES.get(name);
      // An axis name is an axis only before "::"; "child" alone is an ordinary name.
      if (axis != null && next == ':' && input.LA(k + 1) == ':') {
        emit(e - 1, axis);
        return;
      }
      // Only unprefixed names can be keywords; a prefixed name such as "x:for" is always a QName
      // or function name.
      if (keyword(name, e, k, next))
        return;
    }
    if (next == '(') {
      // A function name keeps the default state, so the following "(" is lexed as LPAREN and the
      // arguments as operands.
      emit(qe - 1, FUNCTION_NAME);
    } else {
      emit(qe - 1, QNAME);
      switchState(S.OPERATOR);
    }
  }

  /**
   * Emits the name that ends before LA(e) as a keyword if what follows at LA(k) (the next
   * character after whitespace) makes it one.
   *
   * @return false if the name is not a keyword here
   */
  protected boolean keyword(String name, int e, int k, int next) throws RecognitionException {
    // The word after the name, if any, is read from LA(k) without consuming, to tell multi-word
    // keywords apart.
    String nextWord = isNameStart(next) ? text(input, k, nameEnd(input, k)) : null;
    if (next == '$') {
      int t = 0;
      if ("for".equals(name))
        t = FOR;
      else if ("let".equals(name))
        t = LET;
      else if ("some".equals(name))
        t = SOME;
      else if ("every".equals(name))
        t = EVERY;
      else if ("copy".equals(name))
        t = COPY;
      else if ("set".equals(name))
        t = SET;
      else if ("declare".equals(name))
        t = DECLARE;
      if (t != 0) {
        emit(e - 1, t);
        return true;
      }
    }
    // Kind tests are checked before if, typeswitch and while, and their "(" is lexed in the kind
    // test state with the operator state saved for after ")".
    if (next == '(') {
      Integer kt = KIND_TESTS.get(name);
      if (kt != null) {
        emit(e - 1, kt);
        pushState(S.OPERATOR);
        switchState(S.KINDTEST);
        return true;
      }
      if ("processing-instruction".equals(name)) {
        emit(e - 1, PROCESSING_INSTRUCTION_TEST);
        pushState(S.OPERATOR);
        switchState(S.KINDTESTFORPI);
        expect(LPAREN);
        return true;
      }
      int t = 0;
      if ("if".equals(name))
        t = IF;
      else if ("typeswitch".equals(name))
        t = TYPESWITCH;
      else if ("while".equals(name))
        t = WHILE;
      if (t != 0) {
        emit(e - 1, t);
        return true;
      }
    }
    if (next == '{') {
      int t = 0;
      if ("element".equals(name))
        t = ELEMENT_CTOR;
      else if ("attribute".equals(name))
        t = ATTRIBUTE_CTOR;
      else if ("processing-instruction".equals(name))
        t = PROCESSING_INSTRUCTION_CTOR;
      else if ("document".equals(name))
        t = DOCUMENT;
      else if ("text".equals(name))
        t = TEXT_CTOR;
      else if ("comment".equals(name))
        t = COMMENT_CTOR;
      else if ("ordered".equals(name))
        t = ORDERED;
      else if ("unordered".equals(name))
        t = UNORDERED;
      else if ("validate".equals(name))
        t = VALIDATE;
      else if ("try".equals(name))
        t = TRY;
      else if ("block".equals(name))
        t = BLOCK;
      if (t != 0) {
        emit(e - 1, t);
        return true;
      }
    }
    if (nextWord != null) {
      // computed constructors with a literal name: "element name {"
      if ("element".equals(name) || "attribute".equals(name)
          || "processing-instruction".equals(name)) {
        // For "element foo {", qnameEnd stops after "foo" and skipSpace finds "{", so "element" is
        // the constructor keyword and the name is expected next.
        if (input.LA(skipSpace(input, qnameEnd(input, k))) == '{') {
          emit(e - 1, "element".equals(name) ? ELEMENT_CTOR
              : "attribute".equals(name) ? ATTRIBUTE_CTOR : PROCESSING_INSTRUCTION_CTOR);
          expect(QNAME);
          return true;
        }
        // Without a "{" after the name, "element" or "attribute" is not a keyword here and
        // nameOrKeyword lexes it as a name.
        return false;
      }
      if ("declare".equals(name)) {
        int k2 = skipSpace(input, nameEnd(input, k));
        // "declare namespace" and "declare default element namespace" lead to the namespace
        // keyword state; "declare default function" fails this test and falls to the next branch.
        if ("namespace".equals(nextWord) || ("default".equals(nextWord)
            && "element".equals(text(input, k2, nameEnd(input, k2))))) {
          emit(e - 1, DECLARE);
          switchState(S.NAMESPACEKEYWORD);
          return true;
        }
        // For the other prolog declarations the following word is expected as a keyword, and the
        // expect state then steers each one.
        if (DECLARE_WORDS.contains(nextWord) || "default".equals(nextWord)) {
          emit(e - 1, DECLARE);
          expect(Keywords);
          return true;
        }
        return false;
      }
      if ("module".equals(name) && "namespace".equals(nextWord)) {
        emit(e - 1, MODULE);
        switchState(S.NAMESPACEKEYWORD);
        return true;
      }
      int t = 0;
      // These keywords are recognized only with the right following word, so "import" alone or
      // "insert" before "$x" stay names.
      if ("import".equals(name) && ("schema".equals(nextWord) || "module".equals(nextWord)))
        t = IMPORT;
      else if ("xquery".equals(name) && "version".equals(nextWord))
        t = XQUERY;
      else if ("validate".equals(name) && ("lax".equals(nextWord) || "strict".equals(nextWord)))
        t = VALIDATE;
      else if (("insert".equals(name) || "delete".equals(name))
          && ("node".equals(nextWord) || "nodes".equals(nextWord)))
        t = "insert".equals(name) ? INSERT : DELETE;
      else if ("replace".equals(name) && ("node".equals(nextWord) || "value".equals(nextWord)))
        t = REPLACE;
      else if ("rename".equals(name) && "node".equals(nextWord))
        t = RENAME;
      else if ("exit".equals(name) && ("returning".equals(nextWord) || "with".equals(nextWord)))
        t = EXIT;
      if (t != 0) {
        emit(e - 1, t);
        expect(Keywords);
        return true;
      }
    }
    // "at" before a string literal starts location hints; elsewhere it is left to the other rules
    // or to a name.
    if ("at".equals(name) && (next == '"' || next == '\'')) {
      // location hints of an import
      emit(e - 1, AT);
      return true;
    }
    return false;
  }

  /** IntegerLiteral, DecimalLiteral or DoubleLiteral; an operator follows */
  private void numericLiteral() throws RecognitionException {
    // i walks lookahead indexes; for "1.5e-3" the digits end at 2, the fraction at 4, and the
    // exponent "e-3" moves i to 7, so 6 characters are emitted as DOUBLE_LITERAL.
    int i = 1;
    while (isDigit(input.LA(i)))
      i++;
    int t = INTEGER_LITERAL;
    if (input.LA(i) == '.') {
      t = DECIMAL_LITERAL;
      i++;
      while (isDigit(input.LA(i)))
        i++;
    }
    int c = input.LA(i);
    // The exponent is taken only when a digit follows "e" and an optional sign; for "2e" it is not
    // consumed, and the name check below rejects the "e".
    if (c == 'e' || c == 'E') {
      int j = i + 1;
      if (input.LA(j) == '+' || input.LA(j) == '-')
        j++;
      if (isDigit(input.LA(j))) {
        t = DOUBLE_LITERAL;
        i = j;
        while (isDigit(input.LA(i)))
          i++;
      }
    }
    if (isNameStart(input.LA(i)))
      // a number must not run into a name, e.g. "1div"
      throw new NoViableAltException("", 0, 0, input);
    emit(i - 1, t);
    switchState(S.OPERATOR);
  }

  /** consumes n characters as a token of type t */
  protected final void emit(int n, int t) {
    // LA indexes are 1-based, so consuming n characters takes exactly the characters LA(1) up to
    // LA(n).
    for (int i = 0; i < n; i++)
      input.consume();
    state.type = t;
  }

  static boolean isSpace(int c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }

  static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  static boolean isNameStart(int c) {
    // Non-ASCII characters count as name starts only when they are letters; EOF is excluded before
    // the letter test.
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_'
        || (c > 0x7F && c != CharStream.EOF && Character.isLetter(c));
  }

  static boolean isNameChar(int c) {
    if (isNameStart(c) || isDigit(c) || c == '.' || c == '-' || c == 0xB7)
      return true;
    // Other ASCII characters are never name characters, so the Unicode category test is reached
    // only above 0x7F.
    if (c <= 0x7F)
      return false;
    int type = Character.getType(c);
    return Character.isDigit(c) || type == Character.NON_SPACING_MARK
        || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK;
  }

  /** the index just past the NCName that starts at LA(i), or i if none starts there */
  static int nameEnd(CharStream in, int i) {
    // Returning i itself means a length of zero, which callers test as "e == 1" or "e > i".
    if (!isNameStart(in.LA(i)))
      return i;
    int j = i + 1;
    while (isNameChar(in.LA(j)))
      j++;
    return j;
  }

  /** the index just past the QName (prefixed or not) that starts at LA(i) */
  static int qnameEnd(CharStream in, int i) {
    int e = nameEnd(in, i);
    // The prefix part is taken only if a name actually starts at i and a name follows the colon.
    if (e > i && in.LA(e) == ':' && isNameStart(in.LA(e + 1)))
      return nameEnd(in, e + 1);
    return e;
  }

  /** the index of the first character at or after LA(i) that is not whitespace or a comment */
  static int skipSpace(CharStream in, int i) {
    while (true) {
      int c = in.LA(i);
      if (isSpace(c)) {
        i++;
      } else if (c == '(' && in.LA(i + 1) == ':') {
        // Comments nest, so depth counts "(:" against ":)"; an unclosed comment stops the scan at
        // EOF, and that index is returned.
        int depth = 1;
        i += 2;
        while (depth > 0 && in.LA(i) != CharStream.EOF) {
          if (in.LA(i) == '(' && in.LA(i + 1) == ':') {
            depth++;
            i += 2;
          } else if (in.LA(i) == ':' && in.LA(i + 1) == ')') {
            depth--;
            i += 2;
          } else
            i++;
        }
      } else
        return i;
    }
  }

  /** the characters LA(from) up to, not including, LA(to) */
  static String text(CharStream in, int from, int to) {
    StringBuilder sb = new StringBuilder();
    // Each lookahead value is cast to char, so text must only span indexes known to hold
    // characters, not EOF.
    for (int i = from; i < to; i++)
      sb.append((char) in.LA(i));
    return sb.toString();
  }
}
