/*
 * Loads one app's details from the eapp action by app id and builds an EApp from the data object;
 * request and parse errors reach the caller unchanged.
 */
package thinker.eapp.business;

import thinker.eapp.entry.EApp;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONException;
import org.json.JSONObject;

public class EAppBI extends BaseBI {
	public EApp get(String appId) throws ParseJsonException, ServerException, HttpClientException, JSONException{
		this.strURL = "eapp!get.action";
		this.postData.clear();
		this.postData.put("appid", appId);
		JSONObject obj = this.getJSONObject();
		return new EApp(obj);
	}
}
