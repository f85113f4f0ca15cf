/*
 * Shows a single photo: parseExtras reads the PhotoContent passed under PHOTO_CONTENT, and
 * onCreate places a detail fragment for that photo in the layout's fragmentContainer.
 */
package elreno.module.media;

import android.os.Bundle;

import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import elreno.module.ElrenoActivity;

public class MediaSinglePhotoViewerActivity extends ElrenoActivity
{
	public static final String PHOTO_CONTENT = "photoContent";
	private PhotoContent        mPhoto;
	
	@Override
	public void parseExtras(Bundle extras)
	{
		super.parseExtras(extras);

		if (extras != null && extras.containsKey(PHOTO_CONTENT)) 
		{
			mPhoto = (PhotoContent) extras.getParcelable(PHOTO_CONTENT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// mPhoto is non-null here only if parseExtras has already run. The fragment is added only
		// on a fresh start, because after recreation the fragment manager restores the earlier one
		// and a second add would stack a copy.
		if (mPhoto != null && savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
			.add(R.id.fragmentContainer, MediaPhotoViewFragment.MediaPhotoViewDetailFragment.newInstance(mPhoto)).commit();
		}
	}
	
	@Override
	public int getContentResourceID()
	{
		return R.layout.media_photo_view_single;
	}
}
