package oracle.xml.scalable;

/**
 * Stand-in for the page manager pool interface of the outside scalable-DOM library.
 */
public interface PageManagerPool {

    /** A page manager named by the given string (a file, for file based pools). */
    PageManager getPageManager(String name);

    PageManager getPageManager();

    void returnPageManager(PageManager pm);

    void close();
}
