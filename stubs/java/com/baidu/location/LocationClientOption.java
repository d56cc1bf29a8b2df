// Stand-in in stubs/ for the Baidu location SDK class of this name:
// holds the options the app sets; LocationClient reads back only the address type.
package com.baidu.location;

public class LocationClientOption {

    // Kept as set; this stand-in does not act on them (GPS is always tried first,
    // coordinates are handed on unconverted, and each request gives a single fix).
    private boolean openGps;
    private String prodName;
    private int priority;
    private String coorType;
    private int scanSpan;

    private String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** "all" asks for the address fields of each result. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Read by LocationClient. */
    String getAddrType() {
        return addrType;
    }
}
