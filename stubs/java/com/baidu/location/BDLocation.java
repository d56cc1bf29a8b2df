// Stand-in in stubs/ for the Baidu location SDK class of this name:
// one location result built by LocationClient (fix type, coordinates, optional address).
package com.baidu.location;

public class BDLocation {

    // Filled in by LocationClient only.
    int locType;
    double latitude;
    double longitude;
    boolean hasAddr;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;

    BDLocation() {
    }

    /** 61 = GPS fix, 161 = network fix, 62 = no fix. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** True when the Geocoder gave an address for this fix. */
    public boolean hasAddr() {
        return hasAddr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
