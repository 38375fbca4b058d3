package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.runtime.util.ItemInBuffer;

/**
 * An entry of the merge of sorted runs: the item at the head of a run, and the run.
 */
public class QueueItem {

    /**
     * Not final, so the entry can take another item; source never changes.
     */
    public ItemInBuffer item;

    public final FileIterator source;

    public QueueItem(ItemInBuffer item, FileIterator source) {
        this.item = item;
        this.source = source;
    }
}
