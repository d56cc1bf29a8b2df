// Stand-in in stubs/ for the Baidu location SDK class of this name:
// holds the options the app sets; LocationClient acts only on the address type (GPS is always
// tried first, coordinates are handed on unconverted, and each request gives a single fix).
package com.baidu.location;

public class LocationClientOption {

    private String addrType;

    public void setOpenGps(boolean openGps) {
    }

    public void setProdName(String prodName) {
    }

    public void setPriority(int priority) {
    }

    /** "all" asks for the address fields of each result. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    /** Read by LocationClient. */
    String getAddrType() {
        return addrType;
    }
}
