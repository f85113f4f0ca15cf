package elreno.view.card;

import elreno.module.BaseCardDeckFragment;

/**
 * A card deck fragment whose data is set through update(T data) and read through T getData().
 * Every update re-initializes the deck and updates its cards, even if the data is the same.
 *
 * @param <T> This value can be null if getData() is called without an intervening update().  Ie, at creation
 *            time, the value is always null!
 */
public abstract class TypedCardDeckFragment<T> extends BaseCardDeckFragment {
    private T mData;

    public T getData() {
        return mData;
    }

    public void update(T data) {
        // Stored first so that initialize and updateCards see the new value through getData.
        mData = data;
        initialize();
        updateCards(data);
    }

    @Override
    public void update() {
        // The no-argument update is unsupported here; callers must use update(T).
        throw new UnsupportedOperationException("Update for a TypedCardFragment must include an argument of type T");
    }
}
