/*
 * Shows a venue's image at a 16:9 height computed from its measured width, with the venue's
 * localized name and primary address underneath. The image is sized and loaded at once when the
 * view already has a size, and otherwise after a layout pass gives it one. The card is not
 * clickable. New data counts as a change when the venue id differs or the image has no result yet.
 */
package elreno.view.googleCard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.OS;
import elreno.util.CommonUtil;
import elreno.util.LocalizedStringUtil;
import elreno.view.SimpleAssetImageView;

public class FeaturedVenueCardView extends ElrenoCardView<Venue> {

    private SimpleAssetImageView mVenueImage;
    private final TextView mVenueName;
    private final TextView mVenueAddress;

    public FeaturedVenueCardView(Context context) {
        this(context, null);
    }

    public FeaturedVenueCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeaturedVenueCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPreventCornerOverlap(false);

        // Inflates the layout directly into this view before the child views are looked up.
        LayoutInflater.from(context).inflate(R.layout.new_featured_venue_view, this);

        mVenueImage = (SimpleAssetImageView) findViewById(R.id.venueImage);
        mVenueImage.setRetainImage(true);
        mVenueName = (TextView) findViewById(R.id.venueName);
        mVenueAddress = (TextView) findViewById(R.id.venueAddress);
    }

    @Override
    protected void initialize() {
        final Venue venue = getData();
        // Before the first layout the size is zero, so sizing is deferred to a global layout
        // listener.
        if (mVenueImage.getHeight() != 0 && mVenueImage.getWidth() != 0) {
            initVenueImage();
        } else {
            mVenueImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    // The listener stays registered through layout passes that still report a zero
                    // size, and removes itself only after sizing once, so later passes do not
                    // resize the image again.
                    if (mVenueImage.getHeight() > 0 && mVenueImage.getWidth() > 0) {
                        FeaturedVenueCardView.this.initVenueImage();
                        // removeOnGlobalLayoutListener exists from API 16; older versions only
                        // offer removeGlobalOnLayoutListener.
                        if (OS.hasJellyBeanLevel16()) {
                            mVenueImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mVenueImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        mVenueName.setText(LocalizedStringUtil.getString(venue.name));
        if (venue.getPrimaryAddress() != null) {
            mVenueAddress.setText(CommonUtil.parseAddress(venue.getPrimaryAddress()));
        } else {
            // Clears the previous venue's address when this venue has none.
            mVenueAddress.setText(null);
        }
    }

    protected void initVenueImage() {
        int width = mVenueImage.getWidth();

        // 16:9 aspect ratio
        int h = (int) (width / 16f * 9f);
        ViewGroup.LayoutParams layoutParams = mVenueImage.getLayoutParams();
        layoutParams.height = h;
        mVenueImage.setLayoutParams(layoutParams);
        mVenueImage.setDesiredHeight(h);

        String assetId = getData().getPrimaryAssetId();
        // Without an asset id the image is sized but nothing is loaded.
        if (!TextUtils.isEmpty(assetId)) {
            mVenueImage.loadAsset(assetId);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    protected boolean shouldUpdate(Venue oldData, Venue newData) {
        // A venue whose image has no result yet always counts as changed, so rebinding the same
        // venue gives the image another chance to load.
        return !oldData.id.equals(newData.id) || !mVenueImage.hasResult();
    }

    @Override
    protected boolean isValidObject(Venue object) {
        return object != null && !TextUtils.isEmpty(object.id);
    }
}
