package oracle.xml.xquery.rewriting.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FLWRExpression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.compiler.InstanceOfExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.compiler.PartitionVariable;
import oracle.xml.xquery.compiler.ReturnType;
import oracle.xml.xquery.compiler.TypeswitchExpression;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorAnnotation;
import oracle.xml.xquery.operators.Param;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.rewriting.framework.Rule;
import oracle.xml.xquery.rewriting.framework.SingletonRuleIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

/**
 * Rules of the core pipeline that a plain query needs before code generation, run through the
 * rule framework on hand-built expression trees.
 */
public class RuleNormalizationTest {

    private final Context m_ctx = new Context(Context.staticContext);

    private Expression constant(long n) {
        return new ConstantExpression(m_ctx, BasicTokenFactory.INSTANCE.createInteger(n));
    }

    private ForLetVariable var(String name, Expression seq, char kind) {
        return new ForLetVariable(m_ctx, BasicTokenFactory.INSTANCE.createQName(name), seq, kind);
    }

    /** A call of local:fN($a1, ..., $aN). */
    private Expression call(Expression... args) {
        Param[] params = new Param[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = new Param("a" + i, XQueryType.ITEM_STAR);
        }
        BaseOperator.Builder b = new BaseOperator.Builder();
        b.name(Namespace.LOCAL, "f" + args.length)
         .params(params)
         .returnType(XQueryType.ITEM_STAR)
         .implementedBy("oracle.xml.xquery.runtime.sequences.Doc");
        Operator op = b.build();
        return new FirstOrderExpression(m_ctx, op, args);
    }

    /** A call of local:name() returning nodes of the physical source name. */
    private Expression source(String name) {
        BaseOperator.Builder b = new BaseOperator.Builder();
        b.name(Namespace.LOCAL, name).returnType(XQueryType.NODE_STAR).implementedBy("oracle.xml.xquery.runtime.sequences.Doc");
        Operator op = b.build();
        op.setAnnotation(new OperatorAnnotation(OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE,
            OperatorAnnotation.ModelingKind.READ, true, name));
        return new FirstOrderExpression(m_ctx, op);
    }

    private static GeneralFLWGDORExpression flwgdor(Context ctx, Expression ret, GeneralFLWGDORExpression.Clause... cs) {
        List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
        for (GeneralFLWGDORExpression.Clause c : cs) {
            clauses.add(c);
        }
        return new GeneralFLWGDORExpression(ctx, clauses, ret);
    }

    private static Expression run(Rule rule, Expression expr) throws XQueryException {
        OptimizerData data = new OptimizerData(expr, new OptimizerOptions(), ReturnType.NOT_STRUCTURAL);
        new SingletonRuleIterator(rule).process(data);
        return data.getExpression();
    }

    @Test
    public void trivialFLWGDORsAreRemovedOthersKept() throws XQueryException {
        Expression five = constant(5);
        ForLetVariable x = var("x", five, '\u0001');
        assertSame(five, run(new RuleNormalizeFLWGDOR(),
                             flwgdor(m_ctx, x.createRef(m_ctx), new GeneralFLWGDORExpression.LetClause(x))));

        Expression seven = constant(7);
        assertSame(seven, run(new RuleNormalizeFLWGDOR(), flwgdor(m_ctx, seven)));

        // for $y in 5 where f1($y) return $y: the where clause keeps it
        ForLetVariable y = var("y", constant(5), '\0');
        GeneralFLWGDORExpression kept = flwgdor(m_ctx, y.createRef(m_ctx),
            new GeneralFLWGDORExpression.ForClause(y),
            new GeneralFLWGDORExpression.WhereClause(call(y.createRef(m_ctx))));
        assertSame(kept, run(new RuleNormalizeFLWGDOR(), kept));
        assertEquals(2, kept.getClauses().size());

        // where f1(1) return 7 (its lets were inlined): no tuple stream left, an if instead
        Expression cond = call(constant(1));
        IfThenElseExpression ite = (IfThenElseExpression) run(new RuleNormalizeFLWGDOR(),
            flwgdor(m_ctx, seven, new GeneralFLWGDORExpression.WhereClause(cond)));
        assertSame(seven, ite.getThen());
        assertTrue(CompilerTools.isEmptyExpr(ite.getElse()));
    }

    @Test
    public void constantCallsAreEvaluatedUnlessTheirConstantsHaveTheWrongType() throws XQueryException {
        Expression sum = run(new RuleEvaluateConstantExpressions(),
            new FirstOrderExpression(m_ctx, CompilerConstants.INTEGER_ADD, constant(1), constant(2)));
        assertEquals(3L, ((IntegerToken) ((ConstantExpression) sum).getValue()).longValue());

        // integer-add("x", 1) can only sit in a branch never taken (a typeswitch case): left alone
        Expression dead = new FirstOrderExpression(m_ctx, CompilerConstants.INTEGER_ADD,
            new ConstantExpression(m_ctx, BasicTokenFactory.INSTANCE.createString("x")), constant(1));
        assertSame(dead, run(new RuleEvaluateConstantExpressions(), dead));
    }

    @Test
    public void typeswitchBecomesLetAndIfThenElse() throws XQueryException {
        ForLetVariable v = var("v", constant(5), '\u0001');
        List<TypeswitchExpression.TypeswitchClause> cases = new ArrayList<TypeswitchExpression.TypeswitchClause>();
        cases.add(new TypeswitchExpression.TypeswitchClause(XQueryType.STRING, constant(1)));
        cases.add(new TypeswitchExpression.TypeswitchClause(XQueryType.ITEM_STAR, v.createRef(m_ctx)));
        Expression result = run(new RuleReplaceTypeswitchWithIfThenElse(), new TypeswitchExpression(m_ctx, v, cases));

        GeneralFLWGDORExpression let = (GeneralFLWGDORExpression) result;
        assertEquals(1, let.getClauses().size());
        ForLetVariable bound = ((GeneralFLWGDORExpression.LetClause) let.getClauses().get(0)).getLetVariable();
        IfThenElseExpression ite = (IfThenElseExpression) let.getReturn();
        InstanceOfExpression test = (InstanceOfExpression) ite.getIf();
        assertSame(XQueryType.STRING, test.getInstanceOfType());
        assertSame(bound, ((VariableRef) test.getChildren().get(0)).getVariable());
        assertTrue(ite.getThen() instanceof ConstantExpression);
        // the default clause reads the typeswitch variable, now the let variable
        assertSame(bound, ((VariableRef) ite.getElse()).getVariable());
    }

    @Test
    public void letsAreInlinedOnlyWhereNothingIsComputedTwice() throws XQueryException {
        // let $c := 3 let $e := f1(1) return f4($c, $c, $e, $e)
        ForLetVariable c = var("c", constant(3), '\u0001');
        ForLetVariable e = var("e", call(constant(1)), '\u0001');
        Expression ret = call(c.createRef(m_ctx), c.createRef(m_ctx), e.createRef(m_ctx), e.createRef(m_ctx));
        GeneralFLWGDORExpression f = flwgdor(m_ctx, ret,
            new GeneralFLWGDORExpression.LetClause(c), new GeneralFLWGDORExpression.LetClause(e));

        run(new RuleConservativelyInlineLetClauses(), f);
        assertEquals(1, f.getClauses().size());
        assertSame(e, ((GeneralFLWGDORExpression.LetClause) f.getClauses().get(0)).getLetVariable());
        List<Expression> args = ((FirstOrderExpression) f.getReturn()).getArguments();
        assertTrue(args.get(0) instanceof ConstantExpression);
        assertTrue(args.get(1) instanceof ConstantExpression);
        assertSame(e, ((VariableRef) args.get(3)).getVariable());
    }

    @Test
    public void partitionElementIsRebuiltWhereALetReadsIt() throws XQueryException {
        // for $b in 5 group by () partition $p: <e>{$b}</e> for $t in $p let $v := field($t, 0) return $v
        ForLetVariable b = var("b", constant(5), '\0');
        List<Expression> content = new ArrayList<Expression>();
        content.add(new ConstantExpression(m_ctx, BasicTokenFactory.INSTANCE.createQName("e")));
        content.add(b.createRef(m_ctx));
        List<Expression> inputs = new ArrayList<Expression>();
        inputs.add(new NodeConstructor(m_ctx, NodeConstructor.ELEMENT, content));
        PartitionVariable p = new PartitionVariable(m_ctx, inputs);
        ForLetVariable t = var("t", p.createRef(m_ctx), '\0');
        ForLetVariable v = var("v", CompilerTools.buildGetFieldValueExpression(m_ctx, 0, t.createRef(m_ctx)), '\u0001');
        run(new RulePushElementConstructionFromGroupbyPartitions(), flwgdor(m_ctx, v.createRef(m_ctx),
            new GeneralFLWGDORExpression.ForClause(b),
            new GeneralFLWGDORExpression.GroupbyClause(new ArrayList<ForLetVariable>(), new ArrayList<ForLetVariable>(), p, false),
            new GeneralFLWGDORExpression.ForClause(t), new GeneralFLWGDORExpression.LetClause(v)));
        assertSame(b, ((VariableRef) p.getInputExpressions().get(0)).getVariable());
        assertTrue(v.getSequence() instanceof NodeConstructor);
    }

    @Test
    public void twoOrderbyClausesBecomeNestedSorts() throws XQueryException {
        // for $x in 5 order by $x order by $x return $x: the second sort reads $x as a tuple field
        ForLetVariable x = var("x", constant(5), '\0');
        GeneralFLWGDORExpression.Clause[] orders = new GeneralFLWGDORExpression.Clause[2];
        for (int i = 0; i < 2; i++) {
            orders[i] = new GeneralFLWGDORExpression.OrderbyClause(
                Collections.<Expression>singletonList(x.createRef(m_ctx)), Collections.singletonList(Boolean.TRUE),
                Collections.singletonList(EmptyOrder.LEAST), Collections.singletonList(null),
                Collections.singletonList(Boolean.FALSE), true);
        }
        assertTrue(run(new RuleReplaceGeneralFLWGDORWithFLWR(), flwgdor(m_ctx, x.createRef(m_ctx),
            new GeneralFLWGDORExpression.ForClause(x), orders[0], orders[1])) instanceof FLWRExpression);
    }

    @Test
    public void internalSubsequenceEndIsBuiltFromCopiesOfStartAndLength() throws XQueryException {
        // subsequence(f0(), 2, 3) -> subsequence-internal(f0(), start, length, start + length)
        List<Expression> args = ((FirstOrderExpression) run(new RuleMakeSubsequencesInternal(),
            new FirstOrderExpression(m_ctx, CompilerConstants.SUBSEQUENCE2, call(), constant(2), constant(3))))
            .getArguments();
        List<Expression> sum = ((FirstOrderExpression) args.get(3)).getArguments();
        assertNotSame(args.get(1), sum.get(0));
        assertNotSame(args.get(2), sum.get(1));
    }

    @Test
    public void sourceOrderSwapsTheInputsOfInnerJoinsOnly() throws XQueryException {
        // for $a in a() join(for $b in b() on f2($a, $b)) return $b, with source b ranked before a
        String old = System.setProperty("query.rewriting.SOURCE_ORDER", "b,a");
        try {
            for (byte kind : new byte[] { GeneralFLWGDORExpression.JoinClause.INNER_JOIN,
                                          GeneralFLWGDORExpression.JoinClause.LEFT_OUTER_JOIN }) {
                ForLetVariable a = var("a", source("a"), '\0');
                ForLetVariable b = var("b", source("b"), '\0');
                List<GeneralFLWGDORExpression.Clause> right = new ArrayList<GeneralFLWGDORExpression.Clause>();
                right.add(new GeneralFLWGDORExpression.ForClause(b));
                GeneralFLWGDORExpression f = flwgdor(m_ctx, b.createRef(m_ctx), new GeneralFLWGDORExpression.ForClause(a),
                    new GeneralFLWGDORExpression.JoinClause(right, call(a.createRef(m_ctx), b.createRef(m_ctx)), kind));
                run(new RuleSwapJoinInputsBasedOnSystemProperty(), f);
                // the outer join keeps every $a, so $a stays its left input
                ForLetVariable first = ((GeneralFLWGDORExpression.ForClause) f.getClauses().get(0)).getForVariable();
                assertSame(kind == GeneralFLWGDORExpression.JoinClause.INNER_JOIN ? b : a, first);
            }
        } finally {
            if (old == null) {
                System.clearProperty("query.rewriting.SOURCE_ORDER");
            } else {
                System.setProperty("query.rewriting.SOURCE_ORDER", old);
            }
        }
    }
}
