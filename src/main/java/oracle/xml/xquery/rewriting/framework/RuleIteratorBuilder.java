package oracle.xml.xquery.rewriting.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Gathers rules that must run together, interleaved on each pass over the tree until none of
 * them changes anything, and builds the iterator that runs them (a timing one when the optimizer
 * log is at FINE).
 */
public class RuleIteratorBuilder {

    private final List<Rule> m_rules = new ArrayList<Rule>();

    public RuleIteratorBuilder addRule(Rule rule) {
        if (rule == null) {
            throw new IllegalArgumentException();
        }
        m_rules.add(rule);
        return this;
    }

    /**
     * @throws IllegalStateException when no rule was added
     */
    public RuleIterator buildRuleIterator() {
        if (m_rules.isEmpty()) {
            throw new IllegalStateException("no rules");
        }
        // The rules are copied, so rules added after building do not reach an iterator that was
        // already built.
        List<Rule> rules = new ArrayList<Rule>(m_rules);
        // The log level is read only here, so changing it later does not switch an iterator that
        // was already built.
        if (OptimizerDebug.getInstance().getLogger().isLoggable(Level.FINE)) {
            return new DebugRuleIterator(rules);
        }
        return new HybridRuleIterator(rules);
    }
}
