package oracle.xml.binxml;

/**
 * Stand-in for the processor factory of the outside binary XML library.
 */
public class BinXMLProcessorFactory {

    private BinXMLProcessorFactory() {
    }

    public static BinXMLProcessor createProcessor() {
        return new BinXMLProcessor();
    }
}
