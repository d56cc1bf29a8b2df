/*
 * A checked exception that ParseJsonString throws when the reply body is null or blank.
 */
package thinker.eapp.business;

public class ParseJsonException extends Exception {
	private static final long serialVersionUID = 1L;
	public ParseJsonException(String s){
        super(s);
	}
}
