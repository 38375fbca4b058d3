package oracle.xml.xquery.compiler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.Fixtures;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.ConvertSimpleOperandExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FilterExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.update.compiler.Return;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

public class XQueryCompilerTest {

  private static XQueryCompilerBase.Result compile(String query) throws XQueryException {
    // A new context for each call keeps one query's declarations out of the next query.
    Context ctx = new Context();
    ctx.setLanguageProfile(LanguageProfile.XQUERY);
    XQueryParser parser = new XQueryParser(new StringReader(query), ctx);
    parser.setPragmaListener(DefaultPragmaListener.INSTANCE);
    XQueryParserBase.Result parsed = parser.parseQuery();
    return new XQueryCompiler(parsed).compileMainModule();
  }

  /** the operator of a resolved call, or null */
  private static Operator operatorOf(Expression e) {
    // Returns null for other expression kinds, so an assertSame against an operator fails cleanly
    // instead of throwing a cast error.
    return e instanceof FirstOrderExpression ? ((FirstOrderExpression) e).getOperator() : null;
  }

  @Test
  public void compilesFlworPathsConstructorsFunctionAndGlobalVariable() throws XQueryException {
    XQueryCompilerBase.Result r = compile(
        "declare variable $n := 2;\n"
            + "declare function local:twice($x) { $x * $n };\n"
            + "for $b in //book[@year > 2000]\n"
            + "let $t := $b/title\n"
            + "order by $t\n"
            + "return <e a=\"{local:twice(1)}\">{$t}</e>");
    assertEquals(0, r.getErrorCount());

    assertEquals(1, r.getGlobalVariables().size());
    ForLetVariable n = r.getGlobalVariables().get(0);
    assertEquals("n", n.getName().getName());
    assertTrue(n.isGlobal());

    assertEquals(1, r.getFunctions().size());
    UserDefinedFunction twice = (UserDefinedFunction) r.getFunctions().get(0);
    assertEquals("twice", twice.getName().getName());
    assertEquals(1, twice.getArity());
    // the body multiplies the parameter by the global variable
    Expression body = twice.getParsedBody();
    assertSame(BaseContextOperators.GENERIC_MULTIPLY, operatorOf(body));
    // $n is not bound inside the body, so it appears among the body's free variables.
    assertTrue(body.getFreeVariables().contains(n));

    // for, let, order by, return
    GeneralFLWGDORExpression flwor = (GeneralFLWGDORExpression) r.getExpression();
    List<GeneralFLWGDORExpression.Clause> clauses = flwor.getClauses();
    // Three clauses, not four: the return is held separately and read with getReturn.
    assertEquals(3, clauses.size());
    assertEquals(GeneralFLWGDORExpression.Clause.FOR_CLAUSE, clauses.get(0).getKind());
    assertEquals(GeneralFLWGDORExpression.Clause.LET_CLAUSE, clauses.get(1).getKind());
    assertEquals(GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE, clauses.get(2).getKind());

    // //book[...] is a path in document order whose last step is filtered by the predicate
    Expression books = ((GeneralFLWGDORExpression.ForClause) clauses.get(0)).getForVariable().getSequence();
    assertSame(BaseContextOperators.DISTINCT_UNSORTED, operatorOf(books));
    // The outer DISTINCT_UNSORTED call's first argument holds, as its own first argument, the step
    // expression whose return is the filter.
    Expression steps = ((FirstOrderExpression) ((FirstOrderExpression) books).getArguments().get(0)).getArguments().get(0);
    FilterExpression predicate = (FilterExpression) ((GeneralFLWGDORExpression) steps).getReturn();
    // by the function conversion rules the attribute is atomized before it is compared
    Expression year = ((FirstOrderExpression) predicate.getFilter()).getArguments().get(0);
    // The comparison's first operand is a type match over DATA, the atomization of @year.
    assertTrue(year instanceof TypeMatchExpression);
    assertSame(BaseContextOperators.DATA, operatorOf(year.getChildren().get(0)));

    // $b/title is a step from $b
    Expression title = ((GeneralFLWGDORExpression.LetClause) clauses.get(1)).getLetVariable().getSequence();
    // The relative path $b/title is also wrapped in DISTINCT_UNSORTED at its top.
    assertSame(BaseContextOperators.DISTINCT_UNSORTED, operatorOf(title));

    // the element constructor: name, the attribute, the content
    NodeConstructor e = (NodeConstructor) flwor.getReturn();
    assertEquals(NodeConstructor.ELEMENT, e.getNodekind());
    List<Expression> content = e.getContent();
    assertEquals(3, content.size());
    assertEquals(NodeConstructor.ATTRIBUTE, ((NodeConstructor) content.get(1)).getNodekind());
    assertTrue(content.get(2) instanceof VariableRef);
  }

  @Test
  public void cyclicGlobalVariableRaisesXQST0054() throws XQueryException, XQException {
    XQueryCompilerBase.Result r = compile(
        "declare variable $a := local:f();\n"
            + "declare function local:f() { $a + 1 };\n"
            + "declare function local:g($i) { if ($i = 0) then 0 else local:g($i - 1) };\n"
            + "local:g($a)");
    // Compilation records no error for the $a and f cycle; the cycle is found below by the
    // dependency checker.
    assertEquals(0, r.getErrorCount());

    DeclarationDependencyChecker checker = DeclarationDependencyChecker.createGlobalVariableDependencyChecker();
    // Only functions are registered before the first check, so it sees f calling $a and g calling
    // itself, with no variable to close a loop.
    for (Operator f : r.getFunctions())
      checker.addFunction(f, ((UserDefinedFunction) f).getParsedBody());
    // recursion alone is not a cycle
    checker.checkCycle();

    // Adding $a closes the loop $a, f, $a, so the second check throws an exception whose message
    // contains XQST0054.
    for (ForLetVariable v : r.getGlobalVariables())
      checker.addGlobalVariable(v, v.getSequence());
    try {
      checker.checkCycle();
      fail();
    } catch (XQueryException x) {
      assertTrue(x.getMessage(), x.getMessage().contains("XQST0054"));
    }
    // the cycle through $v passes g, which an earlier function-only cycle (f, g) reached first
    Fixtures.assertError("XQST0054", "declare variable $w := local:f(); declare variable $v := local:g();"
        + " declare function local:f() { (local:g(), local:h()) }; declare function local:g() { local:f() };"
        + " declare function local:h() { $v }; 1");
  }

  /** namespace declarations scope over the element, boundary white space goes, mixed attribute values are joined */
  @Test
  public void directConstructorContent() throws XQueryException {
    NodeConstructor a = (NodeConstructor) compile(
        "<a xmlns:p=\"urn:p\" p:b=\"x{1}\">  <p:c/>  {2} t </a>").getExpression();
    List<Expression> content = a.getContent();
    // Index 0 is not checked here; 1 is the attribute p:b, 2 the element p:c, 3 the enclosed 2 and
    // 4 the text " t ", and the whitespace around p:c is dropped.
    assertEquals(5, content.size());
    NodeConstructor b = (NodeConstructor) content.get(1);
    assertEquals("urn:p", ((QNameToken) ((ConstantExpression) b.getContent().get(0)).getValue()).getURI());
    // The attribute value x{1} becomes a concat call over its literal and enclosed parts.
    assertEquals("concat", ((FirstOrderExpression) b.getContent().get(1)).getOperatorName().getName());
    NodeConstructor c = (NodeConstructor) content.get(2);
    assertEquals("urn:p", ((QNameToken) ((ConstantExpression) c.getContent().get(0)).getValue()).getURI());
    assertTrue(content.get(3) instanceof ConstantExpression);
    assertEquals(NodeConstructor.TEXT, ((NodeConstructor) content.get(4)).getNodekind());
  }

  /** a scripting program: the routine allocates the external variables, runs the statements, returns */
  @Test
  public void scriptingProgramBecomesRoutine() throws XQueryException {
    // Scripting needs its own profile and its own parse and compile entry points, so the compile
    // helper above is not used here.
    Context ctx = new Context();
    ctx.setLanguageProfile(LanguageProfile.SCRIPTING_EXTENSION);
    XQueryParser parser = new XQueryParser(new StringReader("declare variable $x external; $x + 1;"), ctx);
    parser.setPragmaListener(DefaultPragmaListener.INSTANCE);
    XQueryCompilerBase.Result r = new XQueryCompiler(parser.parseXQSE()).compileXQSE();
    UVMIterator it = r.getUVMRoutine().createIterator();
    // The cast requires the routine's first instruction to be the allocation of the external
    // variables.
    PAlloc alloc = (PAlloc) it.next();
    assertEquals(1, alloc.getVariables().size());
    assertEquals("x", alloc.getVariables().get(0).getName().getName());
    Object last = null;
    // Walks the remaining instructions until next returns null, keeping the last one seen.
    for (Object i = it.next(); i != null; i = it.next())
      last = i;
    assertTrue(last instanceof Return);
  }

  /**
   * Fails the test if the query compiles; otherwise the expected code must appear in the exception
   * message.
   */
  private static void assertStaticError(String query, String code) {
    try {
      compile(query);
      fail(query);
    } catch (XQueryException x) {
      assertTrue(x.getMessage(), x.getMessage().contains(code));
    }
  }

  /** The untyped operand of the top-level call of query, converted at its first argument: the target type. */
  private static XQueryType convertedTo(String query) throws XQueryException {
    // Works only for a query whose top level is a call whose first argument wraps a conversion;
    // otherwise a cast fails. For example, "<a>1</a> + 1" gives xs:double.
    Expression arg = ((FirstOrderExpression) compile(query).getExpression()).getArguments().get(0);
    return ((ConvertSimpleOperandExpression) arg.getChildren().get(0)).getTargetType();
  }

  @Test
  public void argumentsConvertedToParameterTypes() throws XQueryException {
    // subsequence($s, $start as xs:double): atomized, untyped cast to xs:double, promoted, matched
    FirstOrderExpression call = (FirstOrderExpression) compile("subsequence((1, 2), <a>1</a>)").getExpression();
    Expression start = call.getArguments().get(1);
    assertEquals(Expression.TYPEMATCH, start.getExpressionKind());
    Expression promote = start.getChildren().get(0);
    assertEquals(Expression.PROMOTE, promote.getExpressionKind());
    ConvertSimpleOperandExpression convert = (ConvertSimpleOperandExpression) promote.getChildren().get(0);
    assertEquals(XQueryType.DOUBLE, convert.getTargetType());
    // The conversion's child is the DATA call on <a>1</a>, so the value is atomized before it is
    // cast.
    assertSame(BaseContextOperators.DATA, operatorOf(convert.getChild()));
    // xs:anyAtomicType operands: untyped to xs:double for arithmetic and sum, xs:string for eq
    assertEquals(XQueryType.DOUBLE, convertedTo("<a>1</a> + 1"));
    assertEquals(XQueryType.DOUBLE, convertedTo("sum(<a>1</a>)"));
    assertEquals(XQueryType.STRING, convertedTo("<a>1</a> eq '1'"));
  }

  @Test
  public void staticErrors() {
    // The four queries break one rule each: $y is unbound, the function is undeclared, a parameter
    // name is repeated, and the cast names an unknown type.
    assertStaticError("for $x in (1, 2) return $y", "XPST0008");
    assertStaticError("local:undeclared(1)", "XPST0017");
    assertStaticError("declare function local:f($a, $a) { 1 }; 1", "XQST0039");
    assertStaticError("1 cast as xs:nosuchtype", "XPST0051");
  }
}
