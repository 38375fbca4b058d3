package oracle.xml.xquery.update.compiler.tools;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.update.compiler.PAlloc;
import oracle.xml.xquery.update.rewriting.UVMCopyContext;
import oracle.xml.xquery.xdbc.Context;

/**
 * Helpers for building and copying UVM instructions.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * The substitute of a variable in a routine copy (see the other overload).
     */
    public static MutableVariable getSubstituteFor(UVMCopyContext context, MutableVariable var) {
        return getSubstituteFor(context.getVariableSubstitution(), var);
    }

    /**
     * The variable that replaces var in a copy: the one the substitution already maps it to, or
     * a new variable of the same name, type, location and globality, recorded in the
     * substitution so that every later reference gets the same one. A global variable that the
     * substitution does not cover stays itself.
     */
    public static MutableVariable getSubstituteFor(Substitution substitution, MutableVariable var) {
        TreeNode subst = substitution.get(var);
        if (subst instanceof MutableVariable) {
            return (MutableVariable) subst;
        }
        // A variable may only be mapped to a variable; any other mapping means the substitution is
        // inconsistent.
        if (subst != null) {
            throw new IllegalStateException(var + " -> " + subst);
        }
        // A global the substitution does not cover is shared by the original and the copy.
        if (var.isGlobal()) {
            return var;
        }
        MutableVariable nv = new MutableVariable(var.getContext(), var.getName(), var.getDeclaredType());
        nv.setSourceLocationAttributesFrom(var);
        // Recorded before returning, so every later reference to var in this copy gets nv rather
        // than yet another new variable.
        substitution.put(var, nv);
        return nv;
    }

    /**
     * Copies an expression handle into a routine copy, the variables replaced by their
     * substitutes; a null handle stays null.
     */
    public static ExpressionHandle copy(UVMCopyContext context, ExpressionHandle handle) {
        if (handle == null) {
            return null;
        }
        // The handle's expression is copied with the shared variable substitution and cloning
        // context, so it refers to the same substitutes as the other copied instructions.
        return handle.copy(context.getVariableSubstitution(), context.getContext(), context.getCloningContext());
    }

    /**
     * The parameter allocation that starts a routine; null or no parameters gives an empty one.
     */
    public static PAlloc createPAlloc(Context context, List<MutableVariable> parameters) {
        PAlloc palloc = new PAlloc(parameters != null ? parameters : Collections.<MutableVariable>emptyList());
        return palloc;
    }
}
