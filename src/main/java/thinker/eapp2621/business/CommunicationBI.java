/*
 * Fetches the messages newer than a given id for one app and turns the reply into a page of
 * Communication objects. get posts id and appid, copies the paging fields from the data object,
 * and builds one Communication for each element of result.
 */
package thinker.eapp2621.business;

import java.util.LinkedList;
import java.util.List;

import thinker.eapp2621.entry.Communication;
import thinker.eapp2621.entry.SearchList;
import thinker.eapp.util.http.HttpClientException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息BI
 */
public class CommunicationBI extends BaseBI
{	
	/**
	 * 获取消息
	 * @param int maxId  查询标识 ( 查询标识ID大于该id的数据 )
	 * @param int appId 移动应用标识
	 * @return SearchList<Communication> 
	 */
	public SearchList<Communication> get(int maxId, int appId) 
	throws EntryException, ParseJsonException, ServerException, HttpClientException, JSONException 
	{
		strURL="communication!get.action";
		
		postData.clear();
		postData.put("id", maxId);
		postData.put("appid", appId);

		JSONObject obj = getJSONObject();

		SearchList<Communication> searchList = new SearchList<Communication>();
		searchList.pageNo = obj.getInt("pageno");
		searchList.totalPage = obj.getInt("totalpages");
		searchList.hasNextPage = obj.getBoolean("hasnext");
		searchList.itemCount = obj.getInt("totalcount");				
		
		// When result is missing or empty, searchList.data is not assigned, so callers get only
		// the paging fields.
		if (obj.has("result") && (obj.getJSONArray("result").length() > 0)) 
		{
			JSONArray result = obj.getJSONArray("result");
			
			int len = result.length();

			List<Communication> list = new LinkedList<Communication>();
			for (int i = 0; i < len; i++)
				list.add(new Communication(result.getJSONObject(i)));

			searchList.data = list;
		}

		return searchList;
	}
	
}
