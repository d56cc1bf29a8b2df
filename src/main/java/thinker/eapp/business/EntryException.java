/*
 * A checked exception that carries only a message; CommunicationBI.get declares it among its
 * errors.
 */
package thinker.eapp.business;

public class EntryException extends Exception {
	private static final long serialVersionUID = 1L;

	public EntryException(String s){
        super(s);
    }
}
