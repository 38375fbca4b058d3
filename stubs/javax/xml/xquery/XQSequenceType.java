// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

/** The static type of a sequence: an item type and an occurrence. */
public interface XQSequenceType {
    int OCC_ZERO_OR_ONE = 1;
    int OCC_EXACTLY_ONE = 2;
    int OCC_ZERO_OR_MORE = 3;
    int OCC_ONE_OR_MORE = 4;
    int OCC_EMPTY = 5;

    /**
     * XQJ also declares getItemOccurrence here; this stub lacks it.
     */
    XQItemType getItemType();

    String toString();
}
