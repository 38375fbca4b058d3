/*
 * Per-slot tokens with isThere flags marking filled slots, plus start and end; itemNum of zero or
 * less leaves both arrays null.
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.tokens.Token;

public class ItemInBuffer {
  public int start;
  public int end;
  public boolean isThere[];
  public Token values[];

  public ItemInBuffer(int itemNum) {
    if (itemNum > 0) {
      values = new Token[itemNum];
      isThere = new boolean[itemNum];
      for (int i = 0 ; i < itemNum ; i++) {
	isThere[i] = false;
      }
    }
  }
}
