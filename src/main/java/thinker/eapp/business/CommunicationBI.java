/*
 * Asks the communication action for messages after a given id for one app, and maps the paged
 * reply into a SearchList of Communication.
 */
package thinker.eapp.business;

import java.util.LinkedList;
import java.util.List;

import thinker.eapp.entry.Communication;
import thinker.eapp.entry.SearchList;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationBI extends BaseBI {
	/**
	 * 得到最新的消息
	 * @param maxId 消息id
	 * @param appId 应用id
	 * @return 返回Communication对象列表
	 * @throws EntryException  异常
	 * @throws ParseJsonException 异常
	 * @throws ServerException 异常
	 * @throws HttpClientException 异常
	 * @throws JSONException 异常
	 */
	public SearchList<Communication> get(int maxId,int appId) 
			throws EntryException, ParseJsonException, ServerException, HttpClientException, JSONException{
		this.strURL = "communication!get.action";
		// postData is shared instance state, so it is cleared before the two fields are set.
		this.postData.clear();
		this.postData.put("id", maxId);
		this.postData.put("appid", appId);
		JSONObject obj = this.getJSONObject();
		SearchList<Communication> data = new SearchList<Communication>();
		// The data object must hold pageno, totalpages, hasnext and totalcount, and any missing
		// one throws JSONException.
		data.pageNo = obj.getInt("pageno");
		data.totalPage = obj.getInt("totalpages");
		data.hasNextPage = obj.getBoolean("hasnext");
		data.itemCount = obj.getInt("totalcount");
		// When result is absent or empty, data.data is not assigned here.
		if(obj.has("result")){
			JSONArray result = obj.getJSONArray("result");
			int len = result.length();
			if(len >0){
				List<Communication> list = new LinkedList<Communication>();
				for (int i=0; i < len; i++) {
					list.add(new Communication(result.getJSONObject(i)));	
				}
				data.data = list;
			}
		}
		return data;
	}
}
