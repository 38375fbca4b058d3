/*
 * Compiler-tree node for a bound variable. It holds a name, a kind code from the char constants,
 * the context it was created in, and a memoized static type that subclasses compute through
 * returnTypeNoCache and typeCheckNoCache. fullCopy asks the subclass for a copy through
 * fullCopyImpl, then moves the source location, original name and annotations onto it, plus the
 * original variable in debugger mode. Code generation keys runtime variables by this node in a
 * CodeGenData, and VariableRef.codeGenImpl calls codeGenImpl here for each reference it compiles.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.runtime.core.MaterializedRTVariable;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.core.RTVariableFailOver;
import oracle.xml.xquery.runtime.core.RTVariableSync;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class Variable extends TreeNode {

    /**
     * Kind codes kept in varkind; the constructor accepts each of these thirteen values and
     * rejects any other char.
     */
    public static final char FOR = 0;
    public static final char LET = 1;
    public static final char COUNT = 2;
    public static final char PARAMETER = 3;
    public static final char EXTERNAL = 4;
    public static final char GROUP = 5;
    public static final char PARTITION = 6;
    public static final char DUMMY = 7;
    public static final char MULTIQUERY = 8;
    public static final char SORT = 9; 
    public static final char COPY = 10;
    public static final char BLOCK_VAR = 11;
    public static final char CATCH = 12;

    protected QNameToken name;
    protected char varkind;
 
    /**
     * Starts equal to the constructor's name; if setOriginalName stores null, getOriginalName
     * falls back to the current name.
     */
    private QNameToken m_originalName;
    /**
     * Null means this variable is its own original; it is set only in debugger mode, so a chain of
     * copies keeps pointing at the first variable.
     */
    private Variable m_originalVariable;

    /**
     * Shared memo for returnType and typeCheck; resetType clears it, and setType, setCachedtype
     * and setCachedType all overwrite it.
     */
    XQueryType m_cachedType;

    Context m_ctx;
    
    /**
     * A null name or an unknown kind throws IllegalArgumentException; ctx is stored only after the
     * kind passes the switch.
     */
    public Variable(Context ctx, QNameToken newname, char newvarkind) {
        if (newname == null) {
            throw new IllegalArgumentException();
        }
        name = newname;
        m_originalName = newname;
        switch(newvarkind) {
        case FOR:
        case LET:
        case PARAMETER:
        case EXTERNAL:
        case DUMMY:
        case GROUP:
        case SORT:
        case COUNT:
        case MULTIQUERY:
        case COPY:
        case BLOCK_VAR:
        case CATCH:
        case PARTITION:
            varkind = newvarkind;
            m_ctx = ctx;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public final QNameToken getName() {
        return name;
    }

    public final QNameToken getOriginalName() {
        return (m_originalName != null)?m_originalName:name;
    }
    
    public final void setOriginalName(QNameToken tk) {
        m_originalName = tk;
    }

    public final char getVariableKind() {
        return varkind;
    }

    /**
     * Stores any char, without the range check the constructor applies.
     */
    public final void setVariableKind(char iv) {
        varkind = iv;
    }

    public XQueryType getDeclaredType() {
        return null;
    }

    public boolean isAssignable() {
        return false;
    }

    public boolean isGlobal() {
        return false;
    }

    //////////////////////////////////////////////////////////

    public final Variable fullCopy(Substitution subst) {
        // fullCopyImpl in this class throws UnsupportedOperationException, so a subclass that is
        // copied this way must override it.
        Variable copy = fullCopyImpl(subst);
        copy.setSourceLocationAttributesFrom(this);
        return copy;
    }

    /**
     * getOriginalVariable on other returns other itself when it has no original, so a copy of a
     * copy still links to the first variable. The debugger check reads this object's context, not
     * other's.
     */
    public void setSourceLocationAttributesFrom(Variable other) {
        this.setSourceLocation(other.getSourceLocation());
        this.setOriginalName(other.getOriginalName());
        other.copyAnnotationsInto(this);
        if (m_ctx.isDebuggerMode()) {
            this.m_originalVariable = other.getOriginalVariable();
        }
    }
    
    public Variable getOriginalVariable() {
        return (m_originalVariable == null)?this:m_originalVariable;
    }
    
    protected Variable fullCopyImpl(Substitution subst) {
        throw new UnsupportedOperationException();
    }

    //////////////////////////////////////

    protected void resetRTVariables(CodeGenData cgd) {
        cgd.resetRTVariables(this);
    }

    protected void createRTVariables(CodeGenData cgd) {
        cgd.createRTVariables(this);
    }

    public RTVariable[] getRTVariables(CodeGenData cgd) {
        return cgd.getRTVariables(this);
    }

    /**
     * Picks the runtime variable class by priority: sync annotation, then failover annotation,
     * then a materialized binding, then a plain RTVariable. Only Boolean.TRUE counts, so a missing
     * or other annotation value falls through. The name passed to CompilerTools.newName is
     * toString plus '_', for example "$x_" for $x. The new variable is registered in cgd under
     * this node and returned as the iterator.
     */
    protected TokenIterator codeGenImpl(CodeGenData cgd, Context ctx) {
        Context rtctx = cgd.getContext();
        RTVariable rtv;

        if (Boolean.TRUE.equals(getAnnotation("sync_variable"))) {
            rtv = new RTVariableSync(rtctx, ctx); 
        } else if (Boolean.TRUE.equals(getAnnotation("failover_variable"))) {
            rtv = new RTVariableFailOver(rtctx, ctx);
        } else if (cgd.bindsToMaterialized(this)) {
            rtv = new MaterializedRTVariable(rtctx, ctx);
        } else {
            rtv = new RTVariable(rtctx, ctx);
        }

        rtv.setName(CompilerTools.newName(rtctx, this.toString()+'_'));
        cgd.addRTVariable(this, rtv);

        return rtv;
    }
   //////////////////////////////////////

    public static String varKindToString(char c) {
        switch (c) {
        case FOR:      return "FOR";
        case LET:      return "LET";
        case COUNT:       return "COUNT";
        case PARAMETER:  return "PARAMETER";
        case EXTERNAL:   return "EXTERNAL";
        case GROUP:   return "GROUP";
        case PARTITION: return "PARTITION";
        case DUMMY:   return "DUMMY";
        case MULTIQUERY:   return "MULTIQUERY";
        case SORT:   return "SORT";
        case COPY:   return "COPY";
        case BLOCK_VAR: return "BLOCK_VAR";
        default:
            return "unknown("+(int)c+")";
        }
    }

    @Override
    public final TreeNodeKind getTreeNodeKind() {
        return TreeNodeKind.VARIABLE;
    }

    public void resetType() {
        m_cachedType = null;
    }

    public XQueryType getCachedType() {
        return m_cachedType;
    }

    public void setType(XQueryType t) {
        m_cachedType = t;
    }

    public void setCachedtype(XQueryType t) {
        m_cachedType = t;
    }

    /**
     * returnType and typeCheck share one cache, so whichever runs first fixes the type the other
     * returns until resetType clears it.
     */
    public XQueryType returnType(boolean sgo) {
        if (m_cachedType == null)
            m_cachedType = returnTypeNoCache(sgo);
        return m_cachedType;
    }

    public XQueryType typeCheck(boolean sgo, boolean prn) throws XQueryException {
        if (m_cachedType == null)
            m_cachedType = typeCheckNoCache(sgo, prn);
        return m_cachedType;
    }

    protected void setCachedType(XQueryType t) {
        m_cachedType = t;
    }

    public Context getContext() {
        return m_ctx;
    }

    @Deprecated
    public VariableRef createRef() {
        return createRef(m_ctx, getSourceLocation());
    }

    public VariableRef createRef(Context ctx) {
        return createRef(ctx, getSourceLocation());
    }
    
    public VariableRef createRef(Context ctx, XQuerySourceLocation srcLoc) {
        VariableRef vr = new VariableRef(ctx, this);
        vr.setSourceLocation(srcLoc);
        return vr;
    }

    //////////////////////////////////////

    protected abstract XQueryType returnTypeNoCache(boolean sgo);
    protected abstract XQueryType typeCheckNoCache(boolean sgo, boolean prn) throws XQueryException;

    public abstract void accept(ExpressionVisitor v);

    /**
     * Variables are not duplicated here: the substitution's mapping is returned if present,
     * otherwise this same object.
     */
    public TreeNode copy(Substitution subst) {
        TreeNode cpy = subst.get(this);
        return (cpy != null)?cpy:this;
    }

    @Override
    public String toString() {
        // Gives the serialized name with a '$' prefix.
        return VariableRef.toString(getName());
    }
}
