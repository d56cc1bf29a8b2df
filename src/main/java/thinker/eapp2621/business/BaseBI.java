/*
 * Base class for the API clients, which post form data to one server and unwrap the reply. A
 * subclass sets strURL and refills postData, then calls one of the get methods. That method sends
 * postData to strBaseURL plus strURL through the shared HttpClient and passes the reply text to
 * ParseJsonString. The parser throws ParseJsonException on an empty reply and ServerException when
 * status is the string error in any case or the number 0. Otherwise it returns the data member in
 * the requested type.
 */
package thinker.eapp2621.business;

import java.util.HashMap;

import thinker.eapp.util.http.HttpClient;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBI {

	protected HttpClient http;
	protected HashMap<String, String> httpHeaders = new HashMap<String, String>();
	/**
	 * Shared by every request this object makes, so each subclass method clears it before filling
	 * it.
	 */
	protected HashMap<String, Object> postData = new HashMap<String, Object>();
	protected String strBaseURL = "http://api.service.example/v3.3/";
	protected String strURL = "";
	
	public BaseBI() 
	{
		http = new HttpClient();

		httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		
		http.setHttpHeaders(httpHeaders);
	}

	/**
	 * Sends the app, platform and location values as headers on every request; a null apptypeid or
	 * platformid is sent as the text null.
	 */
	public BaseBI(Integer apptypeid, Integer platformid, String city, String district) 
	{
		
		http = new HttpClient();

		httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		
		httpHeaders.put("apptypeid", String.valueOf(apptypeid));
		
		httpHeaders.put("platformid", String.valueOf(platformid));
		
		httpHeaders.put("city", city);
		
		httpHeaders.put("district", district);
		
		http.setHttpHeaders(httpHeaders);
	}
	
	public JSONObject getJSONObject() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToJSONObject( http.getString(strBaseURL + strURL, postData) );
	}

	public String getString() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToString( http.getString(strBaseURL + strURL, postData) );
	}
	
	public JSONArray getJSONArray() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToJSONArray( http.getString(strBaseURL + strURL, postData) );
	}

	public Boolean getBoolean() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToBoolean( http.getString(strBaseURL + strURL, postData) );
	}

	public Integer getInteger() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToInteger( http.getString(strBaseURL + strURL, postData) );
	}

	public Double getDouble() throws ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		return new ParseJsonString().ParseApiJSONStringToDouble( http.getString(strBaseURL + strURL, postData) );
	}
}
