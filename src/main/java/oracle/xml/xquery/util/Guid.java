package oracle.xml.xquery.util;

import java.rmi.dgc.VMID;

public class Guid {

    // Returns a unique identifier string based on a new VMID.
    public static String generateGuid() {
        // The id combines host, process and time data, so ids are unique across VMs but easy to
        // predict.
        return (String.valueOf(new VMID()));
    }
}
