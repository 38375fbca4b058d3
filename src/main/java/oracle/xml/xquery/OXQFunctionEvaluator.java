package oracle.xml.xquery;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

/**
 * Implements an external function in Java: the class is named by the function's binding option,
 * made with its public no-argument constructor, and called with the arguments of each call.
 */
public interface OXQFunctionEvaluator {
    /**
     * Gets one sequence for each argument of the call, in order.
     */
    XQSequence evaluate(OXQFunctionContext context, XQSequence[] arguments) throws XQException;
}
