package oracle.xml.xquery.update.compiler;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.xdbc.Context;

/**
 * Normalizes a scripting (XQSE) routine: every XQuery expression held by its instructions is
 * replaced by its normalized form. Errors go to the exception listener of the routine's
 * context; the routine counts as normalized only when there was none.
 */
public class XQSENormalizer {

    private UVMRoutine m_normalizedRoutine;

    /**
     * @return true if every expression could be normalized; the normalized routine is then
     *         available from getNormalizedRoutine()
     */
    public boolean normalizeUVMRoutine(UVMRoutine routine) throws XQueryException {
        m_normalizedRoutine = null;
        Context context = routine.getContext();

        // A set, so a handle reached from several instructions is normalized once. The linked
        // order follows the instructions, so errors are reported in that order.
        Set<ExpressionHandle> handles = new LinkedHashSet<ExpressionHandle>();
        UVMIterator it = routine.createIterator();
        Instruction instruction;
        while ((instruction = it.next()) != null) {
            instruction.extractExpressionHandles(handles);
        }

        boolean ok = true;
        for (ExpressionHandle handle : handles) {
            Expression expr = handle.getExpression();
            if (expr == null) {
                continue;
            }
            try {
                Expression normalized = XQueryNormalizer.normalize(expr);
                // Only a new expression is stored. It takes the old one's source location, so
                // later errors still point into the query text.
                if (normalized != expr) {
                    normalized.setSourceLocation(expr.getSourceLocation());
                    handle.setExpression(normalized);
                }
            } catch (XQueryException e) {
                // The loop goes on after an error, so every faulty expression is reported rather
                // than just the first.
                ok = false;
                if (e.getSourceLocation() == null) {
                    e.setSourceLocation(expr.getSourceLocation());
                }
                context.getExceptionListener().giveException(e);
            }
        }

        if (ok) {
            // Built from the instructions of the input routine, read again. Their handles were
            // updated in place above.
            m_normalizedRoutine = new UVMRoutine(context, UVMUtils.getInsructions(routine.createIterator()));
        }
        return ok;
    }

    /**
     * The routine of the last successful normalizeUVMRoutine, or null.
     */
    public UVMRoutine getNormalizedRoutine() {
        return m_normalizedRoutine;
    }
}
