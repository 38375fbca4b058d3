/*
 * Checks the operator tables of BaseContextOperators, with allOperators as the one source for
 * every test. allOperators gathers the operators of four built-in library modules, each of which
 * must already be loaded. The first test sorts them into a comparison map and an arithmetic map
 * keyed by operation and parameter types, and checks which operator sits under each of several
 * keys. The second checks that every operator's iterator class resolves and applies an arity rule.
 * The third puts every remaining operator into an OperatorManager and looks up each XQuery 1.0
 * function by name and arity.
 */
package oracle.xml.xquery.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.BuiltInLibraryModule;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;

import org.junit.Test;

public class BaseContextOperatorsTest {

    /**
     * Modules are read in a fixed order. isLoaded is asserted before getOperators, so a module
     * that did not load fails here instead of quietly giving a shorter list.
     */
    private static List<BaseOperator> allOperators() {
        List<BaseOperator> all = new ArrayList<BaseOperator>();
        for (BuiltInLibraryModule m : new BuiltInLibraryModule[] {
                 BaseContextOperators.MODULE_OP, BaseContextOperators.MODULE_FN,
                 BaseContextOperators.MODULE_OP_ORA, BaseContextOperators.MODULE_FN_BEA }) {
            assertTrue(m.isLoaded());
            all.addAll(m.getOperators());
        }
        return all;
    }

    /**
     * Builds the function name in the FN namespace; this is the key getOperator is asked with
     * below.
     */
    private static QNameToken fn(String name) {
        return Namespace.FN.createQName(name);
    }

    /**
     * Each typed comparison and arithmetic operator is entered under its operation and the types
     * of its parameters, with no two under the same key.
     */
    @Test
    public void typedOperatorsFillTheComparisonAndArithmeticMaps() throws XQueryException {
        OperatorMap cmp = new OperatorMap();
        OperatorMap arith = new OperatorMap();
        for (BaseOperator op : allOperators()) {
            if (op.implementsComparisonOperator()) {
                cmp.addFunction(op);
            }
            if (op.implementsArithmeticOperator()) {
                arith.addFunction(op);
            }
        }
        assertSame(BaseContextOperators.INTEGER_ADD, arith.getFunctionsFor(BaseOperator.OperationKind.ADD)
                   .get(new OperatorMap.TypeSpec(XQueryType.INTEGER)));
        assertSame(BaseContextOperators.DATE_PLUS_YMDURATION,
                   arith.getFunctionsFor(BaseOperator.OperationKind.ADD)
                   .get(new OperatorMap.TypeSpec(XQueryType.DATE, XQueryType.YEARMONTHDURATION)));
        // a duration plus a date has an operator of its own, with the operands the other way
        BaseOperator durationPlusDate = arith.getFunctionsFor(BaseOperator.OperationKind.ADD)
            .get(new OperatorMap.TypeSpec(XQueryType.YEARMONTHDURATION, XQueryType.DATE));
        assertNotNull(durationPlusDate);
        // The reversed operator is identified only by the suffix of its iterator class name, since
        // it has no constant of its own to compare with.
        assertTrue(durationPlusDate.getRuntimeIteratorClass().getClassName().endsWith("BA"));
        assertSame(BaseContextOperators.DATE_MINUS, arith.getFunctionsFor(BaseOperator.OperationKind.SUB)
                   .get(new OperatorMap.TypeSpec(XQueryType.DATE)));
        assertSame(BaseContextOperators.DATE_LESS_EQ, cmp.getFunctionsFor(BaseOperator.OperationKind.LE)
                   .get(new OperatorMap.TypeSpec(XQueryType.DATE)));
        assertSame(BaseContextOperators.STRING_NEQ, cmp.getFunctionsFor(BaseOperator.OperationKind.NE)
                   .get(new OperatorMap.TypeSpec(XQueryType.STRING)));
        // the generic operators stand for an operation but are not entered
        assertNull(cmp.getFunctionsFor(BaseOperator.OperationKind.EQ)
                   .get(new OperatorMap.TypeSpec(XQueryType.NUMERIC)));
        // The cast lets getGenericOperator be called on the generic value comparison. It must
        // report LE, even though the map lookup above finds nothing for the generic numeric EQ
        // operator.
        assertSame(BaseOperator.OperationKind.LE,
                   ((BaseOperator) BaseContextOperators.VALUE_LESS_EQUAL).getGenericOperator());
    }

    /**
     * Every iterator class loads with the constructor the binding needs, and "on the same level as
     * its argument" is only said of an operator with one argument (FirstOrderExpression asks
     * that argument).
     */
    @Test
    public void everyIteratorClassResolves() throws XQueryException {
        for (BaseOperator op : allOperators()) {
            // op.toString() is the failure message, so an unresolved iterator class names its
            // operator.
            assertTrue(op.toString(), op.getRuntimeIteratorClass().isResolved());
            // An operator whose returnsSameNodeLevel is 2 must take exactly one argument.
            if (op.returnsSameNodeLevel() == 2) {
                assertEquals(op.toString(), 1, op.getArity());
            }
        }
    }

    /** The functions of XQuery 1.0 and XPath 2.0 Functions and Operators, by name#arities. */
    private static final String[] FN_1_0 = {
        "node-name#1", "nilled#1", "string#1", "data#1", "base-uri#1", "document-uri#1",
        "error#0123", "trace#2", "abs#1", "ceiling#1", "floor#1", "round#1",
        "round-half-to-even#12", "codepoints-to-string#1", "string-to-codepoints#1", "compare#23",
        "codepoint-equal#2", "concat#25", "string-join#2", "substring#23", "string-length#1",
        "normalize-space#1", "normalize-unicode#12", "upper-case#1", "lower-case#1",
        "translate#3", "encode-for-uri#1", "iri-to-uri#1", "escape-html-uri#1", "contains#23",
        "starts-with#23", "ends-with#23", "substring-before#23", "substring-after#23",
        "matches#23", "replace#34", "tokenize#23", "resolve-uri#12", "true#0", "false#0",
        "not#1", "boolean#1", "years-from-duration#1", "months-from-duration#1",
        "days-from-duration#1", "hours-from-duration#1", "minutes-from-duration#1",
        "seconds-from-duration#1", "year-from-dateTime#1", "month-from-dateTime#1",
        "day-from-dateTime#1", "hours-from-dateTime#1", "minutes-from-dateTime#1",
        "seconds-from-dateTime#1", "timezone-from-dateTime#1", "year-from-date#1",
        "month-from-date#1", "day-from-date#1", "timezone-from-date#1", "hours-from-time#1",
        "minutes-from-time#1", "seconds-from-time#1", "timezone-from-time#1",
        "adjust-dateTime-to-timezone#12", "adjust-date-to-timezone#12",
        "adjust-time-to-timezone#12", "dateTime#2", "resolve-QName#2", "QName#2",
        "prefix-from-QName#1", "local-name-from-QName#1", "namespace-uri-from-QName#1",
        "namespace-uri-for-prefix#2", "in-scope-prefixes#1", "name#1", "local-name#1",
        "namespace-uri#1", "number#1", "lang#2", "root#1", "index-of#23", "empty#1", "exists#1",
        "distinct-values#12", "insert-before#3", "remove#2", "reverse#1", "subsequence#23",
        "unordered#1", "zero-or-one#1", "one-or-more#1", "exactly-one#1", "deep-equal#23",
        "count#1", "avg#1", "max#12", "min#12", "sum#12", "id#2", "idref#2", "doc#1",
        "doc-available#1", "collection#01", "position#0", "last#0", "current-dateTime#0",
        "current-date#0", "current-time#0", "implicit-timezone#0", "default-collation#0",
        "static-base-uri#0" };

    /**
     * Each function of the list resolves with each of its arities (the forms without the
     * context item argument, string() or name(), are given it by the compiler).
     */
    @Test
    public void everyXQuery10FunctionResolves() throws XQueryException {
        // Only operators that are neither comparison nor arithmetic operators go into the manager,
        // so function lookup is tested apart from the typed maps.
        OperatorManager om = new OperatorManager();
        for (BaseOperator op : allOperators()) {
            if (!op.implementsComparisonOperator() && !op.implementsArithmeticOperator()) {
                om.addOperator(op);
            }
        }
        for (String f : FN_1_0) {
            // The name is everything before '#'; "round-half-to-even#12" gives
            // "round-half-to-even".
            String name = f.substring(0, f.indexOf('#'));
            // Each character after '#' is one arity. "replace#34" means arities 3 and 4,
            // "collection#01" means 0 and 1, and "concat#25" checks only 2 and 5, not 3 or 4. An
            // arity above 9 cannot be written this way.
            for (char arity : f.substring(f.indexOf('#') + 1).toCharArray()) {
                // Subtracting '0' turns the digit into its number: '3' - '0' gives 3.
                assertNotNull(name + "#" + arity, om.getOperator(fn(name), arity - '0'));
            }
        }
    }
}
