package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * One step of an optimizer: applies its rules to the expression held by the optimizer data and
 * leaves the rewritten expression there.
 */
public interface RuleIterator {

    /**
     * Rewrites in place, so callers read the result back from the optimizer data rather than from
     * a return value.
     */
    void process(OptimizerData optimizerData) throws XQueryException;
}
