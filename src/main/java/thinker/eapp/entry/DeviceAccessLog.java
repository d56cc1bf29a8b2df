/*
 * Plain holder for one access-log row, with no logic beyond its getters and setters. Every field
 * is a boxed type or a String, so a field that was never set reads as null rather than 0. Each
 * getter returns exactly what its setter last stored, with no checks or conversions. Times are
 * kept as strings in whatever form the caller supplies, and the coordinates are kept as Doubles,
 * so nothing here parses dates or checks coordinate ranges.
 */
package thinker.eapp.entry;

/**
 * One app session as device!log.action records it: the device, the network, where and when.
 */
public class DeviceAccessLog {

    /**
     * Boxed, so it stays null until setId is called; the class never assigns it itself.
     */
    private Integer id;

    private Integer appid;

    private String apptitle;

    /**
     * An Integer code whose values are not checked here; any int, or null, is stored as given.
     */
    private Integer type;

    private String deviceid;

    /**
     * The field, getter and setter all share this exact spelling, so renaming it means renaming
     * all three together.
     */
    private String deviceband;

    private String devicemodel;

    /**
     * Width and height are stored as separate boxed Integers and stay null when unknown; no unit
     * conversion is done.
     */
    private Integer screenwidth;

    private Integer screenheight;

    private String os;

    private String osversion;

    private String network;

    /**
     * Latitude and longitude are separate Doubles, and nothing checks their range or that both are
     * set together.
     */
    private Double accesslatitude;

    private Double accesslongitude;

    /**
     * Start, end and log times are free-form strings, and nothing here orders them or checks that
     * endtime comes after starttime.
     */
    private String starttime;

    private String endtime;

    private String logtime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAppid() {
        return appid;
    }

    public void setAppid(Integer appid) {
        this.appid = appid;
    }

    public String getApptitle() {
        return apptitle;
    }

    public void setApptitle(String apptitle) {
        this.apptitle = apptitle;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceband() {
        return deviceband;
    }

    public void setDeviceband(String deviceband) {
        this.deviceband = deviceband;
    }

    public String getDevicemodel() {
        return devicemodel;
    }

    public void setDevicemodel(String devicemodel) {
        this.devicemodel = devicemodel;
    }

    public Integer getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(Integer screenwidth) {
        this.screenwidth = screenwidth;
    }

    public Integer getScreenheight() {
        return screenheight;
    }

    public void setScreenheight(Integer screenheight) {
        this.screenheight = screenheight;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public Double getAccesslatitude() {
        return accesslatitude;
    }

    public void setAccesslatitude(Double accesslatitude) {
        this.accesslatitude = accesslatitude;
    }

    public Double getAccesslongitude() {
        return accesslongitude;
    }

    public void setAccesslongitude(Double accesslongitude) {
        this.accesslongitude = accesslongitude;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getLogtime() {
        return logtime;
    }

    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }
}
