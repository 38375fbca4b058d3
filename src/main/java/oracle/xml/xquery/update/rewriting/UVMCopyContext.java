package oracle.xml.xquery.update.rewriting;

import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.update.compiler.Cursor;
import oracle.xml.xquery.update.compiler.DefaultCursorSubstitutionFactory;
import oracle.xml.xquery.update.compiler.DefaultExceptionHandlerSubstitutionFactory;
import oracle.xml.xquery.update.compiler.DefaultLabelSubstitutionFactory;
import oracle.xml.xquery.update.compiler.ExceptionHandler;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.UVMSubstitution;
import oracle.xml.xquery.xdbc.Context;

/**
 * The state shared by the instructions of one routine while they are copied (Instruction.copy):
 * the substitutes of labels, cursors, exception handlers and variables, so that every copied
 * instruction refers to the same substitute, and the cloning context of the runtime values.
 */
public class UVMCopyContext {

    private final Context m_context;
    private final Substitution m_variableSubstitution;
    private final CloningContext m_cloningContext;
    /**
     * These maps belong to this copy context only. A new UVMCopyContext therefore never reuses a
     * substitute made for an earlier copy.
     */
    private final UVMSubstitution<Label> m_labelSubstitution =
        new UVMSubstitution<Label>(new DefaultLabelSubstitutionFactory());
    private final UVMSubstitution<Cursor> m_cursorSubstitution =
        new UVMSubstitution<Cursor>(new DefaultCursorSubstitutionFactory());
    private final UVMSubstitution<ExceptionHandler> m_handlerSubstitution =
        new UVMSubstitution<ExceptionHandler>(new DefaultExceptionHandlerSubstitutionFactory());

    /**
     * @param context the context the copy is made for
     * @param variableSubstitution where the variable substitutes are recorded; it is changed
     */
    public UVMCopyContext(Context context, Substitution variableSubstitution) {
        m_context = context;
        m_variableSubstitution = variableSubstitution;
        // One cloning context for the whole copy, so all copied handles use the same one.
        m_cloningContext = new CloningContext(context);
    }

    public Context getContext() {
        return m_context;
    }

    public Substitution getVariableSubstitution() {
        return m_variableSubstitution;
    }

    public CloningContext getCloningContext() {
        return m_cloningContext;
    }

    public UVMSubstitution<Label> getLabelSubstitution() {
        return m_labelSubstitution;
    }

    public Label getSubstituteFor(Label label) {
        return m_labelSubstitution.getSubstituteFor(label);
    }

    public Cursor getSubstituteFor(Cursor cursor) {
        return m_cursorSubstitution.getSubstituteFor(cursor);
    }

    /**
     * The copy of a handler, made once (ExceptionHandler.copy) and shared by the copies of the
     * TryPush and Rethrow instructions that refer to it.
     */
    public ExceptionHandler getSubstituteFor(ExceptionHandler handler) {
        // The copy is made here because handler.copy takes this context and can reach the label
        // and variable substitutes of the same copy. Storing it means each handler is copied only
        // once.
        if (!m_handlerSubstitution.containsKey(handler)) {
            m_handlerSubstitution.put(handler, handler.copy(this));
        }
        return m_handlerSubstitution.getSubstituteFor(handler);
    }
}
