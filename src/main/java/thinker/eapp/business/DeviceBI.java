/*
 * Sends device access records to the server through two actions. Both methods catch every
 * exception, print it, and return null or false instead of throwing.
 */
package thinker.eapp.business;

import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp.util.http.CodeTool;

public class DeviceBI extends BaseBI {
	/**
	 *设备访问记录
	 * @param log 记录信息
	 */
	public DeviceAccessLog log(DeviceAccessLog log){
		try{
			this.strURL = "device!log.action";
			this.postData.clear();
			this.postData.put("id", log.getId());
			this.postData.put("appid", log.getAppid());
			this.postData.put("apptitle", log.getApptitle());
			this.postData.put("type", log.getType());
			this.postData.put("deviceid", log.getDeviceid());
			this.postData.put("deviceband", log.getDeviceband());
			this.postData.put("devicemodel", log.getDevicemodel());
			this.postData.put("screenwidth", log.getScreenwidth());
			this.postData.put("screenheight", log.getScreenheight());
			this.postData.put("os", log.getOs());
			this.postData.put("osversion", log.getOsversion());
			this.postData.put("network", log.getNetwork());
			this.postData.put("accesslatitude",  log.getAccesslatitude());
			this.postData.put("accesslongitude",  log.getAccesslongitude());
			this.postData.put("starttime", log.getStarttime());
			this.postData.put("endtime",  log.getEndtime());
			this.postData.put("logtime", log.getLogtime());
			// The integer in the reply becomes the log's id, and the same object is returned.
			log.setId(this.getInteger());
			return log;
		}catch(Exception ex){
			ex.printStackTrace();
			// A null return means the request or parse failed, and in that case the log passed in
			// keeps its old id.
			return null;
		}
	}
	/**
	 *设备访问记录
	 * @param deviceid 设备id
	 * @param jsondata 访问内容
	 */
	public Boolean upload(String deviceid,String jsondata){
		try{
			this.strURL = "device!upload.action";
			this.postData.clear();
			this.postData.put("deviceid", deviceid);
			// The payload is URL-encoded with CodeTool before posting.
			this.postData.put("jsondata", CodeTool.urlEncoder(jsondata));
			// False comes both from a server reply of false and from any failure, so the two cases
			// cannot be told apart.
			return this.getBoolean();
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
}
