/*
 * Serves as the base for the API callers: a subclass sets strURL and fills postData, then calls
 * one typed getter. Each getter posts postData with the stored headers to strBaseURL plus strURL
 * through HttpClient. It then hands the body to a new ParseJsonString, which checks the status and
 * returns the data field as the requested type. strURL and postData are instance state that each
 * subclass call rewrites, so calls on one instance must not overlap.
 */
package thinker.eapp.business;

import java.util.HashMap;

import thinker.eapp.util.http.HttpClient;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBI {
	protected HashMap<String, String> httpHeaders = new HashMap<String, String>();
	protected HashMap<String, Object> postData = new HashMap<String, Object>();
	protected HttpClient http = new HttpClient();	
	/**
	 * strURL, a relative action path, is appended to this base on every request.
	 */
	protected String strBaseURL = "http://api.service.example/v3.3/";
	protected String strURL = "";
	
	public BaseBI() {
		httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		this.http.setHttpHeaders(this.httpHeaders);
	}
	/**
	 * Adds app type, platform, city and district headers to every request from this instance; a
	 * null Integer is sent as the text null.
	 */
	public BaseBI(Integer apptypeid,Integer platformid,String city,String district) {
		this.httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		this.httpHeaders.put("apptypeid", String.valueOf(apptypeid));
		this.httpHeaders.put("platformid", String.valueOf(platformid));
		this.httpHeaders.put("city", city);
		this.httpHeaders.put("district", district);
		this.http.setHttpHeaders(this.httpHeaders);
	}
	
	/**
	 * Throws ParseJsonException on an empty body, ServerException when the status reports failure,
	 * and JSONException when data is missing or is not an object.
	 */
	public JSONObject getJSONObject() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToJSONObject(data);
	}
	
	/**
	 * Sends the same request as getJSONObject; this getter and the ones below differ only in the
	 * type read from data.
	 */
	public String getString() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToString(data);
	}
	public JSONArray getJSONArray() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToJSONArray(data);
	}
	public Boolean getBoolean() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToBoolean(data);
	}
	public Integer getInteger() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToInteger(data);
	}
	public Double getDouble() throws ParseJsonException, ServerException, HttpClientException, JSONException{
		ParseJsonString parseJsonString = new ParseJsonString();
		String data = this.http.getString(this.strBaseURL + this.strURL, this.postData);
		return parseJsonString.ParseApiJSONStringToDouble(data);
	}
}
