package elreno.view.card;

import android.os.Bundle;
import android.view.View;

import elreno.module.BaseModuleFragment;

/**
 * Base of the card fragments a card deck holds. The deck can ask to hear when the card's view is
 * created, so it can move that view to the card's place in the deck.
 */
public abstract class BaseCardFragment<T> extends BaseModuleFragment implements Card<T> {

    private OnViewCreatedListener mOnViewCreatedListener;

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        mOnViewCreatedListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is set by now, so the listener can take the view from its parent.
        if (mOnViewCreatedListener != null) {
            mOnViewCreatedListener.onViewCreated(this);
        }
    }
}
