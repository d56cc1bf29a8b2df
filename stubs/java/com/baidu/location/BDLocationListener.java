// Stand-in in stubs/ for the Baidu location SDK class of this name:
// the callback a LocationClient hands its location results to.
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the main thread with the result of a location request. */
    void onReceiveLocation(BDLocation location);

    /** Point-of-interest callback; this stand-in never calls it. */
    void onReceivePoi(BDLocation location);
}
