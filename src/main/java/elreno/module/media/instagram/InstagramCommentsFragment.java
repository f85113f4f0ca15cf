/*
 * Shows the comments of one Instagram media item. onCreateView inflates the list and attaches the
 * adapter and a scroll listener. The hosting activity then calls setMediaIdWithCaption, which
 * stores the caption and requests comments from InstagramService. On success, the caption, if any,
 * becomes a synthetic first comment added ahead of the fetched ones. Because the success callback
 * uses mAdapter, setMediaIdWithCaption has to run after onCreateView. The menu's comment item
 * opens the composer dialog for the caption's author.
 */
package elreno.module.media.instagram;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrera.elreno.fan360.instagram.InstagramComment;
import com.melrera.elreno.fan360.instagram.InstagramMediaCaption;
import com.melrera.elreno.fan360.instagram.InstagramMediaComments;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;

import elreno.module.BaseModuleFragment;
import elreno.module.media.MediaServiceManager;
import elreno.module.media.service.InstagramService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.OnLoadingScrollListener;

public class InstagramCommentsFragment extends BaseModuleFragment implements OnLoadingScrollListener.ScrollingStateDelegate {

    private ListView mInstagramCommentList;

    private InstagramCommentArrayAdapter mAdapter;
    private InstagramMediaCaption mCaption;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.media_instagram_comments_fragment, container, false);
        mInstagramCommentList = (ListView)view.findViewById( R.id.instagramCommentList );
        // Needs mInstagramCommentList set first, since it attaches the adapter and listeners to
        // it.
        afterViews();
        return view;
    }
    
    public void setMediaIdWithCaption( String mediaId, InstagramMediaCaption captionIn )
    {
        // Stored before the request starts because both onSuccess and the comment menu item read
        // it.
        mCaption = captionIn;
        loadCommentsForMediaId( mediaId );
    }

    private void afterViews()
    {
        setHasOptionsMenu( true );
        mAdapter = new InstagramCommentArrayAdapter(getActivity(), R.layout.media_instagram_comments_row);
        mInstagramCommentList.setAdapter(mAdapter);
        // A transparent drawable as divider hides the lines between rows.
        mInstagramCommentList.setDivider( getContext().getResources().getDrawable( R.drawable.transperent_drawable ) );
        mInstagramCommentList.setSelector( new ColorDrawable( Color.TRANSPARENT ) );
        
        // The listener reports scroll state back through onScrolling, which passes it to the
        // adapter.
        mInstagramCommentList.setOnScrollListener( new OnLoadingScrollListener( this, true ) );
    }

    @Override
    public void onScrolling( boolean isScrolling ) {
        // mAdapter is null until onCreateView has run.
        if( mAdapter != null ) {
            mAdapter.isScrolling = isScrolling;
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = true;
        int id = item.getItemId();

        if( id == R.id.comment )
        {
            // Without a caption the dialog gets a null user, and its title shows no name or
            // picture.
            InstagramComposerDialogFragment instagramDialog = InstagramComposerDialogFragment.newInstance( mCaption != null ? mCaption.from : null );
            instagramDialog.show( getFragmentManager(), "InstagramCommentComposer" );
        }
        else
        {
            handled = super.onOptionsItemSelected( item );
        }

        return handled;
    }

    private void loadCommentsForMediaId( String mediaId )
    {
        // A null or empty ID sends no request and shows no progress.
        if (!TextUtils.isEmpty(mediaId))
        {
            showProgress();

            InstagramService instagramService = MediaServiceManager.getDefault().getInstagramService();
            instagramService.getCommentsForMediaId( mediaId, new ServiceCallback<InstagramMediaComments>() {
                @Override
                public boolean handleAnyError( TaskError error ) {
                    showStatusError( R.string.status_msg_generic_error );
                    return true;
                }

                @Override
                protected void onComplete() {
                    // Hides the progress indicator shown before the request was sent.
                    hideProgress();
                }

                @Override
                public void onSuccess(InstagramMediaComments result) {

                    // Capacity of one more than the fetched count leaves room for the caption
                    // entry.
                    ArrayList<InstagramComment> comments
                            = new ArrayList<InstagramComment>(result.data.size() + 1);

                    if (mCaption!=null) {
                        //Add the first comment as the caption
                        InstagramComment captionComment = new InstagramComment();
                        // Copying time, text and author lets the adapter render the caption like
                        // any other comment, with bold name and elapsed time.
                        captionComment.created_time = mCaption.created_time;
                        captionComment.text = mCaption.text;
                        captionComment.from = mCaption.from;

                        comments.add(captionComment);
                    }

                    comments.addAll(result.data);
                    mAdapter.addAll(comments);
                    // Makes the ListView redraw after the whole batch has been added.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
