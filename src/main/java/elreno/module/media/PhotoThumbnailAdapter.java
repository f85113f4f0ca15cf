/*
 * Supplies thumbnail image views for a list of PhotoContent items and reuses recycled views where
 * it can. While the public isScrolling flag is set, a bound view gets no load call until it is
 * bound again.
 */
package elreno.module.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import java.util.List;

import elreno.util.BitmapUtil;
import elreno.view.SimpleAssetImageView;

public class PhotoThumbnailAdapter extends ArrayAdapter<PhotoContent>
{
    private int mLayout;

    /**
     * Set by the adapter's owner and read only in getView.
     */
    public boolean isScrolling = false;

    public PhotoThumbnailAdapter(Context context, int thumbLayout, List<PhotoContent> objects)
    {
        super(context, thumbLayout, objects);

        mLayout = thumbLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        PhotoContent thumbnailPhoto = getItem(position);
        SimpleAssetImageView view;
        if (convertView == null)
        {
            // The inflated layout's root must be a SimpleAssetImageView. Scale factor and border
            // style are set once, when the view is created.
            view = (SimpleAssetImageView) LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
            view.setScaleFactor(BitmapUtil.getImageScalingFactor(getContext()));
            view.setBorderStyle(1);
            convertView = view;
        }
        else
        {
            view = (SimpleAssetImageView) convertView;
            // An empty asset id means nothing is loaded, so there is nothing to clear. Ids
            // matching without regard to case keep the image, so rebinding the same photo shows no
            // blank.
            String assetId = view.getAssetId();
            // Drop the recycled image if it belongs to a different photo
            if (!TextUtils.isEmpty(assetId) && !assetId.equalsIgnoreCase(thumbnailPhoto.thumbnailId))
            {
                view.clearImageDrawable();
            }
        }
        // Background and border are applied again on every bind, for new and recycled views alike.
        view.setBackgroundResource(R.color.card_background);
        view.setBorderColorResource(R.color.card_border);
        view.setBorderWidth(1.0f);


        if (!isScrolling)
        {
            // While scrolling, the view keeps what it had: either a cleared image or this same
            // photo's image.
            view.loadAsset(thumbnailPhoto.thumbnailId, false);
        }
        return convertView;
    }
}
