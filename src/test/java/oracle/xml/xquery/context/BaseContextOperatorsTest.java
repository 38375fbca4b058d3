package oracle.xml.xquery.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    private static QNameToken fn(String name) {
        return Namespace.FN.createQName(name);
    }

    @Test
    public void everyFieldIsAssigned() throws IllegalAccessException {
        int n = 0;
        for (Field f : BaseContextOperators.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                assertNotNull(f.getName(), f.get(null));
                n++;
            }
        }
        assertTrue(n > 400);
        assertEquals(4, BaseContextOperators.ERROR_ALL.size());
        assertTrue(BaseContextOperators.ERROR_ALL.contains(BaseContextOperators.ERROR2));
        assertEquals(6, BaseContextOperators.EXECUTE_SQL_ALL.size());
    }

    /**
     * The functions, found by name and arity once the modules are in an operator manager; a
     * name used twice with one arity would be refused there.
     */
    @Test
    public void builtInsAreFoundByNameAndArity() throws XQueryException {
        OperatorManager om = new OperatorManager();
        for (BaseOperator op : allOperators()) {
            // the typed operators also enter the shared comparison and arithmetic maps, which
            // the next test checks on maps of its own
            if (!op.implementsComparisonOperator() && !op.implementsArithmeticOperator()) {
                om.addOperator(op);
            }
        }
        assertSame(BaseContextOperators.COUNT, om.getOperator(fn("count"), 1));
        assertNull(om.getOperator(fn("count"), 2));
        assertSame(BaseContextOperators.SUBSTRING2, om.getOperator(fn("substring"), 2));
        assertSame(BaseContextOperators.SUBSTRING3, om.getOperator(fn("substring"), 3));
        assertSame(BaseContextOperators.UPPER_CASE, om.getOperator(fn("upper-case"), 1));
        assertSame(BaseContextOperators.BOOLEFFVALUE, om.getOperator(fn("boolean"), 1));
        assertSame(BaseContextOperators.YEAR_FROM_DATE, om.getOperator(fn("year-from-date"), 1));
        // fn:concat takes any number of arguments from two on
        assertSame(BaseContextOperators.STRING_CONCAT, om.getOperator(fn("concat"), 7));
        assertNull(om.getOperator(fn("concat"), 1));
        // the comma operator takes any number of arguments
        QNameToken concatenate = BaseContextOperators.CONCATENATE.getName();
        assertEquals("http://www.w3.org/2005/xpath-operators", concatenate.getURI());
        assertSame(BaseContextOperators.CONCATENATE, om.getOperator(concatenate, 0));
        assertSame(BaseContextOperators.CONCATENATE, om.getOperator(concatenate, 3));
        // the axes are internal operators of one node
        assertEquals("http://xmlns.oracle.com/xdk/xquery/operators",
                     BaseContextOperators.CHILDREN.getName().getURI());
        assertEquals(1, BaseContextOperators.CHILDREN.getArity());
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
        assertSame(BaseOperator.OperationKind.LE,
                   ((BaseOperator) BaseContextOperators.VALUE_LESS_EQUAL).getGenericOperator());
    }

    /**
     * Every iterator class loads with the constructor the binding needs, and "on the same level as
     * its argument" is only said of an operator with one argument (FirstOrderExpression asks
     * that argument).
     */
    @Test
    public void everyOperatorCanBeCompiledAndRun() throws XQueryException {
        for (BaseOperator op : allOperators()) {
            assertTrue(op.toString(), op.getRuntimeIteratorClass().isResolved());
            if (op.returnsSameNodeLevel() == 2) {
                assertEquals(op.toString(), 1, op.getArity());
            }
        }
    }
}
