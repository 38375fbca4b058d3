package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the content of a direct attribute value, delimited by quotes (QUOT_ATTRIBUTE_CONTENT)
 * or apostrophes (APOS_ATTRIBUTE_CONTENT). Each character is a CHAR token: a doubled delimiter,
 * "{{", "}}" and predefined entity references give the character they stand for, and literal
 * whitespace is normalized to a space; a character reference is a CHAR_REF. "{" opens an enclosed
 * expression in the default state; the closing delimiter returns to the start tag.
 */
public class XQueryLexerAttributeContentState extends XQueryLexerBase {

  public XQueryTokenTypes gXQueryTokenTypes;

  public XQueryLexerAttributeContentState(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryTokenTypes(input, state);
  }

  public void mTokens() throws RecognitionException {
    // Any state other than QUOT_ATTRIBUTE_CONTENT is taken as apostrophe content.
    int delim = inState(S.QUOT_ATTRIBUTE_CONTENT) ? '"' : '\'';
    int c = input.LA(1);
    int c2 = input.LA(2);
    if (c == delim) {
      input.consume();
      // A doubled delimiter is one literal character, e.g. "" inside a quoted value gives ".
      if (c2 == delim) {
        input.consume();
        state.type = CHAR;
        setText(String.valueOf((char) delim));
      } else {
        state.type = delim == '"' ? QUOTE : APOS;
        switchState(S.START_TAG_POST);
      }
    } else if (c == '{' && c2 == '{') {
      match("{{");
      state.type = CHAR;
      setText("{");
    } else if (c == '}' && c2 == '}') {
      match("}}");
      state.type = CHAR;
      setText("}");
    } else if (c == '{') {
      input.consume();
      state.type = LBRACE;
      // The attribute content state is saved, so the matching '}' pops back into the value.
      pushState();
      switchState(S.DEFAULT);
      lexerState.incBraceDepth();
    } else if (c == '&' && c2 == '#') {
      gXQueryTokenTypes.mCharRef();
      state.type = CHAR_REF;
    } else if (c == '&') {
      gXQueryTokenTypes.mEntityRef();
      state.type = CHAR;
    } else if (c == '<' || c == '}' || c == CharStream.EOF) {
      // '<' and a lone '}' may not appear in the value; EOF means the value was never closed.
      throw new NoViableAltException("", 0, 0, input);
    } else {
      input.consume();
      state.type = CHAR;
      // Only literal whitespace is normalized; a character reference for it comes as CHAR_REF, not
      // here.
      if (c == '\t' || c == '\n' || c == '\r')
        setText(" ");
    }
  }
}
