/*
 * Tokenizes XQuery source by sending each token request to one of many sub-lexers, chosen by the
 * lexical state kept in the shared recognizer state. All sub-lexers are built on the same
 * CharStream and the same shared state. As a result, the input position, the token fields and any
 * state switch made while matching one token are seen by whichever sub-lexer handles the next
 * token. The public constructors wrap a Reader or a File in an ANTLRReaderStream that turns
 * carriage returns into newlines and is named after the document's URI. emit and getEOFToken
 * produce XQueryToken instances, and emit also passes each token to the shared state.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.uri.AnyURI;

import org.antlr.runtime.ANTLRReaderStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

/**
 * Lexer that dispatches to a sub-lexer for each lexical state.
 */
public class XQueryLexer extends XQueryLexerBase {
  
  /**
   * One sub-lexer per lexical state or group of related states, each bound to the same input and
   * state as this lexer, so calling mTokens on any of them advances the one stream.
   */
  XQueryLexerDefaultState lexerDefault;
  XQueryLexerOperatorState lexerOperator;
  XQueryLexerItemTypeState lexerItemType;
  XQueryLexerKindTestState lexerKindTest;
  XQueryLexerXMLStates lexerXmlStates;
  XQueryLexerElementContentState lexerElementContent;
  XQueryLexerAttributeContentState lexerAttributeContent;
  XQueryLexerOccurrenceIndicatorState lexerOccurrenceIndicator;
  XQueryLexerNamespaceDeclState lexerNamespaceDecl;
  XQueryLexerPragmaContentsState lexerPragmaContents;
  XQueryLexerNamespaceKeywordState lexerNamespaceKeyword;
  XQueryLexerCloseKindTestState lexerCloseKindTest;
  XQueryLexerExpectState lexerExpect;
  XQueryLexerXQueryVersionState lexerXQueryVersion;
  XQueryLexerXQSEState lexerXQSE;
  XQueryLexerKindTestForPiState lexerKindTestForPi;
  XQueryLexerCatchClauseState lexerCatchClause;

  /**
   * Factory for making Antlr lexers.
   */
  public XQueryLexer(Reader r, XQueryRecognizerSharedState state) throws XQueryException {
    // The stream is named after the base URI of the static context, or left unnamed when that URI
    // is null; the name later appears in source locations.
    this(createAntlrReader(r, state.getContext().getBaseURIEntity()), state);
  }
  
  /**
   * Factory for making Antlr lexers.
   */
  public XQueryLexer(File f, XQueryRecognizerSharedState state) throws XQueryException {
    // The file's URI becomes the stream name, and the file is read through FileReader, which uses
    // the platform default charset.
    this(createAntlrReader(f), state);
  }

  private XQueryLexer(CharStream in, RecognizerSharedState state) {
    // The base constructor casts state to XQueryRecognizerSharedState, so the public constructors,
    // which pass that type, are the intended way in.
    super(in, state);
    lexerDefault = new XQueryLexerDefaultState(in, state);
    lexerOperator = new XQueryLexerOperatorState(in, state);
    lexerItemType = new XQueryLexerItemTypeState(in, state);
    lexerKindTest = new XQueryLexerKindTestState(in, state);
    lexerXmlStates = new XQueryLexerXMLStates(in, state);
    lexerExpect = new XQueryLexerExpectState(in, state);
    lexerKindTestForPi = new XQueryLexerKindTestForPiState(in, state);
    lexerElementContent = new XQueryLexerElementContentState(in, state);
    lexerAttributeContent = new XQueryLexerAttributeContentState(in, state);
    lexerOccurrenceIndicator = new XQueryLexerOccurrenceIndicatorState(in, state);
    lexerNamespaceDecl = new XQueryLexerNamespaceDeclState(in, state);
    lexerPragmaContents = new XQueryLexerPragmaContentsState(in, state);
    lexerNamespaceKeyword = new XQueryLexerNamespaceKeywordState(in, state);
    lexerCloseKindTest = new XQueryLexerCloseKindTestState(in, state);
    lexerXQueryVersion = new XQueryLexerXQueryVersionState(in, state);
    lexerXQSE = new XQueryLexerXQSEState(in, state);
    lexerCatchClause = new XQueryLexerCatchClauseState(in, state);
  }
  
  /**
   * Override to provide dispatching on lexical state
   */
  public void mTokens() throws RecognitionException {
    // The state is read once per token, so a sub-lexer that switches state while matching a token
    // only affects which sub-lexer handles the next one.
    switch(lexerState.getState()) {
      case XQueryLexerState.S.DEFAULT : // default
      {
        lexerDefault.mTokens();
        break;
      }
      
      case XQueryLexerState.S.XQUERYVERSION : // xquery version
      {
        lexerXQueryVersion.mTokens();
        break;
      }
      
      case XQueryLexerState.S.XQSE : // XQSE
        lexerXQSE.mTokens();
        break;
        

      case XQueryLexerState.S.OPERATOR : // operator
      {
        lexerOperator.mTokens();
        break;
      }
      
      case XQueryLexerState.S.NAMESPACEDECL : // namespace declaration
      {
        lexerNamespaceDecl.mTokens();
        break;
      }
      
      case XQueryLexerState.S.PRAGMACONTENTS : // pragma contents
      {
        lexerPragmaContents.mTokens();
        break;
      }
      
      case XQueryLexerState.S.ITEMTYPE : // item type
      {
        lexerItemType.mTokens();
        break;
      }
      
      case XQueryLexerState.S.KINDTEST : // kind test
      {
        lexerKindTest.mTokens();
        break;
      }

      case XQueryLexerState.S.KINDTESTFORPI : // kind test for processing instruction
      {
        lexerKindTestForPi.mTokens();
        break;
      }

      case XQueryLexerState.S.CLOSEKINDTEST : // close kind test
      {
        lexerCloseKindTest.mTokens();
        break;
      }

      // The four tag states share one sub-lexer, which tells them apart itself through the shared
      // state.
      case XQueryLexerState.S.START_TAG_PRE : // XML states
      case XQueryLexerState.S.START_TAG_POST : 
      case XQueryLexerState.S.END_TAG_PRE : 
      case XQueryLexerState.S.END_TAG_POST : 
      {
        lexerXmlStates.mTokens();
        break;
      }
      
      // Double- and single-quoted attribute content share one sub-lexer.
      case XQueryLexerState.S.QUOT_ATTRIBUTE_CONTENT : // attribute content
      case XQueryLexerState.S.APOS_ATTRIBUTE_CONTENT : 
      {
        lexerAttributeContent.mTokens();
        break;
      }
      
      case XQueryLexerState.S.ELEMENT_CONTENT : // element content
      {
        lexerElementContent.mTokens();
        break;
      }
      
      case XQueryLexerState.S.OCCURRENCEINDICATOR : // occurrence indicator
      {
        lexerOccurrenceIndicator.mTokens();
        break;
      }
      
      case XQueryLexerState.S.NAMESPACEKEYWORD : // namespace keyword
      {
        lexerNamespaceKeyword.mTokens();
        break;
      }
      
      case XQueryLexerState.S.EXPECT : // expect
      {
        lexerExpect.mTokens();
        break;
      }

      case XQueryLexerState.S.CATCH_CLAUSE : // catch clause
      {
        lexerCatchClause.mTokens();
        break;
      }

      // A state with no sub-lexer is not a recognition error, so it escapes as an unchecked
      // exception instead of going through reportError and recover.
      default :
      {
        throw new IllegalStateException("Unexpected lexical state");
      }
    }
  }

  /**
   * Overrides the emit method to use our extended token.
   * 
   * @see oracle.xml.xquery.compiler.parser.XQueryToken
   */
  public Token emit() {
    // The stop index is inclusive: a token covering chars 10 to 12 leaves the char index at 13,
    // giving a stop of 12.
    XQueryToken token = new XQueryToken(input, state.type, state.channel, state.tokenStartCharIndex, getCharIndex()-1);
    token.setLine(state.tokenStartLine);
    // When state.text is null, an ANTLR token takes its text from the input range between the
    // start and stop indexes.
    token.setText(state.text);
    token.setCharPositionInLine(state.tokenStartCharPositionInLine);
    
    // recover sets errorRecovery; only the first token emitted afterwards is marked as already
    // reported, and clearing the flag keeps later tokens unmarked.
    if (state.errorRecovery) { 
      state.errorRecovery = false;
      token.setErrorReported(true);
    }
    
    // emit(token) records the token as the one nextToken returns; giveToken then passes the same
    // token to the shared state.
    this.emit(token);
    sharedState.giveToken(token);
    
    return token;
  }
  
  /**
   * The end-of-input token as an XQueryToken too, since the token stream keeps it in the token
   * list that the parser and XQueryAST read as XQueryTokens. It spans no characters, so its
   * original text is empty.
   */
  public Token getEOFToken() {
    // With the input at index 50 the token spans 50 to 49, covering no characters.
    XQueryToken eof = new XQueryToken(input, Token.EOF, Token.DEFAULT_CHANNEL, input.index(), input.index() - 1);
    eof.setLine(getLine());
    eof.setCharPositionInLine(getCharPositionInLine());
    return eof;
  }

  private static ANTLRReaderStream createAntlrReader(Reader r, AnyURI loc) throws XQueryException {
    // A null location leaves the stream without a name.
    String docName = loc != null ? loc.toString() : null;
    try {
      // ANTLRReaderStream reads the whole reader in its constructor, so read failures surface
      // here, reported with the document name.
      ANTLRReaderStream rs = new ANTLRReaderStream(new XQueryLexerInputReader(r));
      rs.name = docName;
      return rs;
    } catch (IOException e) {
      throw XQueryDynamicException.GET_RSRC_ERROR.create(e, docName, e.getMessage());
    }
  }
  
  private static ANTLRReaderStream createAntlrReader(File f) throws XQueryException {
    try {
      return createAntlrReader(new BufferedReader(new FileReader(f)), new AnyURI(f.toURI()));
    } catch (IOException e) {
      // Opening the file can fail with an IOException, which is reported with the file path; read
      // failures are caught inside the Reader overload.
      throw XQueryDynamicException.GET_RSRC_ERROR.create(e, f.getPath(), e.getMessage());
    }
  }

}
