/*
 * Checks static typing on hand-built expression trees: the cardinality of filters and FLWR
 * expressions, free versus bound variables, the chain of wrappers built to coerce a value to a
 * declared type, and structural equality of expressions. All expressions in a test share one
 * static context. The helpers build integer constants, references to newly declared external
 * variables of a given type, and filter expressions wired through the compiler's reserved variable
 * names.
 */
package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.compiler.tools.ExpressionComparator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

public class ExpressionTypingTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh context.
     */
    private final Context ctx = new Context(Context.staticContext);

    private Expression constant(long i) {
        return new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createInteger(i));
    }

    private Expression ref(String name, XQueryType type) {
        // Each call declares a new external variable, so two calls of ref("s", ...) produce
        // references to different variables.
        return new ExternalVariable(ctx, BasicTokenFactory.INSTANCE.createQName(name), type).createRef(ctx);
    }

    /**
     * The input is bound once to a let sequence variable and iterated by a for context-item
     * variable, with a last variable and a position counter, all under the reserved names that
     * predicates refer to.
     */
    private FilterExpression filter(Expression input, Expression predicate) {
        ForLetVariable seq = new ForLetVariable(ctx, CompilerConstants.SEQ_VAR, input, Variable.LET);
        ForLetVariable dot = new ForLetVariable(ctx, CompilerConstants.DOT_VAR, seq.createRef(ctx), Variable.FOR);
        // last is bound to the constant 0; the tests only read the result type and never evaluate
        // the filter.
        ForLetVariable last = new ForLetVariable(ctx, CompilerConstants.LAST_VAR, constant(0), Variable.LET);
        CountVariable pos = new CountVariable(ctx, CompilerConstants.POSITION_VAR);
        return new FilterExpression(ctx, seq, dot, last, pos, predicate);
    }

    /** A numeric predicate selects at most one item; a boolean one keeps the cardinality of a sequence. */
    @Test
    public void predicateCardinality() {
        XQueryType ints = XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_STAR);
        // The numeric predicate 2 selects by position, so an xs:integer* input gives at most one
        // xs:integer, that is xs:integer?.
        XQueryType byPosition = filter(ref("s", ints), constant(2)).returnType(false);
        assertEquals(XQueryType.QUANT_QUES, byPosition.quantifier());
        assertTrue(byPosition.primeType().equals(XQueryType.INTEGER));

        Expression truth = new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createBoolean(true));
        // A boolean predicate keeps * for a sequence, but turns a single constant into ?, since
        // the predicate may be false and drop the item.
        assertEquals(XQueryType.QUANT_STAR, filter(ref("s", ints), truth).returnType(false).quantifier());
        assertEquals(XQueryType.QUANT_QUES, filter(constant(7), truth).returnType(false).quantifier());
    }

    /** FLWR: fors multiply the cardinality, lets do not, a where makes the result optional. */
    @Test
    public void flwrCardinality() {
        // x iterates the single item 1 and y is a let over a one-or-more sequence; the result is
        // exactly one, so the let's + does not multiply the cardinality.
        ForLetVariable x = new ForLetVariable(ctx, constant(1), Variable.FOR);
        ForLetVariable y = new ForLetVariable(ctx,
            ref("p", XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_PLUS)), Variable.LET);
        List<ForLetVariable> vars = new ArrayList<ForLetVariable>(Arrays.asList(x, y));
        FLWRExpression flwr = new FLWRExpression(ctx, vars, null, x.createRef(ctx));
        assertEquals(XQueryType.QUANT_ONE, flwr.returnType(false).quantifier());

        Expression truth = new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createBoolean(true));
        // A where clause may reject the one tuple, so the exactly-one result becomes optional.
        flwr.setWhere(truth);
        assertEquals(XQueryType.QUANT_QUES, flwr.returnType(false).quantifier());
    }

    /** The variables a second-order expression binds are not free in it, the others are. */
    @Test
    public void boundVariablesAreNotFree() {
        Expression outer = ref("o", XQueryType.of(XQueryType.INTEGER, XQueryType.QUANT_STAR));
        Variable outerVar = ((VariableRef) outer).getVariable();
        // item iterates over the outer reference, and the map body concatenates item with a second
        // reference to the outer variable.
        ForLetVariable item = new ForLetVariable(ctx, outer, Variable.FOR);
        List<Expression> args = new ArrayList<Expression>(Arrays.asList(item.createRef(ctx), outerVar.createRef(ctx)));
        MapExpression map = new MapExpression(ctx, item, null,
            new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE, args));

        // The outer variable is used but not bound by the map, so it is free; item is bound by the
        // map and is listed only among all variables.
        Set<Variable> free = map.getFreeVariables();
        assertTrue(free.contains(outerVar));
        assertFalse(free.contains(item));
        assertTrue(map.getAllVariables().contains(item));
    }

    /** Coercion to a declared atomic type: atomize, convert untyped values, promote, match. */
    @Test
    public void declaredTypeCoercion() {
        Expression body = ref("b", XQueryType.ITEM_STAR);
        // With a null declared type no coercion is added, and the body object itself is returned.
        assertSame(body, XQueryNormalizer.normalizeToDeclaredTypeImpl(body, null, false));

        // For xs:double the wrappers nest, from the outside in: type match, promotion, conversion
        // of untyped values, and DATA (atomization) around the original body.
        Expression e = XQueryNormalizer.normalizeToDeclaredTypeImpl(body, XQueryType.DOUBLE, false);
        assertEquals(Expression.TYPEMATCH, e.getExpressionKind());
        e = e.getChildren().get(0);
        assertEquals(Expression.PROMOTE, e.getExpressionKind());
        e = e.getChildren().get(0);
        assertEquals(Expression.CONVERTSIMPLEOPERAND, e.getExpressionKind());
        e = e.getChildren().get(0);
        assertSame(CompilerConstants.DATA, ((FirstOrderExpression) e).getOperator());
        assertSame(body, e.getChildren().get(0));

        // For node()? nothing is atomized or converted, so a single type match wraps the body
        // directly.
        Expression node = XQueryNormalizer.normalizeToDeclaredTypeImpl(body, XQueryType.NODE_QUES, false);
        assertEquals(Expression.TYPEMATCH, node.getExpressionKind());
        assertSame(body, node.getChildren().get(0));
    }

    @Test
    public void structuralEquality() {
        // Constants compare by value: 1 equals 1 but not 2.
        assertTrue(ExpressionComparator.equal(constant(1), constant(1)));
        assertFalse(ExpressionComparator.equal(constant(1), constant(2)));
        // Two separately built casts with the same operand and target type are equal; a different
        // target type makes them unequal.
        Expression cast1 = new CastExpression(ctx, constant(1), XQueryType.STRING);
        Expression cast2 = new CastExpression(ctx, constant(1), XQueryType.STRING);
        assertTrue(ExpressionComparator.equal(cast1, cast2));
        assertFalse(ExpressionComparator.equal(cast1, new CastExpression(ctx, constant(1), XQueryType.DOUBLE)));
        // expressions binding variables are only equal to themselves
        ForLetVariable v = new ForLetVariable(ctx, constant(1), Variable.FOR);
        MapExpression map = new MapExpression(ctx, v, null, v.createRef(ctx));
        // Even a copy of the map is unequal, so comparing against the copy shows the rule holds
        // for an exact duplicate.
        assertFalse(ExpressionComparator.equal(map, map.copy()));
    }
}
