package oracle.xml.xquery.rewriting.rule;

/**
 * Audit rewrite which only applies to functions
 * that may be inlined.
 */
public final class RuleRewriteAuditInlined
  extends RuleRewriteAudit
{
  public RuleRewriteAuditInlined()
  {
    super();
    // Switches the parent rule to the inlined variant: a call is audited only if it is also
    // allowed to be inlined.
    _used_inline = true;
  }
}
