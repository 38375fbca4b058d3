package oracle.xml.xquery.operators;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Registers and looks up primary native operator factories.
 */
public interface DynamicNativeOperatorAdapter
{
    /**
     * Registers a primary native operator factory for an operator.
     *
     * @param opAnnot the annotation of the operator  
     * @see #getPrimaryNativeOperatorFactory
     */    
    public void registerPrimaryNativeOperatorFactory(final OperatorAnnotation opAnnot);

    /**
     * Retrieves a registered primary native operator factory.
     *
     * @param name the key to be used for the operator registration
     * @see #registerPrimaryNativeOperatorFactory
     */
    public Object getPrimaryNativeOperatorFactory(final String name) throws XQueryException;
}
