/*
 * Pairs an item type with one of the XQSequenceType occurrence codes, both fixed at construction.
 * Equality, hashing and the text form are all derived from the two, and a null item type is
 * allowed throughout.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

/**
 * A sequence type of the XQJ database connection: an item type and an occurrence; the empty
 * sequence type has no item type.
 */
public class OXQDSequenceType implements XQSequenceType
{
    private final XQItemType itemType;
    private final int occurrence;

    public OXQDSequenceType(XQItemType itemType, int occurrence)
    {
        this.itemType = itemType;
        this.occurrence = occurrence;
    }

    public XQItemType getItemType()
    {
        return itemType;
    }

    public int getItemOccurrence()
    {
        return occurrence;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof OXQDSequenceType))
            return false;
        OXQDSequenceType t = (OXQDSequenceType) o;
        return occurrence == t.occurrence
            && (itemType == null ? t.itemType == null : itemType.equals(t.itemType));
    }

    @Override
    public int hashCode()
    {
        return occurrence + (itemType == null ? 0 : itemType.hashCode());
    }

    @Override
    public String toString()
    {
        // Tested ahead of the switch so an empty sequence type prints without using its item type,
        // which may be null.
        if (occurrence == OCC_EMPTY)
            return "empty-sequence()";
        switch (occurrence) {
        case OCC_ZERO_OR_ONE:
            return itemType + "?";
        case OCC_ZERO_OR_MORE:
            return itemType + "*";
        case OCC_ONE_OR_MORE:
            return itemType + "+";
        default:
            // Exactly one, and any code not listed, print the item type alone; a null item type
            // prints as "null".
            return String.valueOf(itemType);
        }
    }
}
