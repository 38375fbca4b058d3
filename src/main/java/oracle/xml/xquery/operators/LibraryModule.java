package oracle.xml.xquery.operators;

/**
 * A module that may or may not have been loaded yet.
 */
public interface LibraryModule extends Module {

    /**
     * Returns true if it has been loaded.
     *
     * @return True if it has been loaded.
     */
    public boolean isLoaded();
    
}
