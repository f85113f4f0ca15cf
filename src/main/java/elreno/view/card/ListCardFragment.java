/*
 * Adds a click hook to CardFragment; by default it does nothing.
 */
package elreno.view.card;

public abstract class ListCardFragment<T> extends CardFragment<T> {

	public void onClick() {
        
    }

}
