/*
 * Reports device access logs and uploads bulk log data to the server. Both methods fill postData
 * for their own action and catch every exception, returning null or false instead of throwing.
 */
package thinker.eapp2621.business;

import thinker.eapp.entry.DeviceAccessLog;
import thinker.eapp.util.http.CodeTool;

/**
 * 设备BI
 */
public class DeviceBI extends BaseBI
{

	/**
	 * 记录移动应用访问
	 * @param DeviceAccessLog log 设备访问日志
	 * @return DeviceAccessLog log 
	 */
	public DeviceAccessLog log(DeviceAccessLog log)
	{
		try{
			strURL="device!log.action";
			
			postData.clear();
			postData.put("id", log.getId());
			postData.put("appid", log.getAppid());
			postData.put("apptitle", log.getApptitle());
			postData.put("type", log.getType());
			postData.put("deviceid", log.getDeviceid());
			postData.put("deviceband", log.getDeviceband());
			postData.put("devicemodel", log.getDevicemodel());
			postData.put("screenwidth", log.getScreenwidth());
			postData.put("screenheight", log.getScreenheight());
			postData.put("os", log.getOs());
			postData.put("osversion", log.getOsversion());
			postData.put("network", log.getNetwork());
			postData.put("accesslatitude", log.getAccesslatitude());
			postData.put("accesslongitude", log.getAccesslongitude());
			postData.put("starttime", log.getStarttime());
			postData.put("endtime", log.getEndtime());
			postData.put("logtime", log.getLogtime());
			
			// The server's integer reply becomes the log's id, and the same object is returned.
			log.setId(getInteger());
			
			return log;
		} catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 上传复杂日志
	 * @param String deviceid 设备标识
	 * @param String jsondata 日志数据
	 * @return Boolean true为成功 false为失败
	 */
	public Boolean upload(String deviceid, String jsondata)
	{
		try{
			strURL="device!upload.action";
			
			postData.clear();
			postData.put("deviceid", deviceid);
			// jsondata is URL-encoded before it is posted; deviceid is sent unchanged.
			postData.put("jsondata", CodeTool.urlEncoder(jsondata));
			
			return getBoolean();
			
		} catch(Exception e)
		{
			e.printStackTrace();
			// Network, parse and server errors all come back as false, the same result as a server
			// reply of false.
			return false;
		}
	}

}
