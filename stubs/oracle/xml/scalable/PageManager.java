package oracle.xml.scalable;

/**
 * Stand-in for the page manager interface of the outside scalable-DOM library: fixed size pages
 * of bytes, numbered from 0, allocated, read, written and freed by number.
 */
public interface PageManager {

    int getPageSize();

    /** Allocates a page and returns its number. */
    int allocatePage();

    /** Copies the page into buf, which holds at least getPageSize() bytes. */
    void readPage(int pageNo, byte[] buf);

    /** Stores the first getPageSize() bytes of buf as the page. */
    void writePage(int pageNo, byte[] buf);

    /** Gives the page back; its number may be handed out again. */
    void freePage(int pageNo);

    /** Releases the whole page storage. */
    void close();
}
