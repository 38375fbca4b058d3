/*
 * Registers operators in an OperatorManager and looks them up by QName and arity, including
 * operators with a variable arity range, and checks that BaseOperator.Builder rejects missing,
 * repeated or null properties.
 */
package oracle.xml.xquery.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Namespace;

import org.junit.Test;

public class OperatorManagerTest {

    /**
     * Builds an fn operator whose arity parameters and return type are all item()*, so only the
     * name and arity tell operators apart.
     */
    private static BaseOperator op(String name, int arity) {
        Param[] params = new Param[arity];
        for (int i = 0; i < arity; i++) {
            params[i] = new Param("p" + i, XQueryType.ITEM_STAR);
        }
        return new BaseOperator.Builder()
            .name(Namespace.FN, name)
            .params(params)
            .returnType(XQueryType.ITEM_STAR)
            .implementedBy("oracle.xml.xquery.runtime.sequences.Doc")
            .build();
    }

    /**
     * The QName carries the FN namespace URI so it matches operators built with name(Namespace.FN,
     * ...).
     */
    private static QNameToken fn(String name) {
        return BasicTokenFactory.INSTANCE.createQName(name, Namespace.FN.getURI());
    }

    @Test
    public void lookupByNameAndArity() throws XQueryException {
        OperatorManager om = new OperatorManager();
        BaseOperator one = op("test-op", 1);
        BaseOperator two = op("test-op", 2);
        om.addOperator(one);
        om.addOperator(two);

        assertSame(one, om.getOperator(fn("test-op"), 1));
        assertSame(two, om.getOperator(fn("test-op"), 2));
        // A lookup needs both the name and the arity to match; arity 3 or another name gives null.
        assertNull(om.getOperator(fn("test-op"), 3));
        assertNull(om.getOperator(fn("other-op"), 1));
        assertEquals(1, om.getOperatorArity(fn("test-op"))[0]);
        assertEquals(2, om.getOperatorArity(fn("test-op"))[1]);

        // same name and arity again is a static error
        try {
            om.addOperator(op("test-op", 2));
            fail();
        } catch (XQueryException expected) {
        }
    }

    @Test
    public void variableArityOperatorMatchesItsRange() throws XQueryException {
        OperatorManager om = new OperatorManager();
        // Only two parameters are declared, but variableArity(2, 5) lets any call of 2 to 5
        // arguments match, so 4 finds it while 1 and 6 fall outside.
        BaseOperator concat = new BaseOperator.Builder()
            .name(Namespace.FN, "test-concat")
            .params(new Param("a", XQueryType.ITEM_STAR), new Param("b", XQueryType.ITEM_STAR))
            .returnType(XQueryType.ITEM_STAR)
            .implementedBy("oracle.xml.xquery.runtime.sequences.Doc")
            .variableArity(2, 5)
            .build();
        om.addOperator(concat);

        assertSame(concat, om.getOperator(fn("test-concat"), 4));
        assertNull(om.getOperator(fn("test-concat"), 1));
        assertNull(om.getOperator(fn("test-concat"), 6));
    }

    @Test
    public void builderRejectsMissingOrRepeatedProperties() {
        try {
            // No returnType was given, so build throws.
            new BaseOperator.Builder().name(Namespace.FN, "no-return-type")
                .implementedBy("x.Y").build();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // A second returnType throws in the setter itself, before any build.
            new BaseOperator.Builder().returnType(XQueryType.ITEM).returnType(XQueryType.ITEM);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // A null local name is rejected at once with IllegalArgumentException rather than at
            // build.
            new BaseOperator.Builder().name(Namespace.FN, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
