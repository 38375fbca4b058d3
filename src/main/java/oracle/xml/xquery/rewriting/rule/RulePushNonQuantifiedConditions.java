package oracle.xml.xquery.rewriting.rule;

/**
Condition push-down rule in its non-quantified variant.
*/
public class RulePushNonQuantifiedConditions extends RulePushConditions {

/**
Constructs the non-quantified variant of predicate push down.
*/
public RulePushNonQuantifiedConditions()
{
  // Passing false selects the non-quantified variant of condition push-down.
  super(false);
}

}
