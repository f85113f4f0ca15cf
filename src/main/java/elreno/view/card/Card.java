package elreno.view.card;

/**
 * Represents an interface for all cards, no matter their underlying implementation type
 *
 * @param <T>
 */
public interface Card<T> {
    /**
     * Set the data for the card. If the data can be set return true. If you can't set the data
     * return false
     *
     * @param data
     * @return
     */
    public boolean setData(T data);
}
