/*
 * Fetches one mobile app's record by its id and builds an EApp from the data object of the reply;
 * server and parsing errors are passed on to the caller.
 */
package thinker.eapp2621.business;

import thinker.eapp.entry.EApp;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动应用BI
 */
public class EAppBI extends BaseBI
{
	/**
	 * 获取移动应用
	 * @param String appId 应用标识
	 * @return EApp 移动应用
	 */
	public EApp get(String appId) throws 
	ParseJsonException, 
	ServerException, 
	HttpClientException,
	JSONException  
	{
		strURL="eapp!get.action";
		
		postData.clear();
		postData.put("appid", appId);
		
		JSONObject obj = getJSONObject();
		
		return new EApp(obj);
	}

}
