package oracle.xml.xquery.rewriting.rule;

/**
 * Global variable inlining of the data service optimizers: definitions that read documents,
 * relational sources or external functions are inlined as well, so that view unfolding sees the
 * source under each reference and can push navigation, conditions and SQL generation into it.
 */
public class RuleInlinePartiallyOptimizedGlobalVariables extends RuleInlineGlobalVariables {

  protected boolean inlineExpensive() {
    return true;
  }
}
