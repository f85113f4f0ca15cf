package elreno.module.event.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.EventStatus;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import elreno.module.main.WebViewActivity;
import elreno.util.BitmapUtil;
import elreno.util.NewEventUtil;
import elreno.util.StatsUtil;
import elreno.view.SimpleAssetImageView;

/**
 * An event list row. Subclasses add extra content by overriding getContentLayout().
 */
public class BaseEventListRow extends RelativeLayout {
	private SimpleAssetImageView eventImage;
	private TextView eventTime;
	private TextView eventImageText;
	private ViewGroup eventRowContent;

	private boolean mScrolling;
	
	public BaseEventListRow(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.event_row_simple, this);

		eventImage = (SimpleAssetImageView)findViewById(R.id.eventImage);
		eventTime = (TextView)findViewById(R.id.eventTime);
		eventImageText = (TextView)findViewById(R.id.eventImageText);
		eventRowContent = (ViewGroup)findViewById(R.id.eventRowContent);

		// Make our images all pretty like
		eventImage.setScaleFactor(BitmapUtil.getImageScalingFactor(getContext()));
		eventImage.showGradientLayer(true);
		eventImage.setDefaultImage(R.drawable.brand_placeholder_image);
		
		// If we have a special layout for this item, add it to place holder
		if (getContentLayout() != 0) {
			// This runs inside the base constructor, before any subclass field is set, so
			// overrides must return a constant.
			inflater.inflate(getContentLayout(), eventRowContent);
		}
	}
	
	// 0 means there is no special layout needed
	protected int getContentLayout() {
		return 0;
	}
	
	/**
	 * Sets the event associated with this list row
	 * @param event The event
	 */
	public void update(final Event event, boolean isScrolling) {

		// While scrolling, images are not loaded
		mScrolling = isScrolling;
		
		// The tag holds the id of the event last bound here. It decides between refilling the row
		// and reusing it.
		if (null == event) {
			clear();

		// If we have a good view to reuse, reuse it
		} else if (getTag() != null && getTag().equals(event.id)) {
			
			// Make sure we have an image to go with the view
			if (!eventImage.hasResult()) {
				// The same event is being shown again, so only a missing image is retried, for
				// example after a bind during scrolling skipped it.
				loadImage(event);
			}

		// Otherwise reset the view and fill it for this event
		} else {
			
			// The row is reset first so that text and click state from the previous event don't
			// carry over.
			clear();
			eventImage.showGradientLayer(true);
			
			// Set up the event image
			loadImage(event);
			
			String eventTimeString = NewEventUtil.getEventLongDateTimeStringNoEndTime(getContext(), event);
			eventTime.setText(eventTimeString);

			// Lets check to see if we are within the game allocation
            boolean isEventInGame = NewEventUtil.isCurrentOrFutureEvent(event);
            // Stats override the date check only when they exist and the status is not GAME_DAY.
            if (isEventInGame && event.statEvent != null && event.statEvent.gameStats != null
                    && event.statEvent.gameStats.status != EventStatus.GAME_DAY) {
                // Outside of game day, only a game still in progress counts
                isEventInGame = StatsUtil.inGame(event.statEvent.gameStats) && event.statEvent.gameStats.status != EventStatus.POST_GAME;
            }

			// Add on the the ticket call to action text
			if (event.hasTicketAlias() && isEventInGame) {
				// If the event is in game but has no ticket alias, this text stays hidden as
				// clear() left it.
				eventImageText.setVisibility(View.VISIBLE);
				eventImageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_tix_icon, 0, 0, 0);
				eventImageText.setText(R.string.event_buy_tickets);
				eventImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						getContext().startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("mUrl", event.getTicketAlias().value));
					}
				});
				
			// We must not have a ticket link, lets make sure we are post game and give them the recap text
			} else if (!isEventInGame) {
				// Any event no longer in game gets the recap label and a non-clickable image.
				eventImageText.setVisibility(View.VISIBLE);
				eventImageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				eventImageText.setText(R.string.event_recap);
				eventImage.setClickable(false);
			}
						
			// Keep track of the id for later reference
			setTag(event.id);
		}
	}
	
	private void loadImage(final Event event) {
		// While scrolling, no image is requested. A later update for the same event with scrolling
		// off loads it.
		if (!mScrolling) {
			eventImage.loadAsset(event.getPrimaryAssetId());
		}
	}
		
	/**
	 * Puts the row back to its empty state: no image, TBA time, hidden overlay text and an image
	 * that can't be clicked.
	 */
	public void clear() {
		eventImage.clearImageDrawable();
		eventTime.setText(R.string.event_tba);
		eventImageText.setVisibility(View.GONE);
		eventImage.setClickable(false);
	}
}
