/*
 * Appends ItemInBuffer entries to a growable array; size counts them, and they occupy items[0] to
 * items[size-1].
 */
package oracle.xml.xquery.runtime.util;

public class TokenBufferIndex {

    public ItemInBuffer [] items;
    public int size=0;

    public TokenBufferIndex()
    {
        items =  new ItemInBuffer [32];
    }

    public TokenBufferIndex(int s)
    {
        items =  new ItemInBuffer [s];
    }

    private void growBuffer()
    {
        // small arrays would not grow by 3/2, so ensure room for the next item
        ItemInBuffer [] items2 = new ItemInBuffer [Math.max(items.length * 3/2, size + 1)];
        System.arraycopy(items,0,items2,0,items.length);
        items=items2;
    }

    public void put(ItemInBuffer iib)
    {
        size ++;

        // Grows when the new count reaches the length, so the 32nd put into 32 slots grows the
        // array to 48.
        if(size >= items.length)
            growBuffer();

        items[size-1]=iib;

    }

}
