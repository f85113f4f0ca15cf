/*
 * Featured-event card that inflates new_featured_event_view into itself and shows a hero image,
 * the event's localized primary name and its long date-time string. The base setData flow calls
 * initialize, which fills these views from getData. Because isClickable returns true, a tap on any
 * part of the card reaches onCardClicked, which opens EventPreviewActivity with the event id.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.module.event.EventPreviewActivity;
import elreno.util.LocalizedStringUtil;
import elreno.util.NewEventUtil;
import elreno.view.SimpleAssetImageView;

/**
 * Card for a featured event.
 */
public class OtherFeaturedEventCardView extends BaseFeaturedEventCardView
{
    private SimpleAssetImageView mEventImage;

    private TextView mEventName;
    private TextView mEventTime;

    /**
     * Gives the base class the image view that was bound in the constructor; it is null until
     * inflation completes.
     */
    @Override
    protected SimpleAssetImageView getHeroImageView()
    {
        return mEventImage;
    }

    public OtherFeaturedEventCardView(Context context)
    {
        this(context, null);
    }

    public OtherFeaturedEventCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OtherFeaturedEventCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.new_featured_event_view, this);

        mEventImage = (SimpleAssetImageView) findViewById(R.id.eventImage);
        mEventImage.setRetainImage(true);
        // The placeholder drawable is what the image view shows until an image is set.
        mEventImage.setDefaultImage(R.drawable.brand_placeholder_image);

        mEventName = (TextView) findViewById(R.id.eventName);
        mEventTime = (TextView) findViewById(R.id.eventTime);
    }

    /**
     * This is read by the ElrenoCardView constructor before this class's fields exist, so it
     * returns a constant.
     */
    @Override
    public boolean isClickable()
    {
        return true;
    }

    /**
     * Runs from setData after the new event is stored, so getData already holds the event being
     * shown.
     */
    @Override
    protected void initialize()
    {
        initDefaultHeroImage();
        mEventName.setText(LocalizedStringUtil.getString(getData().primaryName));
        mEventTime.setText(NewEventUtil.getEventLongDateTimeString(getContext(), getData()));
    }

    @Override
    public void onCardClicked()
    {
        // The event id is passed under the extra key "mEventId".
        getContext().startActivity(new Intent(getContext(), EventPreviewActivity.class).putExtra("mEventId", getData().id));
    }
}
