/*
 * Builds a routine of three instructions by hand and normalizes it: allocate an empty variable
 * list, set x to the constant 1, return x. The test checks that the result still has three
 * instructions, with the set second and still holding an expression. It also checks that the
 * result passes the routine sanity check.
 */
package oracle.xml.xquery.update.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

public class XQSENormalizerTest {

    @Test
    public void normalizesEveryExpressionOfTheRoutine() throws XQueryException {
        // All parts of the routine are created against this context built on
        // Context.staticContext.
        Context ctx = new Context(Context.staticContext);
        MutableVariable x = new MutableVariable(ctx, BasicTokenFactory.INSTANCE.createQName("x"));
        ExpressionHandle value = new ExpressionHandle(
            new ConstantExpression(ctx, BasicTokenFactory.INSTANCE.createInteger(1)));
        UVMRoutine routine = new UVMRoutine(ctx, Arrays.<Instruction>asList(
            new PAlloc(new ArrayList<MutableVariable>()), new LSet(value, x), new Return(x)));

        XQSENormalizer normalizer = new XQSENormalizer();
        // normalizeUVMRoutine reports success with true; only after that is getNormalizedRoutine
        // read.
        assertTrue(normalizer.normalizeUVMRoutine(routine));

        UVMRoutine normalized = normalizer.getNormalizedRoutine();
        assertNotNull(normalized);
        List<Instruction> instructions = UVMUtils.getInsructions(normalized.createIterator());
        assertEquals(3, instructions.size());
        assertEquals(Instruction.LSET, instructions.get(1).getInstructionKind());
        assertNotNull(((LSet) instructions.get(1)).getInputExpression().getExpression());
        // With false as its second argument, sanityCheck returns its verdict instead of throwing,
        // as UVMUtilsTest shows.
        assertTrue(UVMUtils.sanityCheck(normalized, false));
    }
}
