/*
 * Unwraps API replies of the form {status, data}. Every method rejects a null or blank body and
 * parses it. A reply fails when status is the string ERROR in any case or the number 0; otherwise
 * data is returned as one type. The six methods repeat the same checks and differ only in the last
 * accessor, so a change to the status rule must be made in all six.
 */
package thinker.eapp.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonString {
	public JSONObject ParseApiJSONStringToJSONObject(String JSONString) throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		// A missing status key makes get throw JSONException.
		Object objStatus = jsonObj.get("status");
		// Any other text passes, e.g. "success", "fail" and even "0" all return data, and only
		// ERROR fails.
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			// Any number other than 0 passes, while a non-numeric status such as true makes getInt
			// throw JSONException.
			if(jsonObj.getInt("status")==0){
				// The message is the data text, e.g. {"status":0,"data":"no app"} throws
				// ServerException("no app").
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		// data must be a JSON object, otherwise JSONException is thrown.
		return jsonObj.getJSONObject("data");
	}
	
	public JSONArray ParseApiJSONStringToJSONArray(String JSONString) throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			if(jsonObj.getInt("status")==0){
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		// data must be a JSON array, otherwise JSONException is thrown.
		return jsonObj.getJSONArray("data");
	}

	public String ParseApiJSONStringToString(String JSONString)throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			if(jsonObj.getInt("status")==0){
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		return jsonObj.getString("data");
	}
	
	public Boolean ParseApiJSONStringToBoolean(String JSONString)throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			if(jsonObj.getInt("status")==0){
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		// Accepts true or false, or the strings "true" and "false".
		return jsonObj.getBoolean("data");
	}
	
	public Integer ParseApiJSONStringToInteger(String JSONString)throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			if(jsonObj.getInt("status")==0){
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		// Also accepts a numeric string, and cuts off any fraction, e.g. 3.7 gives 3.
		return jsonObj.getInt("data");
	}
	
	public Double ParseApiJSONStringToDouble(String JSONString)throws ParseJsonException,ServerException, JSONException{
		if(JSONString == null || JSONString.trim().length()<=0){
			throw new ParseJsonException("输入的JSON字符串为空！");
		}
		JSONObject jsonObj = new JSONObject(JSONString);
		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {	//状态码为英文
			if(jsonObj.getString("status").toUpperCase().equals("ERROR")){
				throw new ServerException(jsonObj.getString("data"));
			}
		}else{
			if(jsonObj.getInt("status")==0){
				throw new ServerException(jsonObj.getString("data"));
			}
		}
		// data must be a number or a numeric string.
		return jsonObj.getDouble("data");
	}
}
