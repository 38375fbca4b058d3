/*
 * Tests the XQueryX side of the parser: XQueryX documents must parse to the same trees as their
 * XQuery text, conversion must work in both directions, and some constructs must be refused. parse
 * hands XQueryParserBase.create an OXQEntity and a context carrying a language code and a profile,
 * so one helper serves both syntaxes. Trees are printed with the type name and the text of each
 * node, so a match needs both to agree. A second path goes through XQJ: run prepares and executes
 * a query in a given language and joins the items, so the results of the original, its XQueryX and
 * the text converted back can be compared.
 */
package oracle.xml.xquery.compiler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.antlr.runtime.tree.Tree;
import org.junit.Test;

public class XQueryXParserTest {

  /**
   * These values go to setQueryLanguageTypeAndVersion as the language code; the tests pass XQUERY
   * for XQuery text and XQUERYX for XQueryX documents.
   */
  private static final int XQUERY = 1;
  private static final int XQUERYX = 2;

  private static Context context(int language, LanguageProfile profile) {
    Context ctx = new Context();
    ctx.setQueryLanguageTypeAndVersion(language);
    ctx.setLanguageProfile(profile);
    return ctx;
  }

  private static XQueryAST parse(Object query, int language, LanguageProfile profile)
      throws XQueryException, IOException {
    // The query may be a File, a String or a Reader, as the tests pass all three; each is wrapped
    // in an OXQEntity before parsing.
    return XQueryParserBase.create(new OXQEntity(query), context(language, profile)).parseQuery().getAST();
  }

  /** the tree in LISP form with the type and text of each node */
  private static String tree(Tree t) {
    // A node prints as its type name followed by its quoted text, for example
    // CONTEXT_ITEM_EXPR'.'. Two nodes with equal text but different types therefore do not compare
    // equal.
    String node = XQueryTokenTypeName.getTypeName(t.getType()) + "'" + t.getText() + "'";
    if (t.getChildCount() == 0)
      return node;
    StringBuilder sb = new StringBuilder("(").append(node);
    for (int i = 0; i < t.getChildCount(); i++)
      sb.append(' ').append(tree(t.getChild(i)));
    return sb.append(')').toString();
  }

  @Test
  public void xqueryxOfFlworGivesTheTreeOfItsXQuery() throws Exception {
    // The example files are opened by a path relative to the working directory, so the test must
    // run from the directory that holds examples.
    XQueryAST expected = parse(new File("examples/flwor.xq"), XQUERY, LanguageProfile.XQUERY);
    XQueryAST actual = parse(new File("examples/flwor-x.xqx"), XQUERYX, LanguageProfile.XQUERY);
    assertEquals(tree(expected), tree(actual));
  }

  /** XQuery to XQueryX to XQuery text: the text parses to the tree of the original */
  @Test
  public void xqueryToXQueryXAndBackKeepsTheTree() throws Exception {
    String query = "declare namespace p = \"urn:p\";\n"
        + "declare function p:f($a as xs:integer*) as xs:integer { sum($a) };\n"
        + "for $b at $i in doc(\"b.xml\")//book[@year >= 2000 and price < 40], $c in (1, 2)\n"
        + "let $t := $b/title\n"
        + "where $i le 10 or -$c = 1 * (2 + 3)\n"
        + "order by $t descending empty least\n"
        + "return <r n=\"x{$i}\" xmlns:q=\"urn:q\">text {$t}<s/>{ p:f(($i, 1)) }</r>";
    Context ctx = context(XQUERY, LanguageProfile.XQUERY);
    TokenIterator xqueryx = XQueryXGenerator.convertXQueryToXQueryX(new OXQEntity(query), ctx);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XQueryGenerator.getInstance().convertXQueryXToXQuery(xqueryx, ctx, out, "UTF-8");
    String back = new String(out.toByteArray(), "UTF-8");

    // The trees are compared rather than the texts, since the regenerated text may be laid out
    // differently. That text is the failure message, so a mismatch shows what came back.
    assertEquals(back, tree(parse(query, XQUERY, LanguageProfile.XQUERY)),
        tree(parse(back, XQUERY, LanguageProfile.XQUERY)));
  }

  /** the items of the query run through XQJ in the language given, as strings separated by spaces */
  private static String run(XQConnection conn, String query, int language) throws Exception {
    // The language is set on the static context used to prepare the expression, so each call of
    // run can use a different syntax on the same connection.
    XQStaticContext sc = conn.getStaticContext();
    sc.setQueryLanguageTypeAndVersion(language);
    XQResultSequence result = conn.prepareExpression(query, sc).executeQuery();
    StringBuilder sb = new StringBuilder();
    while (result.next())
      sb.append(sb.length() > 0 ? " " : "").append(result.getItemAsString(null));
    return sb.toString();
  }

  /** a query, its XQueryX and that converted back to XQuery give the same result */
  @Test
  public void xqueryToXQueryXAndBackKeepsTheResult() throws Exception {
    // One connection serves every query below and is closed at the end of the test.
    XQConnection conn = new OXQDataSource().getConnection();
    // The conversion methods are reached through the OXQConnection view of the XQJ connection.
    OXQConnection oxq = OXQView.getConnection(conn);
    for (String query : new String[] {
        "declare namespace ext='urn:ext'; (# ext:other #) { 1 }", // empty pragma contents
        "<a>&#x20;</a>, <a>{1}&#32;{2}</a>, <a><![CDATA[ ]]></a>", // kept white space
        "<a b='x&#9;y&#10;z&#13;'/>", // white space character references in an attribute
        "string-to-codepoints('a&#13;b')" }) { // carriage return in a string literal
      String xqueryx = oxq.convertXQueryToXQueryX(new OXQEntity(query)).getItemAsString(null);
      ByteArrayOutputStream back = new ByteArrayOutputStream();
      oxq.convertXQueryXToXQuery(new OXQEntity(xqueryx), back, "UTF-8");
      // The result of the original text is the reference for both checks below: first its XQueryX,
      // run as XQueryX, then that XQueryX converted back to text. Each case targets white space or
      // a character reference that could be lost along the way.
      String expected = run(conn, query, XQConstants.LANGTYPE_XQUERY);
      assertEquals(xqueryx, expected, run(conn, xqueryx, XQConstants.LANGTYPE_XQUERYX));
      assertEquals(back.toString("UTF-8"), expected, run(conn, back.toString("UTF-8"), XQConstants.LANGTYPE_XQUERY));
    }
    // hand-written XQueryX: pragmaContents may be empty
    assertEquals("1", run(conn, "<xqx:module xmlns:xqx='http://www.w3.org/2005/XQueryX'><xqx:mainModule>"
        + "<xqx:queryBody><xqx:extensionExpr><xqx:pragma><xqx:pragmaName xqx:prefix='xml'>p</xqx:pragmaName>"
        + "<xqx:pragmaContents></xqx:pragmaContents></xqx:pragma><xqx:argExpr><xqx:integerConstantExpr>"
        + "<xqx:value>1</xqx:value></xqx:integerConstantExpr></xqx:argExpr></xqx:extensionExpr></xqx:queryBody>"
        + "</xqx:mainModule></xqx:module>", XQConstants.LANGTYPE_XQUERYX));
    conn.close();
  }

  @Test
  public void constructsWithoutXQueryXFormAndProfilesAreErrors() throws Exception {
    // XQueryX has no boundary-space declaration and no try/catch
    for (String query : new String[] { "declare boundary-space preserve; 1", "try { 1 } catch * { 2 }" }) {
      // The rejection comes from the conversion itself, before any XQueryX parsing, and must carry
      // XPST0003.
      try {
        XQueryXGenerator.convertXQueryToXQueryX(new OXQEntity(query), context(XQUERY, LanguageProfile.XQUERY));
        fail(query);
      } catch (XQueryException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
      }
    }
    // an update expression parses only under the update facility, as in XQuery text
    String delete = "<xqx:module xmlns:xqx='http://www.w3.org/2005/XQueryX'"
        + " xmlns:xqxuf='http://www.w3.org/2007/xquery-update-10'><xqx:mainModule><xqx:queryBody>"
        + "<xqxuf:deleteExpr><xqxuf:targetExpr><xqx:contextItemExpr/></xqxuf:targetExpr></xqxuf:deleteExpr>"
        + "</xqx:queryBody></xqx:mainModule></xqx:module>";
    // Under the update facility, the hand-written delete document gives a DELETE_EXPR whose target
    // is the context item '.'.
    assertEquals("(MAIN_MODULE'MAIN_MODULE' PROLOG'PROLOG' (QUERY_BODY'QUERY_BODY'"
        + " (DELETE_EXPR'DELETE_EXPR' CONTEXT_ITEM_EXPR'.')))",
        tree(parse(new StringReader(delete), XQUERYX, LanguageProfile.UPDATE_FACILITY)));
    try {
      // The same document under the plain XQUERY profile must fail with XPST0003.
      parse(new StringReader(delete), XQUERYX, LanguageProfile.XQUERY);
      fail();
    } catch (XQueryException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
    }
    // a document the XQueryX schema rejects is a syntax error, not an unchecked exception
    try {
      // Adding an xqx:value after the target makes the document one the XQueryX schema rejects.
      // The error must still come out as an XQueryException carrying XPST0003.
      parse(new StringReader(delete.replace("</xqxuf:targetExpr>", "</xqxuf:targetExpr><xqx:value/>")),
          XQUERYX, LanguageProfile.UPDATE_FACILITY);
      fail();
    } catch (XQueryException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
    }
  }
}
