package thinker.eapp2621.business;

import thinker.eapp2621.entry.EApp;
import thinker.eapp2621.util.http.HttpClientException;
import thinker.json.JSONException;
import thinker.json.JSONObject;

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
