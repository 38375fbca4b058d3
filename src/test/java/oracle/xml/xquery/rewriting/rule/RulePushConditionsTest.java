package oracle.xml.xquery.rewriting.rule;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.Param;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.rewriting.framework.SingletonRuleIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

/**
 * A where clause is pushed in front of the for clauses it does not depend on, through the rule
 * framework (SingletonRuleIterator runs the rule until nothing changes).
 */
public class RulePushConditionsTest {

    private final Context m_ctx = new Context(Context.staticContext);

    /**
     * The deterministic flag goes to function(...); the second test sets it to false for a
     * condition the rule must leave where it is.
     */
    private Operator binary(String name, boolean deterministic) {
        BaseOperator.Builder b = new BaseOperator.Builder();
        b.name(Namespace.LOCAL, name)
         .params(new Param("a", XQueryType.ITEM_STAR), new Param("b", XQueryType.ITEM_STAR))
         .returnType(XQueryType.ITEM_STAR)
         .implementedBy("oracle.xml.xquery.runtime.sequences.Doc");
        b.function(deterministic);
        return b.build();
    }

    private Expression constant(long n) {
        return new ConstantExpression(m_ctx, BasicTokenFactory.INSTANCE.createInteger(n));
    }

    private ForLetVariable forVar(String name) {
        // Every for variable is bound to the constant 1; the tests look only at the kinds and
        // order of the clauses.
        return new ForLetVariable(m_ctx, BasicTokenFactory.INSTANCE.createQName(name), constant(1), '\0');
    }

    /** for $a, for $b, where cond return $b; runs the rule, returns the clauses */
    private List<GeneralFLWGDORExpression.Clause> push(RulePushConditions rule, Operator op, boolean onA)
    throws XQueryException {
        // Clauses start as for $a, for $b, where; the where compares $a or $b with 3, as onA says.
        ForLetVariable a = forVar("a");
        ForLetVariable b = forVar("b");
        GeneralFLWGDORExpression.WhereClause where = new GeneralFLWGDORExpression.WhereClause(
            new FirstOrderExpression(m_ctx, op, (onA ? a : b).createRef(m_ctx), constant(3)));
        List<GeneralFLWGDORExpression.Clause> clauses = new ArrayList<GeneralFLWGDORExpression.Clause>();
        clauses.add(new GeneralFLWGDORExpression.ForClause(a));
        clauses.add(new GeneralFLWGDORExpression.ForClause(b));
        clauses.add(where);
        GeneralFLWGDORExpression flwgdor = new GeneralFLWGDORExpression(m_ctx, clauses, b.createRef(m_ctx));

        OptimizerData data = new OptimizerData(flwgdor, new OptimizerOptions(), null);
        new SingletonRuleIterator(rule).process(data);
        return ((GeneralFLWGDORExpression) data.getExpression()).getClauses();
    }

    @Test
    public void whereMovesRightAfterTheClauseBindingItsInput() throws XQueryException {
        // The condition reads only $a, so it moves ahead of for $b, giving for, where, for.
        List<GeneralFLWGDORExpression.Clause> clauses = push(new RulePushConditions(), binary("eq", true), true);
        assertEquals(GeneralFLWGDORExpression.Clause.FOR_CLAUSE, clauses.get(0).getKind());
        assertEquals(GeneralFLWGDORExpression.Clause.WHERE_CLAUSE, clauses.get(1).getKind());
        assertEquals(GeneralFLWGDORExpression.Clause.FOR_CLAUSE, clauses.get(2).getKind());
    }

    @Test
    public void whereStaysWhenBoundByThePrecedingClauseOrNotDeterministic() throws XQueryException {
        // The condition reads $b, which the clause just before it binds, so it stays at index 2.
        List<GeneralFLWGDORExpression.Clause> clauses = push(new RulePushConditions(), binary("eq", true), false);
        assertEquals(GeneralFLWGDORExpression.Clause.WHERE_CLAUSE, clauses.get(2).getKind());

        // With a non-deterministic operator the where stays last even though it reads only $a.
        clauses = push(new RulePushNonQuantifiedConditions(), binary("random-eq", false), true);
        assertEquals(GeneralFLWGDORExpression.Clause.WHERE_CLAUSE, clauses.get(2).getKind());
    }
}
