/*
 * One page of typed results plus paging counters, all public and unchecked; PushService reads
 * itemCount and data.
 */
package thinker.eapp2621.entry;

import java.util.List;

public class SearchList<T> {

    /**
     * 总页数
     */
    public int totalPage;
    /**
     * 当前页的页数
     */
    public int pageNo;
    /**
     * 总数
     */
    public int itemCount;
    /**
     * 是否有下一页
     */
    public boolean hasNextPage;
    /**
     * 当前页内容
     */
    public List<T> data;

}
