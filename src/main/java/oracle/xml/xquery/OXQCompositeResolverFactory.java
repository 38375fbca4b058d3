package oracle.xml.xquery;

/**
 * Makes a resolver that asks the added resolvers in turn, in the order they were added.
 */
public interface OXQCompositeResolverFactory extends OXQEntityResolverFactory {
    void addResolver(OXQEntityResolver resolver);

    boolean removeResolver(OXQEntityResolver resolver);

    /**
     * The added resolvers, in the order they are asked.
     */
    OXQEntityResolver[] getResolvers();
}
