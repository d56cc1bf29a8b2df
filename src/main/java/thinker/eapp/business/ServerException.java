/*
 * A checked exception that ParseJsonString throws with the data text of a reply whose status
 * reports failure.
 */
package thinker.eapp.business;

public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerException(String s){
        super(s);
    }
}
