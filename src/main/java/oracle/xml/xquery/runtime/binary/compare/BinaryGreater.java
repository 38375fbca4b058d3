package oracle.xml.xquery.runtime.binary.compare;

class BinaryGreater
{
    /**
     * Compares as unsigned octets, so 0x80 ranks above 0x01. If one array is a prefix of the
     * other, the longer one is greater: {1,2} is greater than {1}.
     */
    static final boolean compare(byte[] b1, byte[] b2) {
        int l1 = b1.length, l2 = b2.length;
        int l = l1<l2 ? l1 : l2;
        for (int i=0; i<l; i++) {
            if ((b2[i]&0xff)>(b1[i]&0xff)) return false;
            if ((b2[i]&0xff)<(b1[i]&0xff)) return true;
        }
        // Equal arrays return false here, so the result is strict.
        return l1>l2;
    }
}
