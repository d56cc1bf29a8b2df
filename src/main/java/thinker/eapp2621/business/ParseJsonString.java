package thinker.eapp2621.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据
 */
public class ParseJsonString {

	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return JSONObject data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public JSONObject ParseApiJSONStringToJSONObject(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getJSONObject("data");
	}
	
	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return JSONArray data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public JSONArray ParseApiJSONStringToJSONArray(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getJSONArray("data");
	}
	
	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return JSONString data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public String ParseApiJSONStringToString(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getString("data");
	}

	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return Boolean data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public Boolean ParseApiJSONStringToBoolean(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getBoolean("data");
	}

	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return Integer data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public Integer ParseApiJSONStringToInteger(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getInt("data");
	}

	/**
	 * 解析返回的JSON数据
	 * @param String JSONString JSON数据 
	 * @return Double data 返回结果
	 * @throws ParseJsonException 解析JSON异常
	 * @throws ServerException 服务器端异常
	 */
	public Double ParseApiJSONStringToDouble(String JSONString)
			throws ParseJsonException, ServerException, JSONException {
		//If object is null from server, do not parse.
		if (JSONString == null || JSONString.trim().length() <= 0)
			throw new ParseJsonException("输入的JSON字符串为空！");

		JSONObject jsonObj = new JSONObject(JSONString);

		Object objStatus = jsonObj.get("status");
		if (objStatus instanceof String) {
			if (jsonObj.getString("status").toUpperCase().equals("ERROR"))
				throw new ServerException(jsonObj.getString("data"));
		} else if (jsonObj.getInt("status") == 0)
			throw new ServerException(jsonObj.getString("data"));

		return jsonObj.getDouble("data");
	}
}
