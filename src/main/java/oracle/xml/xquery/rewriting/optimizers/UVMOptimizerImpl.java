package oracle.xml.xquery.rewriting.optimizers;

/**
 * Final, so UVMBuilder is the only builder this optimizer ever uses.
 */
public final class UVMOptimizerImpl 
  extends LDOptimizerImpl
{
   Builder getBuilder() {
     return new UVMBuilder();
   }

   /*
    * Skips filters and uses inlined audit.
    */
   static class UVMBuilder
    extends LDBuilder
   {
    /**
     * Overridden to add nothing, so no filter rules enter the pipeline.
     */
    protected void addFilters () {
      // do not do filtering
    }

    protected boolean useInlinedAudit() {
      // do inlined audit
      return true;
    }
   }


}
