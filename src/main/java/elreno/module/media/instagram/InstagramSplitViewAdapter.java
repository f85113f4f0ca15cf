/*
 * Supplies rows for a list of Instagram media. Each item gets a video or photo row class based on
 * its type string. An extra loading row is appended while fewer items than the configured maximum
 * are loaded. The extra row exists only through getCount, getItemViewType and getItemId, and its
 * position equals super.getCount(). Row views are built by reflection from a constructor taking a
 * Context, and a recycled view is reused when it has the same class. IDs come from numeric media
 * IDs, falling back to the position.
 */
package elreno.module.media.instagram;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.elreno.module.media.R;

import java.lang.reflect.Constructor;
import java.util.List;

import elreno.module.media.instagram.views.InstagramBaseRowView;
import elreno.module.media.instagram.views.InstagramPhotoRowView;
import elreno.module.media.instagram.views.InstagramVideoRowView;

public class InstagramSplitViewAdapter extends ArrayAdapter<InstagramMedia>
{
    private static final int INSTAGRAM_VIDEO_TYPE = 0;
    private static final int INSTAGRAM_PHOTO_TYPE = 1;
    private static final int LOADING_ROW_TYPE = 2;

    /**
     * Passed into each row's update call, so rows know whether the list is moving.
     */
    public boolean isScrolling = false;

    /**
     * One loading view, inflated on first need and returned for every loading position.
     */
    private View loadingRow;

    /**
     * Max number of Instagram media; below it a loading row is appended
     */
    private int mInstagramMediaMaxCount;

    public InstagramSplitViewAdapter(Context context, int resource, List<InstagramMedia> objects, int instagramMediaMaxCount)
    {
        super(context, resource, objects);
        mInstagramMediaMaxCount = instagramMediaMaxCount;
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();
        // Example with a maximum of 20: 5 loaded items give 6 rows, and 20 give 20. An empty list
        // stays at 0, so it shows no loading row.
        if (count > 0 && (count < mInstagramMediaMaxCount))
        {
            count += 1;
        }
        return count;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Photo is the default for an empty or unrecognized type string.
        int type =INSTAGRAM_PHOTO_TYPE;
        int count = super.getCount();

        // The loading position is one past the last real item, so it is checked before getItem,
        // which would be out of range there.
        if (count > 0 &&
                count < mInstagramMediaMaxCount &&
                position == count)
        {
            type = LOADING_ROW_TYPE;
        }
        else {
            InstagramMedia instagramMedia = getItem(position);
            if (!TextUtils.isEmpty(instagramMedia.type)) {
                // Only the exact strings "video" and "image" are matched; anything else stays a
                // photo row.
                if (instagramMedia.type.equals("video")) {
                    type = INSTAGRAM_VIDEO_TYPE;
                } else if(instagramMedia.type.equals("image")) {
                    type = INSTAGRAM_PHOTO_TYPE;
                }
            }
        }

        return type;
    }
    
    @Override
    public long getItemId(int position) {
        // Long.MIN_VALUE cannot collide with the non-negative positions used as fallback IDs.
        if (getItemViewType(position) == LOADING_ROW_TYPE) { // loading row has Long.MIN_VALUE as its id
            return Long.MIN_VALUE;
        }

        InstagramMedia instagramMedia = getItem(position);
        // The position is kept as the ID when the item is null or its id cannot be parsed.
        long instagramMediaId = position;
        if( instagramMedia != null)
        {
            try {
                // An id containing anything but a plain long number throws, and the position is
                // used instead.
                instagramMediaId = Long.parseLong(instagramMedia.id);
            }
            catch (Exception e)
            {
                //oh well, fall back to using position
            }
        }
        
        return instagramMediaId;
    }
    
    @Override
    public boolean hasStableIds() {
        // Stable IDs let the ListView match rows to items by getItemId across data changes.
        return true;
    }
    
    @Override
    public View getView( int position, View existing, ViewGroup parent )
    {
        // Which view?
        int type = getItemViewType( position );
        
        @SuppressWarnings ( "rawtypes" )
        Class theClass = null;
        // Each real view type maps to a row class built below; the loading type returns early.
        switch( type )
        {
        case INSTAGRAM_VIDEO_TYPE:
            theClass = InstagramVideoRowView.class;
            break;
        case INSTAGRAM_PHOTO_TYPE:
            theClass = InstagramPhotoRowView.class;
            break;
        case LOADING_ROW_TYPE:
            if (loadingRow == null)
            {
                loadingRow = LayoutInflater.from(getContext()).inflate(R.layout.media_social_row_loading, parent, false);
            }
            return loadingRow;
        default:
            break;
        }

        // Item view
        InstagramBaseRowView contentView = null;

        // If existing is not instance of our type, we need to make a new one
        if( existing == null || !theClass.isAssignableFrom( existing.getClass() ) )
        {
            // The row class needs a public constructor taking a Context. Any reflection failure
            // returns a blank View instead of crashing the list.
            try
            {
                @SuppressWarnings ( "unchecked" )
                Constructor<? extends InstagramBaseRowView> constructor = theClass.getConstructor( Context.class );
                contentView = constructor.newInstance( getContext() );
            }
            catch( Exception e )
            {
                return new View( getContext() );
            }
        }
        else
        {
            // A recycled view of the matching class is reused as is.
            contentView = (InstagramBaseRowView) existing;
        }

        // Get the content for this index
        InstagramMedia instagramMedia = getItem( position );
        // Each row gets the current scroll state along with its media, then its list position.
        contentView.update( instagramMedia, isScrolling );
        contentView.setPosition( position );
        return contentView;
    }
    
    public void setPauseVideoOnVisibilityChanged( boolean shouldPause )
    {

    }


}
