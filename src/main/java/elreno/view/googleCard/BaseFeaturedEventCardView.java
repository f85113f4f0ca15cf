/*
 * Base card for a featured Event whose hero image is sized to 16:9 from its laid-out width and
 * loaded from the event's primary asset. isValidObject sets which events may be shown, and
 * shouldUpdate asks for a rebind on a new id or while the hero image has no result.
 * initDefaultHeroImage defers the sizing to the first layout that gives the image a width, and
 * initDefaultImage uses the view tag to skip the work when the same asset is already set.
 * Subclasses supply the hero view.
 */
package elreno.view.googleCard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melrera.elreno.fan360.events.Event;

import elreno.OS;
import elreno.view.SimpleAssetImageView;

public abstract class BaseFeaturedEventCardView extends ElrenoCardView<Event>
{
   public BaseFeaturedEventCardView(Context context)
   {
      this(context, null);
   }

   public BaseFeaturedEventCardView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public BaseFeaturedEventCardView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      setPreventCornerOverlap(false);
   }

   @Override
   protected boolean isValidObject(Event data)
   {
      // An event needs a non-empty id, a non-empty primaryName and at least one of startDateTime
      // or startDate; for example, an event with only startDate passes.
      return data != null 
            && !TextUtils.isEmpty(data.id) 
            && data.primaryName != null
            && !data.primaryName.isEmpty()
            && (data.startDateTime != null || data.startDate != null);

   }

   @Override
   protected  boolean shouldUpdate(Event oldData, Event newData)
   {
      // Returning true while the hero image has no result lets a rebind retry the image even when
      // the id is unchanged.
      return !oldData.id.equals(newData.id)
            || (getHeroImageView() != null && !getHeroImageView().hasResult());
   }

   protected abstract SimpleAssetImageView getHeroImageView();

   protected void initDefaultHeroImage()
   {
      final SimpleAssetImageView imageView = getHeroImageView();
      // Before the first layout, width or height is 0, so sizing waits for a layout pass with a
      // positive width, and the listener then removes itself.
      if (imageView.getHeight() == 0 || imageView.getWidth() == 0)
      {
         imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout()
            {
               if (getHeroImageView().getWidth() > 0)
               {
                  initDefaultImage();
                  if (OS.hasJellyBeanLevel16())
                  {
                     getHeroImageView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
                  else
                  {
                     getHeroImageView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  }
               }
            }
         });
      }
      else
      {
         initDefaultImage();
      }
   }

   private void initDefaultImage()
   {
      // getData() is read at the moment the image is sized, which may be a later layout pass
      // rather than the call to initDefaultHeroImage.
      final String assetId = getData().getPrimaryAssetId();

      // The tag holds the last loaded asset id, so the same asset is neither resized nor reloaded;
      // a missing tag or a different id goes ahead.
      if (getHeroImageView().getTag() == null || !getHeroImageView().getTag().equals(assetId)){
         int newWidth = getHeroImageView().getWidth();
         // For example, a width of 320 px gives 320 / 16 * 9 = 180 px.
         int newHeight = (int) (((newWidth / 16f) * 9f));
         ViewGroup.LayoutParams layoutParams = getHeroImageView().getLayoutParams();
         layoutParams.height = newHeight;
         getHeroImageView().setLayoutParams(layoutParams);
         getHeroImageView().setDesiredHeight(newHeight);
         getHeroImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
         getHeroImageView().loadAsset(assetId);
         getHeroImageView().setTag(assetId);
      }
   }

}
