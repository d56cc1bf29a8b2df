/*
 * One page of results with paging counts; all fields are public.
 */
package thinker.eapp.entry;

import java.util.List;

public class SearchList<T> {

    public List<T> data;

    public int itemCount;

    public int totalPage;

    public int pageNo;

    public boolean hasNextPage;

}
