/*
 * Debug rule that checks whether every direct child of an expression holds the same Context object
 * as its parent. On a mismatch it throws IllegalStateException, with both expressions printed in
 * the message. On success it returns pass(0, null), which supplies no replacement expression.
 */
package oracle.xml.xquery.rewriting.rule.debug;

import java.util.Iterator;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * we pass null on success and never fail .. we just throw
 * a runtime exception.
 * 
 *
 */
public final class RuleAssertUniqueContext extends AbstractTopDownRule {

    public RuleAssertUniqueContext() {
    }

    
    public Expression rewritePre (OptimizerData data, Expression expr) {
        Context contextTest = expr.getContext();

        Iterator itr = expr.getChildren().iterator();

        while (itr.hasNext()) {
            Expression child = (Expression) itr.next();
            
            // The contexts are compared by reference, so two distinct Context objects fail even if
            // they are equal in content.
            if (child.getContext() != contextTest) {
                throw new IllegalStateException("Parent and Child have different contexts" +
                                                " parent:\n"+expr+
                                                " child:\n"+child);
            }
        }

        return pass(0, null);
    }

}
