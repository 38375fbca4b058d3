package oracle.xml.xquery.update.rewriting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.update.compiler.ExceptionHandler;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.Goto;
import oracle.xml.xquery.update.compiler.If;
import oracle.xml.xquery.update.compiler.Instruction;
import oracle.xml.xquery.update.compiler.Label;
import oracle.xml.xquery.update.compiler.SetLabel;
import oracle.xml.xquery.update.compiler.TryPush;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.runtime.DebuggingInterpreter;
import oracle.xml.xquery.update.runtime.Interpreter;
import oracle.xml.xquery.update.runtime.UVMEvaluator;
import oracle.xml.xquery.xdbc.Context;

/**
 * Operations on whole UVM routines: reading, copying for a run, code generation, sanity check,
 * and the interpreter that runs them.
 */
public final class UVMUtils {

    private UVMUtils() {
    }

    /**
     * Reads the instructions of an iterator to its end.
     */
    public static List<Instruction> getInsructions(UVMIterator iterator) throws XQueryException {
        List<Instruction> result = new ArrayList<Instruction>();
        Instruction i;
        while ((i = iterator.next()) != null) {
            result.add(i);
        }
        return result;
    }

    /**
     * Copies a routine for one run in the given context: labels, cursors, handlers and local
     * variables get substitutes, and the variables that the global substitution maps are
     * replaced by what it maps them to. The global substitution itself is left unchanged.
     */
    public static UVMRoutine copyPrep(UVMRoutine routine, Context context, Substitution globalSubstitution)
    throws XQueryException {
        // A fresh map seeded with the global entries. New local substitutes go into it, so
        // globalSubstitution is never changed and each copy gets its own locals.
        Substitution substitution = new Substitution();
        if (globalSubstitution != null) {
            substitution.putAll(globalSubstitution);
        }
        // One copy context for all instructions, so a label set in one instruction and jumped to
        // from another maps to the same substitute.
        UVMCopyContext copyContext = new UVMCopyContext(context, substitution);
        List<Instruction> copies = new ArrayList<Instruction>();
        UVMIterator it = routine.createIterator();
        Instruction i;
        while ((i = it.next()) != null) {
            copies.add(i.copy(copyContext));
        }
        return new UVMRoutine(context, copies);
    }

    /**
     * Generates the runtime iterators of all the expressions of the routine in the context.
     */
    public static void codeGen(UVMRoutine routine, Context context) throws XQueryException {
        // Handles are collected first, so a handle shared by several instructions generates its
        // iterators only once.
        Set<ExpressionHandle> handles = new LinkedHashSet<ExpressionHandle>();
        UVMIterator it = routine.createIterator();
        Instruction i;
        while ((i = it.next()) != null) {
            i.extractExpressionHandles(handles);
        }
        for (ExpressionHandle h : handles) {
            // The returned value is dropped; only the generation matters here.
            h.getTokenIterator(context);
        }
    }

    /**
     * Checks that each label is set at most once and that every jump (goto, if, exception
     * handler) targets a label the routine sets.
     *
     * @param failOnError whether a fault throws IllegalStateException rather than returning false
     * @return true if the routine is sound
     */
    public static boolean sanityCheck(UVMRoutine routine, boolean failOnError) throws XQueryException {
        // Labels are compared by identity, since Label has no equals. Two labels with the same
        // name therefore count as two.
        Set<Label> defined = new HashSet<Label>();
        // Targets are checked after the walk, because a jump may come before the label it targets.
        List<Label> targets = new ArrayList<Label>();
        String fault = null;
        UVMIterator it = routine.createIterator();
        Instruction i;
        // The walk stops at the first fault and the target check is then skipped, so at most one
        // fault is reported.
        while ((i = it.next()) != null && fault == null) {
            switch (i.getInstructionKind()) {
            case Instruction.SETLABEL:
                if (!defined.add(((SetLabel) i).getLabel())) {
                    fault = "label set twice: " + ((SetLabel) i).getLabel();
                }
                break;
            case Instruction.GOTO:
                targets.add(((Goto) i).getLabel());
                break;
            case Instruction.IF:
                targets.add(((If) i).getLabel());
                break;
            case Instruction.TRYPUSH:
                for (ExceptionHandler h : ((TryPush) i).getHandlers()) {
                    targets.add(h.getLabel());
                }
                break;
            default:
                break;
            }
        }
        if (fault == null) {
            for (Label l : targets) {
                if (!defined.contains(l)) {
                    fault = "jump to a label never set: " + l;
                    break;
                }
            }
        }
        if (fault != null && failOnError) {
            // The routine's text is appended so the fault can be located.
            throw new IllegalStateException(fault + "\n" + routine);
        }
        return fault == null;
    }

    /**
     * The interpreter for routines run in the context: a debugging one when a debug listener is
     * registered, a plain one otherwise.
     */
    public static UVMEvaluator createInterpreter(Context context, Context staticContext) {
        // The listener is read from the run context, not the static one.
        DebugListener listener = context.getDebugListener();
        if (listener != null) {
            return new DebuggingInterpreter(context, staticContext, listener);
        }
        return new Interpreter(context, staticContext);
    }
}
