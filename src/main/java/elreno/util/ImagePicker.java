package elreno.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.melrera.elreno.core.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import elreno.OS;
import elreno.cache.BitmapCacheManager;

/**
 * A class that provides functionality to select an image from either camera or
 * photo library.
 * The delegate needs to implement 4 methods to handle resolution and outcome:
 * error(), resultImage(Bitmap)  and preferredImageWidth() and preferredImageHeight()
 *
 */
public class ImagePicker
{
	// Image size defaults
	private static final int CROP_IMAGE_WIDTH_DEFAULT = 200;
	private static final int CROP_IMAGE_HEIGHT_DEFAULT = 200;

	// Request Codes
	public static final int SELECT_SOURCE_REQUEST_CODE = 200;
	/**
	 * Results for both codes must be passed to onActivityResult. The codes must not clash with the
	 * host fragment's other request codes.
	 */
	public static final int CROP_IMAGE_REQUEST_CODE = 201;

	/**
	 * This starts as the camera output file and is replaced by a Uri returned from the chooser. It
	 * stays as before, possibly null, when no cache dir exists.
	 */
	private Uri uri;

	private Context mContext;
	private Fragment mFragment;
	private ImagePickerDelegate mDelegate;

	/**
	 * With a null fragment, pick and cropImage do nothing.
	 */
	public ImagePicker(Fragment fragment, Context context, ImagePickerDelegate delegate)
	{
		mContext = context;
		mFragment = fragment;
		mDelegate = delegate;
	}

	/**
	 * Show a chooser with options to select the image source.
	 */
	public void pick()
	{
		if (mFragment != null)
		{
			// Get temporary file to capture an image
			File file;
			// Every pick reuses the same "tmp" file in the "Image" cache dir, overwriting the
			// previous capture.
			File dir = BitmapCacheManager.getDiskCacheDir(mContext, "Image");
			if (dir != null)
			{
				if (!dir.exists())
				{
					// mkdir creates only the last level, and its result is not checked.
					dir.mkdir();
				}

				file = new File(dir, "tmp");
				uri = Uri.fromFile(file);
			}

			// Create an array of implicit intents for each application that can handle image capture and a chooser
			// for selecting image source
			List<Intent> cameraIntents = new ArrayList<>();
			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final List listCam = mContext.getPackageManager().queryIntentActivities(captureIntent, 0);
			for (Object aListCam : listCam)
			{
				ResolveInfo res = (ResolveInfo) aListCam;
				final String packageName = res.activityInfo.packageName;
				// One explicit intent per camera app, each shown as its own entry next to the
				// gallery in the chooser.
				final Intent intent = new Intent(captureIntent);
				intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				intent.setPackage(packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				cameraIntents.add(intent);
			}

			// Setup an intent for the photo library image source
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

			// Display an intentChooser to allow user to select source of the image
			Intent chooserIntent = Intent.createChooser(galleryIntent, mFragment.getString(R.string.image_picker_select_source));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
			// The result arrives in the fragment, which must forward it to onActivityResult.
			mFragment.startActivityForResult(chooserIntent, SELECT_SOURCE_REQUEST_CODE);
		}
	}

	/**
	 * Handle results from an image source and cropping.
	 *
	 * @param requestCode Request code for request to get an image from camera,
	 * photo library or to crop an image
	 * @param resultCode  Result code for the request
	 * @param data        Result data from the intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, such as a cancel, is dropped without a delegate
		// callback.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == SELECT_SOURCE_REQUEST_CODE)
			{
				// Get Uri for imported/captured image
				if (data != null)
				{
					// With no data Uri, the temp file uri set in pick() is kept, since that is
					// where the capture was asked to write.
					Uri imported = data.getData();
					if (imported != null)
					{
						uri = imported;
					}
				}

				// Crop image
				if (uri != null)
				{
					// A bitmap comes back only when no crop activity exists. Otherwise the result
					// arrives later under CROP_IMAGE_REQUEST_CODE.
					Bitmap result = cropImage(uri);
					if (result != null)
					{
						setResultImage(result);
					}
				}
			}
			else if (requestCode == CROP_IMAGE_REQUEST_CODE)
			{
				if (data != null && data.getExtras() != null)
				{
					// Present when the crop was started with return-data true.
					Bitmap result = data.getExtras().getParcelable("data");

					if (result != null)
					{
						setResultImage(result);
						return;
					}
				}

				// Fall back to the temp file written through the output uri
				Bitmap mBitmap = BitmapFactory.decodeFile(getTempFile().getAbsolutePath());
				if (mBitmap != null)
				{
					setResultImage(mBitmap);
				}
				else
				{
					// Reached when neither the intent nor the temp file gave a bitmap.
					error();
				}
			}
		}
	}

	/**
	 * Crop the image
	 *
	 * @param uri Uri of the image to be cropped
	 * @return Bitmap if cropping is not supported, null otherwise
	 */
	private Bitmap cropImage(final Uri uri)
	{
		Bitmap mCroppedImage = null;

		// Check for valid fragment
		if (mFragment == null)
		{
			return null;
		}

		// Get the preferred size from the delegate, falling back to density scaled defaults
		int croppedWidth = 0;
		int croppedHeight = 0;
		if(mDelegate != null){
			croppedWidth = mDelegate.preferredImageWidth();
			croppedHeight = mDelegate.preferredImageHeight();
		}
		if(croppedWidth <= 0){
			// The defaults are 200 in density-independent units. For example, density 2.0 gives
			// 400 px.
			croppedWidth = (int) (CROP_IMAGE_WIDTH_DEFAULT * mFragment.getResources().getDisplayMetrics().density);
		}
		if(croppedHeight <= 0){
			croppedHeight = (int) (CROP_IMAGE_HEIGHT_DEFAULT * mFragment.getResources().getDisplayMetrics().density);
		}

		// Determine if we have crop support on this device
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setType("image/*");
		List listCrop = mContext.getPackageManager().queryIntentActivities(cropIntent, 0);
		// The first activity that resolves the crop action is used. If none resolves it, the image
		// is scaled here instead.
		if (listCrop.size() > 0)
		{
			ResolveInfo res = (ResolveInfo) listCrop.get(0);
			final String packageName = res.activityInfo.packageName;
			cropIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			cropIntent.setPackage(packageName);
			cropIntent.setData(uri);

			cropIntent.putExtra("outputX", croppedWidth);
			cropIntent.putExtra("outputY", croppedHeight);
			// The aspect ratio is the target size itself, so the crop keeps the output
			// proportions.
			cropIntent.putExtra("aspectX", croppedWidth);
			cropIntent.putExtra("aspectY", croppedHeight);
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("noFaceDetection", true);

			// These devices return the cropped image in the intent, the others write it to a temp file
			if (OS.hasJellyBeanLevel16() || OS.isGalaxyS3() || OS.isDroidX())
			{
				cropIntent.putExtra("return-data", true);
			}
			else
			{
				File file = getTempFile();

				if (file.exists())
				{
					// A stale file is removed so that a crop app writing nothing falls through to
					// error() instead of returning an earlier image.
					file.delete();
				}

				cropIntent.putExtra("return-data", false);
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}

			mFragment.startActivityForResult(cropIntent, CROP_IMAGE_REQUEST_CODE);
		}
		else
		{
			try
			{
				// Resize image if cropping is not supported
				Bitmap mSelectedBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
				// Scales to the exact target size without keeping the source aspect ratio.
				mCroppedImage = Bitmap.createScaledBitmap(mSelectedBitmap, croppedWidth, croppedHeight, true);
				if (mCroppedImage != mSelectedBitmap)
				{
					mSelectedBitmap.recycle();
				}
			}
			catch (FileNotFoundException e)
			{
				error();
			}
			catch (IOException e)
			{
				error();
			}
		}

		// Null when the crop activity was started or when loading failed.
		return mCroppedImage;
	}

	/**
	 * Return result image to the delegate
	 *
	 * @param bitmap Bitmap to be returned
	 */
	private void setResultImage(Bitmap bitmap)
	{
		if (mDelegate != null)
		{
			mDelegate.resultImage(bitmap);
		}
	}

	/**
	 * Handle error in image selection process
	 */
	private void error()
	{
		if (mDelegate != null)
		{
			mDelegate.error();
		}
	}

	/**
	 * Get image Uri from the last request to get an image
	 *
	 * @return Image uri
	 */
	public Uri getSelectedImageUri()
	{
		return uri;
	}

	private File getTempFile()
	{
		File dir = BitmapCacheManager.getDiskCacheDir(mContext, "Share");
		// Crop output lives in the "Share" cache dir, apart from the "Image" capture file.
		return new File(dir, "cropped.png");
	}

	/**
	 * Callbacks for the picked image, errors and the preferred image size.
	 */
	public interface ImagePickerDelegate
	{
		/**
		 * Returns the image that the user selected
		 *
		 * @param image the image that the user selected
		 */
		void resultImage(Bitmap image);

		/**
		 * Signals an error has occurred in the users process of selecting an image
		 */
		void error();

		/**
		 * @return the preferred width for the image
		 */
		int preferredImageWidth();

		/**
		 * @return the preferred height for the image
		 */
		int preferredImageHeight();
	}
}
