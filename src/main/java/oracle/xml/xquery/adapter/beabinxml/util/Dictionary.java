package oracle.xml.xquery.adapter.beabinxml.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The string table of the token byte format. Ids start at 1 and follow the order in which
 * strings are entered, so a reader that adds the entries a writer announces gets the writer's ids;
 * 0 stays free for "no string".
 */
public class Dictionary {

    private final Map<String, Integer> m_ids = new HashMap<String, Integer>();
    private final List<String> m_entries = new ArrayList<String>();

    /**
     * The id of s; a string not yet held is entered and its id returned negated.
     */
    public int lookupEntry(String s) {
        Integer id = m_ids.get(s);
        if (id != null) {
            return id.intValue();
        }
        // The negation lets the caller tell a new string from a held one, e.g. the first string
        // gives -1 here and 1 on every later lookup.
        return -addEntry(s);
    }

    /** Enters s under the next id and returns that id. */
    public int addEntry(String s) {
        m_entries.add(s);
        int id = m_entries.size();
        // Entering a string already held appends it again and the map keeps the newer id; the
        // older id still resolves through getEntryString.
        m_ids.put(s, Integer.valueOf(id));
        return id;
    }

    public String getEntryString(int id) {
        // Id 1 is list index 0; id 0, a negative id or one above getSize() throws.
        return m_entries.get(id - 1);
    }

    public int getSize() {
        return m_entries.size();
    }

    /** Drops every entry, so ids start at 1 again. */
    public void flush() {
        m_entries.clear();
        m_ids.clear();
    }
}
