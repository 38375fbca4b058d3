/*
 * Checks two routine helpers on tiny hand-built routines. copyPrep must give the copy fresh Label
 * objects while each goto stays tied to the label its SetLabel defines. sanityCheck must reject a
 * jump to a label that is never set and a label set twice. Its second argument chooses between
 * returning false and throwing IllegalStateException.
 */
package oracle.xml.xquery.update.rewriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.xdbc.Context;

import org.junit.Test;

public class UVMUtilsTest {

    /**
     * JUnit creates a new instance for each test, so each test builds its routines on a context of
     * its own.
     */
    private final Context m_ctx = new Context(Context.staticContext);

    @Test
    public void copyPrepGivesTheCopyItsOwnLabels() throws XQueryException {
        Label loop = new Label("loop");
        UVMRoutine routine = new UVMRoutine(m_ctx, Arrays.<Instruction>asList(new SetLabel(loop), new Goto(loop)));

        // Copies with an empty Substitution; the copy is then walked through its own iterator.
        UVMRoutine copy = UVMUtils.copyPrep(routine, m_ctx, new Substitution());
        List<Instruction> instructions = UVMUtils.getInsructions(copy.createIterator());

        assertEquals(2, instructions.size());
        Label copied = ((SetLabel) instructions.get(0)).getLabel();
        // The copied SetLabel defines a new label object, and the copied Goto must point at that
        // same new object, not at the original loop.
        assertNotSame(loop, copied);
        assertSame(copied, ((Goto) instructions.get(1)).getLabel());
        assertTrue(UVMUtils.sanityCheck(copy, true));
    }

    @Test
    public void sanityCheckFindsJumpsToUnsetAndTwiceSetLabels() throws XQueryException {
        Label l = new Label("l");
        UVMRoutine dangling = new UVMRoutine(m_ctx, Arrays.<Instruction>asList(new Goto(new Label("nowhere"))));
        UVMRoutine twice = new UVMRoutine(m_ctx, Arrays.<Instruction>asList(new SetLabel(l), new SetLabel(l)));

        assertFalse(UVMUtils.sanityCheck(dangling, false));
        assertFalse(UVMUtils.sanityCheck(twice, false));
        try {
            // With true, the same dangling routine must make sanityCheck throw; reaching fail
            // means nothing was thrown.
            UVMUtils.sanityCheck(dangling, true);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
