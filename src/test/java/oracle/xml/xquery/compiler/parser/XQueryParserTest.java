/*
 * Tests that the XQuery text parser builds the expected syntax trees and reports syntax errors.
 * Each test passes a query string to parse, which builds a fresh Context with the chosen language
 * profile and returns the root of the tree. tree then flattens that root into a LISP-like string,
 * which is compared with an expected literal. The profile decides which constructs are accepted:
 * update expressions parse only under UPDATE_FACILITY. Errors are checked by the XPST0003 code in
 * the message and, in one test, by the line and column of the source location.
 */
package oracle.xml.xquery.compiler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

import org.antlr.runtime.tree.Tree;
import org.junit.Test;

public class XQueryParserTest {

  /**
   * A new Context is built on every call, so no profile or other setting carries over from one
   * test to the next.
   */
  private static XQueryAST parse(String query, LanguageProfile profile) throws XQueryException {
    Context ctx = new Context();
    ctx.setLanguageProfile(profile);
    return new XQueryParser(new StringReader(query), ctx).parseQuery().getAST();
  }

  /** the tree in LISP form with the text of each node */
  private static String tree(Tree t) {
    // A node with no children prints as its bare text with no parentheses, which is why an empty
    // prolog shows as a plain PROLOG in the expected strings below.
    if (t.getChildCount() == 0)
      return t.getText();
    StringBuilder sb = new StringBuilder("(").append(t.getText());
    // Children are printed depth-first, each after one space: a node A with children b and C,
    // where C has child d, prints as "(A b (C d))".
    for (int i = 0; i < t.getChildCount(); i++)
      sb.append(' ').append(tree(t.getChild(i)));
    return sb.append(')').toString();
  }

  /**
   * The update facility profile is needed here only because of the insert node expression at the
   * end of the return clause.
   */
  @Test
  public void parsesQueryWithPrologPathsConstructorsAndUpdate() throws XQueryException {
    XQueryAST ast = parse(
        "declare namespace p = \"urn:p\";\n"
            + "declare function local:f($a as xs:integer) as xs:integer* { $a + 1 };\n"
            + "for $b at $i in doc(\"b.xml\")//book[@year > 2000]\n"
            + "let $t := $b/title\n"
            + "order by $t descending\n"
            + "return (<e n=\"{$i}\">{$t}x</e>, element p:c { text { local:f($i) } },\n"
            + "        insert node <new/> as last into $b)",
        LanguageProfile.UPDATE_FACILITY);
    // In the expected tree, a step with no axis gets child and an @ step gets attribute. The
    // literal text x after {$t} stays as a leaf of DIR_ELEM_CONTENT. The empty element new still
    // has DIR_ATTRIBUTE_LIST and DIR_ELEM_CONTENT, as bare leaves.
    assertEquals("(MAIN_MODULE (PROLOG (NAMESPACE_DECL p urn:p) (FUNCTION_DECL local:f"
        + " (PARAM_LIST (PARAM a (TYPE_DECLARATION (SEQUENCE_TYPE (ITEM_TYPE xs:integer)))))"
        + " (TYPE_DECLARATION (SEQUENCE_TYPE (ITEM_TYPE xs:integer) *))"
        + " (ENCLOSED_EXPR (ADDITIVE_EXPR + (VAR_REF a) 1))))"
        + " (QUERY_BODY (FLWOR_EXPR"
        + " (FOR_CLAUSE (FOR_CLAUSE_EXPR b (POSITIONAL_VAR i) (RELATIVE_PATH_EXPR"
        + " (FUNCTION_CALL doc b.xml) // (AXIS_STEP child (NAME_TEST book) (PREDICATE_LIST"
        + " (PREDICATE (COMPARISON_EXPR > (AXIS_STEP attribute (NAME_TEST year)) 2000)))))))"
        + " (LET_CLAUSE (LET_CLAUSE_ASSIGNMENT t (RELATIVE_PATH_EXPR (VAR_REF b) /"
        + " (AXIS_STEP child (NAME_TEST title)))))"
        + " (ORDER_BY_CLAUSE (ORDER_SPEC_LIST (ORDER_SPEC (VAR_REF t) (ORDER_MODIFIER descending))))"
        + " (RETURN_CLAUSE (PARENTHESIZED_EXPR (EXPR_LIST"
        + " (DIR_ELEM_CONSTRUCTOR e (DIR_ATTRIBUTE_LIST (DIR_ATTRIBUTE n (DIR_ATTR_VALUE"
        + " (ENCLOSED_EXPR (VAR_REF i))))) (DIR_ELEM_CONTENT (ENCLOSED_EXPR (VAR_REF t)) x))"
        + " (COMP_ELEM_CONSTRUCTOR p:c (COMP_ELEM_BODY (COMP_TEXT_CONSTRUCTOR"
        + " (FUNCTION_CALL local:f (VAR_REF i)))))"
        + " (INSERT_EXPR last (DIR_ELEM_CONSTRUCTOR new DIR_ATTRIBUTE_LIST DIR_ELEM_CONTENT)"
        + " (VAR_REF b))))))))",
        tree(ast));
  }

  @Test
  public void syntaxErrorGivesXPST0003AtLineAndColumn() {
    try {
      parse("for $x in (1, 2)\nreturn $x ]", LanguageProfile.XQUERY);
      // Reached only if the query parses, which must not happen.
      fail();
    } catch (XQueryException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
      assertEquals(2, e.getSourceLocation().line());
      assertEquals(11, e.getSourceLocation().column());
    }
  }

  /** keywords are told from names by what follows them, and multi-word keywords chain states */
  @Test
  public void keywordsDependOnContext() throws XQueryException {
    // kind tests keep their keyword as text: "element", "document-node"
    assertEquals("(MAIN_MODULE PROLOG (QUERY_BODY (EXPR_LIST"
        + " (RELATIVE_PATH_EXPR (AXIS_STEP child (NAME_TEST for)) / (AXIS_STEP child (NAME_TEST return)))"
        + " (RELATIVE_PATH_EXPR (VAR_REF x) / (AXIS_STEP child element))"
        + " (INSTANCE_OF_EXPR (VAR_REF if) (SEQUENCE_TYPE (document-node (element a)) ?)))))",
        tree(parse("for/return, $x/element(), $if instance of document-node(element(a))?",
            LanguageProfile.XQUERY)));
    // Each multi-word prolog declaration becomes a single node, with its chosen keywords as
    // leaves.
    assertEquals("(MAIN_MODULE (PROLOG (DEFAULT_NAMESPACE_DECL function urn:f)"
        + " (DEFAULT_EMPTY_ORDERING greatest) (COPYNS_DECL no-preserve inherit)"
        + " (VAR_DECL v external)) (QUERY_BODY 1))",
        tree(parse("declare default function namespace \"urn:f\";"
            + " declare default order empty greatest; declare copy-namespaces no-preserve, inherit;"
            + " declare variable $v external; 1", LanguageProfile.XQUERY)));
    // after the single type of a cast '+' is an operator, after a sequence type an occurrence;
    // a step with an attribute test and no axis takes the attribute axis
    assertEquals("(MAIN_MODULE PROLOG (QUERY_BODY (EXPR_LIST (ADDITIVE_EXPR +"
        + " (CAST_EXPR (VAR_REF a) (SINGLE_TYPE xs:integer)) 1)"
        + " (INSTANCE_OF_EXPR (VAR_REF b) (SEQUENCE_TYPE (ITEM_TYPE xs:integer) +))"
        + " (RELATIVE_PATH_EXPR (VAR_REF c) / (AXIS_STEP attribute (attribute d))))))",
        tree(parse("$a cast as xs:integer + 1, $b instance of xs:integer+, $c/attribute(d)",
            LanguageProfile.XQUERY)));
  }

  @Test
  public void updateNeedsUpdateProfileAndEndTagMustMatch() {
    // Both queries must be rejected: the delete is refused because the profile is plain XQUERY,
    // and the direct constructor because its end tag b does not match the start tag a.
    String[] bad = {"delete node $x", "<a>{1}</b>"};
    for (String q : bad)
      try {
        parse(q, LanguageProfile.XQUERY);
        // The query text becomes the failure message, so a query that parsed is named in the
        // report.
        fail(q);
      } catch (XQueryException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
      }
  }

  /** a comment stands where whitespace may in the version declaration */
  @Test
  public void commentInVersionDeclaration() throws XQueryException {
    // The comment between the version and the encoding leaves nothing in the tree; VERSION_DECL
    // holds only the version, the keyword encoding and the encoding name.
    assertEquals("(MAIN_MODULE (VERSION_DECL 1.0 encoding UTF-8) PROLOG (QUERY_BODY 1))",
        tree(parse("xquery version \"1.0\" (: c :) encoding \"UTF-8\"; 1", LanguageProfile.XQUERY)));
  }
}
