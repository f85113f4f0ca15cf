/*
 * Keeps a vertical deck of card fragments inside a container view. Each card is added as a child
 * fragment under a numeric string tag and tracked two ways: weak references in list order, and a
 * map from tag to position. createAndRegisterCard commits an asynchronous add transaction and
 * marks the deck unfinalized until finalizeCards runs the pending transactions, and the update
 * methods refuse to run in between. The position map is saved as JSON with the instance state. On
 * recreation, restored cards are found by probing tags upward from 0, before addCards gets its
 * single chance to run.
 */
package elreno.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.domain.Updatable;
import elreno.util.JacksonUtil;
import elreno.view.card.BaseCardFragment;
import elreno.view.card.Card;
import elreno.view.card.CardFragment;
import elreno.view.card.OnViewCreatedListener;

public abstract class BaseCardDeckFragment extends BaseModuleFragment {

    /**
     * Bundle key under which the tag-to-position map is stored as a JSON string.
     */
    private static final String INDEX_MAP_KEY = "indices";
    private static final int FIRST_TAG = 0;
    /**
     * Saved and restored with the instance state, so addCards runs on the first creation but not
     * after recreation.
     */
    public boolean isInitialized;


    /**
     * Position of each card's view in the container, keyed by tag. Tags created here are Integers,
     * but keys read back from JSON after a restore are Strings, which is why the restore lookup
     * goes through String.valueOf.
     */
    Map<Object, Integer> tagToIndexMap = new HashMap<Object, Integer>();
    /**
     * Number of cards registered so far; an appended card takes this as its position.
     */
    private int currentIndex = 0;
    /**
     * Registered cards in registration order, held weakly so that cards released elsewhere drop
     * out of getActiveFragments.
     */
    List<WeakReference<Fragment>> mFragments = new ArrayList<WeakReference<Fragment>>();

    /**
     * Counter behind getNextTag; each call hands out the current value and then advances it.
     */
    int mNextTag = FIRST_TAG;
    List<Object> mTags = new ArrayList<Object>();
    /**
     * Cleared by registerCard and set again by finalizeCards; while false, both updateCards
     * methods throw.
     */
    private boolean mFinalized = true;

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            isInitialized = savedInstanceState.getBoolean("isInitialized");

            JsonFactory factory = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(factory);

            try {
                // Jackson reads JSON object keys as Strings, so the restored keys are strings like
                // "0" rather than Integers.
                tagToIndexMap = mapper.readValue(savedInstanceState.getString(INDEX_MAP_KEY),
                        new TypeReference<HashMap<Object, Integer>>() {
                        });
            } catch (Exception e) {
                // If parsing fails, the map keeps its previous contents and the restore loop below
                // still runs.
                e.printStackTrace();
            }

            // Probes tags 0, 1, 2 and so on in the child fragment manager and re-registers each
            // card found at its saved position, stopping at the first tag with no fragment. Each
            // probe draws from getNextTag, so the failing probe also uses up a tag: after
            // restoring tags 0 to 2, the next new card gets tag 4.
            while (true) {
                Object tag = getNextTag();
                Fragment baseCardFragment = getChildFragmentManager()
                        .findFragmentByTag(String.valueOf(tag));
                if (baseCardFragment == null) {
                    break;
                } else {
                    registerFragment((BaseCardFragment) baseCardFragment, tagToIndexMap.get(String.valueOf(tag)));
                    currentIndex++;
                }
            }
        }

        // Runs after the restore, so addCards is skipped when the saved flag says the deck was
        // already built.
        initialize();
    }

    protected <T> void updateCards(T data) {
        // Cards added since the last finalizeCards may not be attached yet.
        if (!mFinalized) {
            throw new UnsupportedOperationException(
                    "Must call finalize() on the Card Deck after adding dynamic card fragments");
        }
        List<Fragment> fragments = getActiveFragments();
        for (Fragment fragment : fragments) {
            // Hands the same data to every live Card. A ClassCastException raised while doing so
            // is swallowed, so cards typed for other data are skipped.
            if (fragment instanceof Card) {
                try {
                    Card<T> card = (Card<T>) fragment;
                    card.setData(data);
                } catch (ClassCastException e) {
                    // not the right data type
                }
            }
        }
    }

    protected void updateCards() {
        if (!mFinalized) {
            throw new UnsupportedOperationException(
                    "Must call finalize() on the Card Deck after adding dynamic card fragments");
        }
        List<Fragment> fragments = getActiveFragments();
        for (Fragment fragment : fragments) {
            // Only cards implementing Updatable are refreshed; any other card is left alone.
            if (fragment instanceof Updatable) {
                Updatable uCard = (Updatable) fragment;
                uCard.update();
            }
        }
    }

    /**
     * Add and register a card at a specific index in the view group
     */
    protected <T extends BaseCardFragment<S>, S> T createAndRegisterCard(Class<T> clazz, int index) {
        return createAndRegisterCard(clazz, index, null);
    }

    /**
     * Integer.MAX_VALUE always exceeds the list size, so the card is appended.
     */
    protected <T extends BaseCardFragment<S>, S> T createAndRegisterCard(Class<T> clazz, S data) {
        return createAndRegisterCard(clazz, Integer.MAX_VALUE, data);
    }

    /**
     * Instantiates the card through its no-argument constructor, passes data only when it is
     * non-null, then registers the card. Any exception along the way, including one from setData
     * or registration, is rethrown wrapped with the constructor message.
     */
    protected <T extends BaseCardFragment<S>, S> T createAndRegisterCard(Class<T> clazz, int index, S data) {
        T card = null;
        try {
            card = clazz.newInstance();
            if (data != null) {
                card.setData(data);
            }
            registerCard(card, index);
        } catch (Exception e) {
            throw new RuntimeException("Card Fragment " + clazz + " must have empty constructor", e);
        }
        return card;
    }

    /**
     * Add and register a card at the end of the view group
     */
    protected <T extends BaseCardFragment<S>, S> T createAndRegisterCard(Class<T> clazz) {
        return createAndRegisterCard(clazz, Integer.MAX_VALUE);
    }

    private void registerCard(BaseCardFragment<?> card, int index) {
        // The commit below is asynchronous, so the deck stays unfinalized until finalizeCards
        // executes it.
        mFinalized = false;
        Object tag = getNextTag();

        // The card is added under its tag as a string, the same form findFragmentByTag uses on
        // restore.
        getChildFragmentManager().beginTransaction()
                .add(getDefaultCardContainer().getId(), card, String.valueOf(tag)).commit();

        // Append: the new card's position is the count of cards registered so far.
        if (index > mFragments.size()) {
            tagToIndexMap.put(tag, currentIndex);
        } else {
            // Insert: every position at or after index moves down by one. With cards at 0, 1 and 2
            // and an index of 1, they become 0, 2 and 3, and the new card takes 1.
            Map<Object, Integer> indexMirror = new HashMap<Object, Integer>();

            for (Object keyTag : tagToIndexMap.keySet()) {
                int idx = tagToIndexMap.get(keyTag);
                if (idx >= index) {
                    indexMirror.put(keyTag, idx + 1);
                } else {
                    indexMirror.put(keyTag, idx);
                }
            }

            indexMirror.put(tag, index);

            tagToIndexMap = indexMirror;
        }

        // Incremented in both branches, so it keeps counting every registered card.
        currentIndex++;
        registerFragment(card, index);
    }

    /**
     * Mark to allow additional cards dynamically
     */
    protected void finalizeCards() {
        // Runs the pending card transactions synchronously
        getChildFragmentManager().executePendingTransactions();
        // The pending adds have now run, so updates are allowed again.
        mFinalized = true;
    }

    protected void registerFragment(BaseCardFragment<?> fragment) {
        registerFragment(fragment, Integer.MAX_VALUE);
    }

    protected void registerFragment(BaseCardFragment<?> fragment, int index) {
        // An index beyond the list size appends without moving any view. Otherwise the reference
        // is inserted and the card's view is placed at the same position in the container, either
        // right away or through a listener once the view exists.
        WeakReference<Fragment> ref = new WeakReference<Fragment>(fragment);

        // Case where we're appending to the end of the stream
        if (index > mFragments.size()) {
            mFragments.add(ref);
        } else {
            mFragments.add(index, ref);

            // removeView comes first because addView rejects a view that still has a parent.
            View view = fragment.getView();
            if (view != null) {
                getDefaultCardContainer().removeView(view);
                getDefaultCardContainer().addView(view, index);
            } else {
                // The view does not exist yet, so the move waits until the card reports that its
                // view was created.
                fragment.setOnViewCreatedListener(getOnViewCreatedListener(index));
            }
        }
    }

    /**
     * Moves a card's view to desiredIndex and rewrites the position map to match, and does nothing
     * if the card has no view yet. desiredIndex names the slot the card is placed before, counted
     * while the card is still in place.
     */
    public void moveFragment(Fragment fragment, int desiredIndex) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        String tag = fragment.getTag();
        if (tag == null) {
            throw new IllegalArgumentException(
                    "Card fragments must follow the built in tagging system! Make sure you call registerFragment");
        }
        // Local position read from the container; it shadows the field of the same name.
        int currentIndex = getDefaultCardContainer().indexOfChild(view);

        Map<Object, Integer> indexMirror = new HashMap<Object, Integer>();

        for (Object keyTag : tagToIndexMap.keySet()) {
            String keyTagString = String.valueOf(keyTag);
            if (!keyTagString.equals(tag)) {
                int idx = tagToIndexMap.get(keyTag);

                // Moving up, for example from 3 to 1: the cards at 1 and 2 shift to 2 and 3.
                if (currentIndex > desiredIndex) {

                    // move up
                    if (idx >= desiredIndex && idx < currentIndex) {
                        indexMirror.put(keyTag, idx + 1);
                    } else {
                        indexMirror.put(keyTag, idx);
                    }
                } else if (currentIndex < desiredIndex) {
                    // move down
                    if (idx > currentIndex && idx < desiredIndex) {
                        indexMirror.put(keyTag, idx - 1);
                    } else {
                        indexMirror.put(keyTag, idx);
                    }
                } else {
                    indexMirror.put(keyTag, idx);
                }
            }

        }
        // Moving down, removing the card frees a slot, so the target drops by one. Going from 1 to
        // 4, the cards at 2 and 3 become 1 and 2, and the card lands at 3, just before the card
        // that was at 4.
        if (currentIndex < desiredIndex) {
            desiredIndex--;
        }
        // The tag string is parsed back to an Integer key, which works only for the numeric tags
        // from getNextTag.
        indexMirror.put(Integer.valueOf(tag), desiredIndex);

        tagToIndexMap = indexMirror;

        // Only the container and the map are reordered; mFragments keeps its registration order.
        getDefaultCardContainer().removeView(view);
        getDefaultCardContainer().addView(view, desiredIndex);
    }

    /**
     * Looks the card up by its position in mFragments, not by its current place in the container.
     */
    public void moveFragment(int fromIndex, int desiredIndex) {

        WeakReference<Fragment> ref = mFragments.get(fromIndex);

        if (ref != null) {
            Fragment fragment = ref.get();

            moveFragment(fragment, desiredIndex);
        }
    }


    /**
     * A new listener is made for each deferred insertion, and it captures the index requested at
     * registration.
     */
    private OnViewCreatedListener getOnViewCreatedListener(final int index) {
        return new OnViewCreatedListener() {

            @Override
            public void onViewCreated(Fragment fragment) {
                View view = fragment.getView();
                // Takes the new view off whatever parent it was attached to, then inserts it into
                // the deck container at the captured index.
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
                getDefaultCardContainer().addView(view, index);
            }
        };
    }

    /**
     * Get all the active fragments
     */
    private List<Fragment> getActiveFragments() {
        // Collects live referents only; cleared references are skipped but stay in mFragments.
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (WeakReference<Fragment> ref : mFragments) {
            Fragment fragment = ref.get();
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        return fragments;
    }

    @Override
    public void onPause() {
        // Cards pause while this fragment is still resumed, and they resume only after it has.
        pauseCardChildren();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCardChildren();
    }

    private void pauseCardChildren() {
        List<Fragment> children = getActiveFragments();
        for (Fragment child : children) {
            // Only CardFragment children receive the forwarded lifecycle calls.
            if (child instanceof CardFragment) {
                try {
                    CardFragment<?> card = (CardFragment<?>) child;
                    card.onPause();
                } catch (ClassCastException e) {

                }
            }
        }
    }

    private void resumeCardChildren() {
        List<Fragment> children = getActiveFragments();
        for (Fragment child : children) {
            if (child instanceof CardFragment) {
                try {
                    CardFragment<?> card = (CardFragment<?>) child;
                    card.onResume();
                } catch (ClassCastException e) {

                }
            }
        }
    }

    /**
     * Only queues detach and remove on the caller's transaction, which the caller must commit; the
     * references stay in mFragments.
     */
    public void removeAllFragments(final FragmentTransaction ft) {
        for (WeakReference<Fragment> ref : mFragments) {
            Fragment fragment = ref.get();
            if (fragment != null) {
                ft.detach(fragment);
                ft.remove(fragment);
            }
        }
    }

    protected List<Object> getTags() {
        return mTags;
    }

    /**
     * The boxed 0 that getNextTag starts from.
     */
    protected Object getFirstTag() {
        return FIRST_TAG;
    }

    /**
     * Post-increment: returns 0 first, then 1, and so on.
     */
    protected Object getNextTag() {
        return mNextTag++;
    }

    /**
     * Returns the first live card in list order whose class is clazz or a subclass of it, or null
     * if none matches.
     */
    public <T extends Fragment> T getFragmentByClass(Class<T> clazz) {
        List<Fragment> fragments = getActiveFragments();
        T fragmentToReturn = null;
        for (Fragment f : fragments) {
            if (clazz.isAssignableFrom(f.getClass())) {
                fragmentToReturn = (T) f;
                break;
            }
        }
        return fragmentToReturn;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map goes into the bundle as a JSON string and is read back with Jackson in
        // onActivityCreated.
        super.onSaveInstanceState(outState);

        //Serialize the map
        outState.putString(INDEX_MAP_KEY, JacksonUtil.toJson(tagToIndexMap));
        outState.putBoolean("isInitialized", isInitialized);
    }

    /**
     * Builds the deck once; later calls, including those after a restore that saved the flag as
     * true, do nothing.
     */
    protected void initialize() {
        if (!isInitialized) {
            addCards();
            isInitialized = true;
        }
    }

    /**
     * When adding Cards to the Deck
     * Called once when the deck is created
     */
    protected abstract void addCards();

    /**
     * container of the rootView being used by the Cards
     */
    protected abstract ViewGroup getDefaultCardContainer();

    /**
     * Called when updating the cards explicitly
     */
    public void update() {
        // Refreshes every Updatable card, and throws if cards were added without a following
        // finalizeCards.
        updateCards();
    }

}
