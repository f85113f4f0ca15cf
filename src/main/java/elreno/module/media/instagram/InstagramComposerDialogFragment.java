/*
 * Builds an alert dialog for writing an Instagram comment. It has a custom title with the target
 * user's picture and username, an edit box, and Send and Cancel buttons. newInstance stores the
 * user before the dialog is created. The title and edit box are filled only once the content view
 * has a nonzero width. If the view has no width yet, the fragment registers itself as a global
 * layout listener, fills them on the first layout with a width, and then unregisters. Both buttons
 * have null listeners, so pressing either just dismisses the dialog.
 */
package elreno.module.media.instagram;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.melrera.elreno.fan360.instagram.InstagramUser;
import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.view.SimpleAssetImageView;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class InstagramComposerDialogFragment
    extends BaseElrenoDialogFragment
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * userIn may be null; updateUI then leaves the title empty and does not focus the edit box.
     */
    public static InstagramComposerDialogFragment newInstance( InstagramUser userIn )
    {
        InstagramComposerDialogFragment fragment = new InstagramComposerDialogFragment();
        fragment.setInstagramUser( userIn );

        return fragment;
    }
    
    // Internal pieces
    private View mInternalView;
    private InstagramUser mUser;
    private View mTitleView;
    
    // Dialog objects
    private SimpleAssetImageView mProfileImage;
    private TextView mUserName;
    private EditText mEditText;
    
    private void setInstagramUser( InstagramUser userIn )
    {
        mUser = userIn;
    }
    
    @Override
    @SuppressLint ( "InflateParams" )
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The superclass result is discarded; this method builds and returns its own AlertDialog.
        super.onCreateDialog( savedInstanceState );
        
        // Access typed values needed
        Activity context = getActivity();
        
        // Setup the builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
        
        // Internal view for content of alert
        mInternalView = LayoutInflater.from( context ).inflate( R.layout.media_instagram_composer, null );
        // The view is inflated with a null parent because the dialog provides none yet, which is
        // why the InflateParams lint warning is suppressed.
        alertDialogBuilder.setView( mInternalView );

        // The dialog title
        mTitleView = LayoutInflater.from( context ).inflate( R.layout.media_instagram_composer_title_view, null );
        alertDialogBuilder.setCustomTitle( mTitleView )
                .setPositiveButton(R.string.media_social_instagram_send, null)
                .setNegativeButton(R.string.dialog_negative_cancel, null);
        
        // Dialog objects
        mProfileImage = (SimpleAssetImageView) mTitleView.findViewById( R.id.instagramProfileImage );
        mUserName = (TextView) mTitleView.findViewById( R.id.instagramUserName );
        mEditText = (EditText) mInternalView.findViewById( R.id.commentEditText );
        
        // Create and set dialog not cancelable outside
        AlertDialog dialog = alertDialogBuilder.create();
        // Taps outside do not dismiss the dialog, so a stray touch cannot throw away a half-typed
        // comment.
        dialog.setCanceledOnTouchOutside( false );
        
        // If internal width is set, just update immediately, otherwise wait for layout
        if( mInternalView.getWidth() > 0 )
        {
            updateUI();
        }
        else
        {
            // Before its first layout the view has width 0, so this branch waits. onGlobalLayout
            // finishes the setup.
            mInternalView.getViewTreeObserver().addOnGlobalLayoutListener( this );
        }

        return dialog;
    }
    
    private void updateUI()
    {
        // Without a user, nothing is filled in and focus is not requested.
        if( mUser != null )
        {
            InstagramUser user = mUser;
            if( !TextUtils.isEmpty( user.profile_picture ) )
            {
                mProfileImage.loadExternalAsset( Uri.parse( user.profile_picture ), false );
            }
            
            if( !TextUtils.isEmpty( user.username ) )
            {
                mUserName.setText( user.username );
            }

            // Focus goes to the edit box so typing starts there.
            mEditText.requestFocus();
        }
    }
    
    private View getInternalView()
    {
        return mInternalView;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // OnGlobalLayoutListener overrides
    
    @Override
    @TargetApi ( 16 )
    public void onGlobalLayout()
    {
        // Layout passes that still report width 0 are ignored, and the listener stays registered
        // until a width appears.
        if( getInternalView() != null && getInternalView().getWidth() != 0 )
        {
            // removeOnGlobalLayoutListener exists from API 16; older devices use
            // removeGlobalOnLayoutListener. Removing the listener stops updateUI, and with it the
            // image load, from running on every later layout pass.
            if( OS.hasJellyBeanLevel16() )
            {
                getInternalView().getViewTreeObserver().removeOnGlobalLayoutListener( this );
            }
            else
            {
                getInternalView().getViewTreeObserver().removeGlobalOnLayoutListener( this );
            }

            updateUI();
        }
    }
}
