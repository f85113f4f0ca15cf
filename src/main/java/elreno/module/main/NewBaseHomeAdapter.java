/*
 * Drives a home-screen RecyclerView list built from three bands. The header band holds a featured
 * card at position 0, an optional verify-email reminder at 1, the active header infos, and an
 * optional "latest" caption row at its end. The middle band is the communications list. The footer
 * band holds the active footer infos, then an optional sign-in reminder last. Subclasses supply
 * the default header and footer infos and map a sporting event's sub-type to a card type.
 * getHeaderCount and getFooterCount recompute the reminder and caption flags from account,
 * authentication and communications state on each call, and the position mappings call them.
 */
package elreno.module.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;
import com.melrera.elreno.fan360.events.Event;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.EventManager;
import elreno.manager.VenueManager;
import elreno.module.main.view.ElrenoViewHolder;
import elreno.util.CommunicationsUtil;
import elreno.util.ResourceUtil;
import elreno.view.googleCard.CommentRequestCardView;
import elreno.view.googleCard.FeaturedVenueCardView;
import elreno.view.googleCard.InformationCardView;
import elreno.view.googleCard.OfferCardView;
import elreno.view.googleCard.OtherFeaturedEventCardView;
import elreno.view.googleCard.SignInReminderCardView;
import elreno.view.googleCard.VerifyReminderCardView;

public abstract class NewBaseHomeAdapter extends RecyclerView.Adapter<ElrenoViewHolder> {

    public abstract ElrenoFixedViewInfo[] initHeaderInfos();
    public abstract ElrenoFixedViewInfo[] initFooterInfos();
    public abstract int getFeaturedCardTypeForKey(EventSubTypeCode key);

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on. Fixed rows
     * also use their type as their stable item id, and infos are found by type. So codes from
     * getFeaturedCardTypeForKey and from header and footer infos need to differ from these and
     * from one another.
     */
    public static final int TYPE_INVALID = -1;
    public static final int TYPE_FEATURED_OTHER = 0;
    private static final int TYPE_COMMENT_REQUEST = 1;
    private static final int TYPE_OFFER = 2;
    private static final int TYPE_INFO_MESSAGE = 3;
    public static final int TYPE_FEATURED_VENUE = 4;
    private static final int TYPE_AUTH_CARD = 5;
    private static final int TYPE_VERIFY_CARD = 6;
    private static final int TYPE_ARBITRARY_LATEST_HEADER = 7;

    /**
     * Backing list for the middle band; adapter position p maps to list index p -
     * getHeaderCount().
     */
    private List<Communication> mCommunications;
    private final ElrenoFixedViewInfo mHeaderInfos[];
    private final ElrenoFixedViewInfo mFootersInfos[];
    /**
     * These flags are written by getHeaderCount and getFooterCount and read by getItemViewType and
     * getIndexForFixedViewInfo. They match current state only right after one of those counts has
     * run.
     */
    private boolean mHasAuthCard;
    private boolean mHasVerifyCard;
    private boolean mHasArbitraryHeader = false;

    /**
     * When headers or footers is null, the abstract init methods are called from here. This runs
     * before the subclass's own field initializers, so those implementations can only use state
     * available at that point.
     */
    public NewBaseHomeAdapter(List<Communication> communications, ElrenoFixedViewInfo headers[], ElrenoFixedViewInfo footers[]) {
        this.mCommunications = communications;
        // Stable ids require getItemId to give a row the same id across changes: fixed rows use
        // their view type and communications use the hash of their id.
        setHasStableIds(true);

        if (headers == null)
            mHeaderInfos = initHeaderInfos();
        else
            mHeaderInfos = headers;

        if (footers == null)
            mFootersInfos = initFooterInfos();
        else
            mFootersInfos = footers;
    }

    ElrenoFixedViewInfo[] getHeaderInfos() {
        return mHeaderInfos;
    }

    ElrenoFixedViewInfo[] getFootersInfos() {
        return mFootersInfos;
    }

    /**
     * Counts only active header infos; the featured card, verify reminder and latest caption are
     * added in getHeaderCount.
     */
    public final int getNonFeaturedHeaderCount() {
        int count = 0;
        for (ElrenoFixedViewInfo info : mHeaderInfos) {
            if (info.isActive())
                count++;
        }
        return count;
    }

    /**
     * Counts only active footer infos, leaving out the sign-in reminder that getFooterCount adds.
     */
    public final int getNonStaticFooterCount() {
        int count = 0;
        for (ElrenoFixedViewInfo info : mFootersInfos) {
            if (info.isActive())
                count++;
        }
        return count;
    }

    /**
     * Returns the active footer infos plus one reminder row. The row appears when signed out (auth
     * card); the verify card for an unverified preferred email is counted in the header. Example: 2 active
     * footers while signed out gives 3. This also rewrites mHasAuthCard and mHasVerifyCard, which
     * getItemViewType reads.
     */
    public final int getFooterCount() {
        int count = getNonStaticFooterCount();
        // additional non-static footers
        mHasVerifyCard = false;
        mHasAuthCard = false;
        AccountManager acctManager = ElrenoProxy.getInstance().getAccountManager();
        AuthenticationManager authMan = ElrenoProxy.getInstance().getAuthenticationManager();
        //set auth or verify email; only the auth card is part of the footer
        if (authMan != null && authMan.isAuthenticated()) {
            if (acctManager != null && acctManager.getAccount() != null && acctManager.getAccount().hasPreferredEmail() &&
                    !acctManager.getAccount().getPreferredEmail().isVerified()) {
                mHasVerifyCard = true;
            }
        } else if (authMan != null) {
            mHasAuthCard = true;
        }
        if (mHasAuthCard) {
            count++;
        }

        return count;
    }

    public ElrenoFixedViewInfo getHeaderInfoByType(int type) {
        return getFixedViewInfo(type, ElrenoFixedViewInfo.FixedViewType.HEADER);
    }

    public ElrenoFixedViewInfo getFooterInfoByType(int type) {
        return getFixedViewInfo(type, ElrenoFixedViewInfo.FixedViewType.FOOTER);
    }

    /**
     * Chooses the card for position 0. A featured event that is not a sporting event with a stat
     * alias and a sub-type key gets TYPE_FEATURED_OTHER, and a fully described sporting event goes
     * to the subclass's getFeaturedCardTypeForKey. With no featured event, a loaded venue gives
     * TYPE_FEATURED_VENUE. With neither, or no event manager, TYPE_INVALID makes position 0 a
     * blank view that binds nothing.
     */
    public final int getFeaturedCardType() {
        int type = TYPE_INVALID;
        EventManager em = ElrenoProxy.getInstance().getEventManager();
        if(em != null) {
            Event featured = em.getFeaturedEvent();
            if(featured != null) {
                if( featured.type == null || featured.type.key != EventTypeCode.SPORTING || !featured.hasStatEventAlias() ||
                        featured.subType == null || featured.subType.key == null) {
                    type = TYPE_FEATURED_OTHER;
                } else {
                    type = getFeaturedCardTypeForKey(featured.subType.key);
                }
            } else {
                VenueManager vm = ElrenoProxy.getInstance().getVenueManager();
                if(vm != null && vm.getVenue() != null) {
                    type = TYPE_FEATURED_VENUE;
                }
            }
        }
        return type;
    }

    /**
     * The result is never below 1, because the featured card is always counted. Example: 2 active
     * infos, signed in with an unverified preferred email and non-empty communications gives 2 + 1
     * featured + 1 verify + 1 caption = 5. Signed out, the same infos give 3.
     */
    public final int getHeaderCount() {
        int count = getNonFeaturedHeaderCount();
       // get the featured card first
        count++;

        mHasVerifyCard = false;
        mHasArbitraryHeader = false;
        AccountManager acctManager = ElrenoProxy.getInstance().getAccountManager();
        AuthenticationManager authMan = ElrenoProxy.getInstance().getAuthenticationManager();
        //set auth or verify email as part of the header
        if(authMan != null && authMan.isAuthenticated()) {
            if(acctManager != null && acctManager.getAccount() != null && acctManager.getAccount().hasPreferredEmail() &&
                    !acctManager.getAccount().getPreferredEmail().isVerified()) {
                mHasVerifyCard = true;
            }
            // The caption row depends on CommunicationsUtil's list rather than mCommunications, so
            // its presence is decided independently of this adapter's rows.
            List<Communication> comms = CommunicationsUtil.getCommunications();
            if(comms != null && !comms.isEmpty()) {
                // This flag is cleared at the start of each call, so it follows the current communications.
                mHasArbitraryHeader = true;
            }
        }

        //Add auth card to footer if unauthed

        if (mHasVerifyCard) {
            count++;
        }
        if(mHasArbitraryHeader) {
            count++;
        }

        return count;
    }

    /**
     * Only edits the backing list; a null object leaves it unchanged.
     */
    public void remove(Communication object) {
        if (object != null) {
            mCommunications.remove(object);
        }
    }

    /**
     * index is an adapter position, so the header count is subtracted: with 3 header rows, index 5
     * inserts at list index 2. If the resulting index is below 0 or past the list size, the
     * exception is caught and nothing is inserted.
     */
    public void insert(Communication object, Integer index) {
        try {
            mCommunications.add(index - getHeaderCount(), object);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Header and footer positions map to a null item, which the object overload ignores, so only
     * communication rows are removed.
     */
    public void remove(int position) {
        if (mCommunications != null) {
            remove(getItem(position));
        }
    }

    /**
     * In this method, any type without a case gets a plain empty View. This includes TYPE_INVALID,
     * types from getFeaturedCardTypeForKey and header or footer info types.
     */
    @Override
    public ElrenoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ElrenoViewHolder holder;
        Context context = viewGroup.getContext();
        switch (viewType) {
            case TYPE_ARBITRARY_LATEST_HEADER:
                TextView textView =  (TextView) LayoutInflater.from(context).inflate(R.layout.home_latest_header, viewGroup, false);
                textView.setText(ResourceUtil.getBrandedStringByName("home_latest_header"));
                holder = new ElrenoViewHolder<>(textView, viewType);
                break;
            case TYPE_COMMENT_REQUEST:
                holder = new ElrenoViewHolder<>(new CommentRequestCardView(context), viewType);
                break;
            case TYPE_OFFER:
                holder = new ElrenoViewHolder<>(new OfferCardView(context), viewType);
                break;
            case TYPE_INFO_MESSAGE:
                holder = new ElrenoViewHolder<>(new InformationCardView(context), viewType);
                break;
            case TYPE_FEATURED_VENUE:
                holder = new ElrenoViewHolder<>(new FeaturedVenueCardView(context), viewType);
                break;
            case TYPE_VERIFY_CARD:
                holder = new ElrenoViewHolder<>(new VerifyReminderCardView(context), viewType);
                break;
            case TYPE_AUTH_CARD:
                holder = new ElrenoViewHolder<>(new SignInReminderCardView(context), viewType);
                break;
            case TYPE_FEATURED_OTHER:
                holder = new ElrenoViewHolder<>(new OtherFeaturedEventCardView(context), viewType);
                break;
            default: //return a card with no content
                holder = new ElrenoViewHolder<>(new View(context), viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ElrenoViewHolder viewHolder, int position) {
        // Each bind starts from a visible row, whatever state a recycled holder was left in.
        viewHolder.itemView.setVisibility(View.VISIBLE);

        int type = getItemViewType(position);

        switch (type) {
            //No content to update
            case TYPE_INVALID:
                break;

            //Use the data held by the view
            case TYPE_COMMENT_REQUEST:
            case TYPE_OFFER:
            case TYPE_INFO_MESSAGE:
                viewHolder.update(getItem(position));
                break;
            case TYPE_FEATURED_VENUE:
                // getFeaturedCardType returns this type only after finding a venue manager with a
                // non-null venue.
                viewHolder.update(ElrenoProxy.getInstance().getVenueManager().getVenue());
                break;

            //Attempt to generically update the view data
            default:
                // Featured event types from getFeaturedCardTypeForKey land here. Testing against
                // getFeaturedCardType first binds the event itself rather than a header info that
                // shares the type.
                if(type == getFeaturedCardType()) {
                    EventManager em = ElrenoProxy.getInstance().getEventManager();
                    if(em != null) {
                        viewHolder.update(em.getFeaturedEvent());
                        break;
                    }
                    //Fall through to generic card if event has disappeared
                }

                // Infos are matched by view type, not by position, so the first header info with
                // this type supplies the data.
                if (isHeader(position)) {
                    //possible header
                    for (ElrenoFixedViewInfo info : mHeaderInfos) {
                        if (info.getViewType() == type) {
                            viewHolder.update(info.getData());
                            return;
                        }
                    }
                }

                // Reminder and caption rows normally match no info here or above, so they keep
                // whatever content their view builds itself.
                if (isFooter(position)) {

                    //possible footer
                    for (ElrenoFixedViewInfo info : mFootersInfos) {
                        if (info.getViewType() == type) {
                            viewHolder.update(info.getData());
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 header rows, 10 communications and 2 footer rows give 16. Calling both counts
        // here also refreshes the reminder and caption flags.
        return mCommunications.size() + getHeaderCount() + getFooterCount();
    }

    /**
     * Footers start right after the communications: with 3 header rows and 10 communications,
     * positions 13 and up are footers.
     */
    protected boolean isFooter(int position) {
        return position >= mCommunications.size() + getHeaderCount();
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    /**
     * Checks run in a fixed order. Position 0 is always the featured card, then come the verify
     * reminder at 1, the caption at the last header position and the sign-in reminder at the last
     * overall position. Other fixed positions are looked up among active infos, and -1 means no
     * match.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (isFooter(position) || isHeader(position)) {
            if (position == 0) {
                return getFeaturedCardType();
            } else if (position == 1 && mHasVerifyCard) {
                viewType = TYPE_VERIFY_CARD;
            } else if(position == getHeaderCount() - 1 && mHasArbitraryHeader) {
                viewType = TYPE_ARBITRARY_LATEST_HEADER;
            } else if (position == getHeaderCount() + getFooterCount() + mCommunications.size() - 1 && mHasAuthCard) {
                viewType = TYPE_AUTH_CARD;
            } else {
                ElrenoFixedViewInfo infoByIndex = getFixedViewInfoByIndex(position);
                viewType = infoByIndex == null ? -1 : infoByIndex.getViewType();
            }
        } else {
            // Communications of any other class get -1, so they get a blank view with no binding.
            Communication comm = getItem(position);
            if (comm instanceof Offer) {
                viewType = TYPE_OFFER;
            } else if (comm instanceof CommentRequest) {
                viewType = TYPE_COMMENT_REQUEST;
            } else if (comm instanceof InformationalMessage) {
                viewType = TYPE_INFO_MESSAGE;
            }
        }
        return viewType;
    }

    public Communication getItem(int position) {
        Communication item = null;
        if (!(isHeader(position) || isFooter(position))) {
            item = mCommunications.get(position - getHeaderCount());
        }
        return item;
    }

    /**
     * Example: a featured row of type 0 gets id 0, while a communication gets its id string's
     * hashCode widened to long.
     */
    @Override
    public long getItemId(int position) {
        Long itemId = 0L;
        if (isFooter(position) || isHeader(position)) { //must have unique and static values
            itemId = ((long) getItemViewType(position));
        } else {
            Communication item = getItem(position);
            itemId = (long) item.id.hashCode();
        }
        return itemId;
    }

    /**
     * A null fixedViewType searches headers first and then footers, so a type present in both
     * resolves to the header info. With no match the result is null.
     */
    private ElrenoFixedViewInfo getFixedViewInfo(int type, ElrenoFixedViewInfo.FixedViewType fixedViewType) {
        ElrenoFixedViewInfo info = null;
        ElrenoFixedViewInfo infos[] = {};

        if (fixedViewType != null) {
            switch (fixedViewType) {
                case HEADER:
                    infos = mHeaderInfos;
                    break;
                case FOOTER:
                    infos = mFootersInfos;
                    break;
                default:
                    break;
            }

            for (ElrenoFixedViewInfo curInfo : infos) {
                if (curInfo.getViewType() == type) {
                    info = curInfo;
                    break;
                }
            }
        } else {
            info = getFixedViewInfo(type, ElrenoFixedViewInfo.FixedViewType.HEADER);
            if (info == null) {
                info = getFixedViewInfo(type, ElrenoFixedViewInfo.FixedViewType.FOOTER);

            }
        }

        return info;
    }

    /**
     * Clears and deactivates before computing the index. getHeaderIndex and getFooterIndex count
     * only earlier active infos, so the row's own slot is unaffected while the counts already
     * exclude it. notifyItemRemoved fires only if the row had been shown.
     */
    private boolean removeFixedView(ElrenoFixedViewInfo fixedViewInfo) {

        if (fixedViewInfo != null) {

            boolean prevState = fixedViewInfo.isActive();
            fixedViewInfo.setData(null);
            fixedViewInfo.setActive(false);

            if (prevState) {
                int indexWanted = getIndexForFixedViewInfo(fixedViewInfo);
                notifyItemRemoved(indexWanted);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Activates before computing the index so the counts include the new row. An insert is
     * notified only when the info was hidden before; an already active info just receives new data
     * without a notification.
     */
    private <T> boolean updateFixedView(ElrenoFixedViewInfo<T> fixedViewInfo, T data) {
        if (fixedViewInfo != null) {
            boolean prevState = fixedViewInfo.isActive();
            fixedViewInfo.setData(data);
            fixedViewInfo.setActive(true);

            if (!prevState) {
                int indexWanted = getIndexForFixedViewInfo(fixedViewInfo);
                notifyItemInserted(indexWanted);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * A non-null object shows or refreshes the info for this view type, and a null one hides it. A
     * type with no info does nothing.
     */
    protected <T> boolean updateFixedViewByType(int fixedViewType, T object) {
        ElrenoFixedViewInfo info = getFixedViewInfo(fixedViewType, null);
        if (info != null) {
            if (object != null) {
                updateFixedView(info, object);
            } else {
                removeFixedView(info);
            }
        }

        return false;
    }

    /**
     * A row counts as a header if any header info has its type. Headers follow the featured card
     * and any verify reminder: verify shown plus one active info before this one gives 2 + 1 = 3.
     * For footers, getItemCount() - getFooterCount() is the first footer position, so 3 headers, 4
     * communications and footer slot 1 give 8.
     */
    private int getIndexForFixedViewInfo(ElrenoFixedViewInfo fixedViewInfo) {
        boolean isHeader = getHeaderInfoByType(fixedViewInfo.getViewType()) != null;
        int index;
        if (isHeader) {
            int holderIndex = getHeaderIndex(fixedViewInfo);
            int numUnshownHolders = getHeaderCount() - getNonFeaturedHeaderCount() - (mHasArbitraryHeader ? 1 : 0);
            index = numUnshownHolders + holderIndex;
        } else {
            int fixedViewIndex = getFooterIndex(fixedViewInfo);
            int lastIndex = getItemCount() + fixedViewIndex;
            int numUnshownFooters = getFooterCount();
            index = lastIndex - numUnshownFooters;
        }

        return index;
    }

    /**
     * Counts active infos before the given one, so the result is its slot among shown footers
     * whether or not it is active itself. Returns -1 if it is not in the array.
     */
    private int getFooterIndex(ElrenoFixedViewInfo fixedViewInfo) {
        int index = 0;

        for (ElrenoFixedViewInfo infoItr : mFootersInfos) {
            if (infoItr.equals(fixedViewInfo)) {
                return index;
            }

            if (infoItr.isActive()) {
                index++;
            }
        }

        return -1;
    }

    private int getHeaderIndex(ElrenoFixedViewInfo fixedViewInfo) {
        int index = 0;

        for (ElrenoFixedViewInfo infoItr : mHeaderInfos) {
            if (infoItr.equals(fixedViewInfo)) {
                return index;
            }

            if (infoItr.isActive()) {
                index++;
            }
        }

        return -1;
    }

    /**
     * Maps a position to the active footer at that offset from the first footer position. The
     * sign-in reminder's position lies past the active infos and yields null.
     */
    protected ElrenoFixedViewInfo getFooterInfoByIndex(int index) {
        int scalePosition = getItemCount() - getFooterCount();

        if (index < scalePosition)
            return null;

        int footerIndex = index - getItemCount() + getFooterCount();

        int foundItr = 0;
        for (ElrenoFixedViewInfo info : mFootersInfos) {
            if (info.isActive()) {
                if (foundItr == footerIndex)
                    return info;

                foundItr++;
            }
        }

        return null;
    }

    /**
     * Header infos fill the range that ends before the latest header when it is shown, else at
     * getHeaderCount() - 1. Example: 5 headers with 2 active infos and no latest header map
     * positions 3 and 4 to the first and second active infos.
     */
    protected ElrenoFixedViewInfo getHeaderInfoByIndex(int index) {
        // The range starts after the featured card and any verify reminder, so at position 1 or 2.
        int startingRange = getHeaderCount() - getNonFeaturedHeaderCount() - (mHasArbitraryHeader ? 1 : 0);

        if (index < startingRange || index > getHeaderCount() - 1)
            return null;


        int headerIndex = index - startingRange;
        int foundItr = 0;

        for (ElrenoFixedViewInfo info : mHeaderInfos) {
            if (info.isActive()) {
                if (foundItr == headerIndex)
                    return info;

                foundItr++;
            }
        }

        return null;
    }

    /**
     * Positions in the communications band give null.
     */
    protected ElrenoFixedViewInfo getFixedViewInfoByIndex(int position) {
        ElrenoFixedViewInfo outputInfo = null;
        if (isHeader(position)) {
            outputInfo = getHeaderInfoByIndex(position);
        } else if (isFooter(position)) {
            outputInfo = getFooterInfoByIndex(position);
        }

        return outputInfo;
    }

    /**
     * Describes one optional header or footer row: a view type fixed at construction, whether the
     * row is currently shown, and the data bound to it. New infos start inactive, so they take no
     * position until activated.
     */
    public static class ElrenoFixedViewInfo<T> {

        public enum FixedViewType {
            HEADER, FOOTER;
        }

        //we keep a reference to the data that is being represented by the view,
        //in case we need to show it again.
        private T mData;
        private boolean mActive;
        private int mViewType;

        public ElrenoFixedViewInfo(int initViewType) {
            this.mViewType = initViewType;
        }

        public T getData() {
            return mData;
        }

        public void setData(T mData) {
            this.mData = mData;
        }

        public boolean isActive() {
            return mActive;
        }

        public void setActive(boolean mActive) {
            this.mActive = mActive;
        }

        public int getViewType() {
            return mViewType;
        }
    }
}
