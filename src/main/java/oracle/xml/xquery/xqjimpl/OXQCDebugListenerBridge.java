/*
 * Adapts the engine's runtime debug callbacks to a user-supplied OXQDebugListener. enter pushes a
 * frame and exit pops it, and each reports the operator's start or end position to the user
 * listener; at reports a step only when the line or URI changes. Values arriving through set are
 * stored per frame for local variables or in one map for global ones. They are then attached,
 * filtered by scope, to the stack trace element built for each callback. Nothing here is
 * synchronized, and listener errors are rethrown as user-debug-listener system errors.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQStackTraceElement;

import oracle.xml.xquery.OXQDebugListener;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.xdbc.Context;

/**
 * OXQCDebugListenerBridge is the bridge between the DebugListener interface
 * and the XQJ debugging API, OXQDebugListener.
 */
public class OXQCDebugListenerBridge implements DebugListener {
    final OXQDebugListener userListener;
    /**
     * Position of the latest callback. at compares against it to suppress repeated steps, and it
     * also serves as the location of generated elements and as the URI used by the scope check.
     */
    XQuerySourceLocation currentLocation;
    /**
     * Holds one frame per entered operator. The top frame supplies the locator and local variables
     * of every generated element, so at, exit and local sets need a frame already pushed.
     */
    final UnsyncStack <StackFrame> stack;
    /**
     * Values of global variables, kept for the life of the bridge regardless of which frame is on
     * top.
     */
    private final Map<Variable, TokenBuffer> globalVariables;
    
    /**
     * Frame for one entered operator, holding its module locator, the operator (which may be null)
     * and the local values set while the frame is on top.
     */
    static class StackFrame {
        public StackFrame(XQueryEntityLocator moduleLocator, Operator operator) {
            this.m_locator = moduleLocator;
            this.m_operator = operator;
        }

        public Map<Variable, TokenBuffer> getVariables() {
            return m_variables;
        }

        public Operator getOperator() {
            return m_operator;
        }  
        
        public XQueryEntityLocator getModuleLocator() {
            return m_locator;
        }

        private Map<Variable, TokenBuffer> m_variables = new HashMap<Variable, TokenBuffer>();
        private XQueryEntityLocator m_locator;
        private Operator m_operator;
    } 
    
    public OXQCDebugListenerBridge(OXQDebugListener listener) {
        this.userListener = listener;
        currentLocation = null;
        stack = new UnsyncStack<StackFrame>();
        globalVariables = new HashMap<Variable, TokenBuffer>();
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.debug.DebugListener#enter(oracle.xml.xquery.resolvers.XQueryEntityLocator, oracle.xml.xquery.operators.Operator)
     */
    public void enter(XQueryEntityLocator ql, Operator operator) throws XQueryException {
        // The frame is pushed before the user is notified, so the element generated below
        // describes the newly entered frame.
        stack.push(new StackFrame(ql, operator));
        try {
            currentLocation = new XQuerySourceLocation(ql.getSystemId());
            
            if(operator != null && operator.getSourceLocation() != null){
                XQuerySourceLocation operatorLocation = operator.getSourceLocation();
                // Entering reports the operator's start line and column, and the URI comes from
                // the locator's system ID.
                currentLocation.setLineColumn(operatorLocation.line(), operatorLocation.column());
            }
                            
            // A null operator gives a null context, and then no variables are attached to the
            // element.
            Context context = operator == null ? null : operator.getContext();

            userListener.enter(generateElement(context));
        } catch (XQException xqe) {
            throw XQuerySystemException.USER_DEBUG_LISTENER_ERROR.create(xqe, xqe.getMessage());
        }
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.debug.DebugListener#exit(oracle.xml.xquery.resolvers.XQueryEntityLocator, oracle.xml.xquery.operators.Operator)
     */
    public void exit(XQueryEntityLocator ql, Operator operator) throws XQueryException {
        try {
            currentLocation = new XQuerySourceLocation(ql.getSystemId());
            
            if(operator != null && operator.getSourceLocation() != null){
                XQuerySourceLocation operatorLocation = operator.getSourceLocation();
                // Exit reports the operator's end line and column rather than its start.
                currentLocation.setLineColumn(operatorLocation.endLine(), operatorLocation.endColumn());
            }
            Context context = operator == null ? null : operator.getContext();
            XQStackTraceElement element = generateElement(context);
            
            userListener.exit(element);
        } catch (XQException xqe) {
            throw XQuerySystemException.USER_DEBUG_LISTENER_ERROR.create(xqe, xqe.getMessage());
        }
        // The frame is popped only after the user listener has run, so the exit element still
        // describes the frame being left.
        stack.pop();
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.debug.DebugListener#at(oracle.xml.xquery.exceptions.XQuerySourceLocation, oracle.xml.xquery.xdbc.Context)
     */
    public void at(XQuerySourceLocation location, Context context) throws XQueryException {
        // ignore multiple actions on the same line
        if(currentLocation == null || location.line() != currentLocation.line() || !eq(location.uri(), currentLocation.uri())) {
            currentLocation = location;
            
            try {
                XQStackTraceElement element = generateElement(context);
    
                userListener.step(element);
            } catch (XQException xqe) {
                throw XQuerySystemException.USER_DEBUG_LISTENER_ERROR.create(xqe, xqe.getMessage());
            }
        }
    }
    
    /**
     * @return true if two strings are equal.
     */
    private boolean eq(String s1, String s2) {
        return (s1==null && s2==null) || (s1!=null && s1.equals(s2));
    }
    

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.debug.DebugListener#set(oracle.xml.xquery.compiler.Variable, oracle.xml.xquery.runtime.util.TokenBuffer)
     */
    public void set(Variable var, TokenBuffer value) throws XQueryException {
        // Globals go to the shared map and locals go to the top frame; a later value for the same
        // variable replaces the earlier one.
        if(var.isGlobal()){
            globalVariables.put(var, value);
        }else{
            Map<Variable, TokenBuffer> variables = stack.peek().getVariables();
            variables.put(var, value);
        }
    }
    
    /**
     * @return the OXQDebugListener that this bridge plugs to
     */
    public OXQDebugListener getUserListener() {
        return userListener;
    }
    
    private XQStackTraceElement generateElement(Context context) {
        // The top frame gives the locator and, when it has an operator, the function name reported
        // to the user.
        StackFrame frame = stack.peek();
        OXQEntityLocator ql = frame.getModuleLocator();
        QName functionName = null;
        if(frame.getOperator() != null)
            functionName = frame.getOperator().getName().asQName();

        XQuerySourceLocation xql = currentLocation;
        // Before any location is known, an empty source location is used. Otherwise, a locator
        // without a namespace is replaced by one built from the current location's URI.
        if(currentLocation == null){
            xql = new XQuerySourceLocation();
        }else{
            if(ql.getNamespace() == null)
                ql = new XQueryEntityLocator(null, currentLocation.uri(), null, null);
        }
        OXQCDebugStackTraceElement element = new OXQCDebugStackTraceElement(ql, xql, -1, functionName, context);

        // Add local and global variables
        if(context != null){
            // Variables are attached only when a context exists, because the scope check looks up
            // names in it.
            addLocalVariables(element, context);
            addGlobalVariables(element, context);
        }
        
        return element;
    }
    
    /**
     * Adds each recorded global that isInScope accepts for the given context.
     */
    private void addGlobalVariables(OXQCDebugStackTraceElement xqe, Context context){
        Iterator<Map.Entry<Variable,TokenBuffer>> it = globalVariables.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Variable,TokenBuffer> next = it.next();
            Variable var = next.getKey();
            if(isInScope(var, context)){
                xqe.addVariable(var, next.getValue());
            }
        }
    }
    
    private void addLocalVariables(OXQCDebugStackTraceElement xqe, Context context) {
        // Locals come only from the top frame, so values set in outer frames are not shown.
        Iterator<Map.Entry<Variable,TokenBuffer>> it = stack.peek().getVariables().entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Variable,TokenBuffer> next = it.next();
            TokenBuffer value = next.getValue();
            Variable var = next.getKey();
            // skip variables whose source locations cannot be determined (i.e. internally
            // introduced variables) - they should not confuse the user
            if(var.getName().equals(CompilerConstants.RETURN_VAR) ||
                    // check if the variable is in scope
                    isInScope(var, context))
                xqe.addVariable(var, value);
        }
    }
    
    /**
     * A variable counts as in scope when its original variable has a source location, the context
     * maps that name to that exact original object, and the variable's source URI equals the
     * current URI, with null matching only null. Example: if the context returns a different
     * Variable object with the same name, the check fails.
     */
    private boolean isInScope(Variable var, Context context){

        Variable baseVar = var.getOriginalVariable();
        XQuerySourceLocation varLoc = baseVar.getSourceLocation();

        if(varLoc == null) return false;
        
        // check if the variable is declared in the context
        Variable v = context.getVariable(baseVar.getName());
        if(v == null || v != baseVar) return false;
        
        String varuri = var.getSourceLocation().uri();
        String curi = currentLocation.uri();

        return varuri == null ? varuri == curi : varuri.equals(curi);        
    }
}
