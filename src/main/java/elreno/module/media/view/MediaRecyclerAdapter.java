/*
 * RecyclerView adapter over a list of MediaFull wrappers, unwrapping each into its story, photo or
 * video content and showing it in a matching card, plus a trailing animated loader row while more
 * pages may come. getItem does the unwrapping, and getItemViewType, getItemId and onBindViewHolder
 * all build on it; the loader sits at position mContent.size() until setReachedEnd removes it. The
 * caller's list is kept itself, not copied.
 */
package elreno.module.media.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.MediaFull;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.module.media.R;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.media.cards.GalleryRecyclerCard;
import elreno.module.media.cards.NewsRecyclerCard;
import elreno.module.media.cards.VideoRecyclerCard;

public class MediaRecyclerAdapter extends RecyclerView.Adapter<ElrenoViewHolder<BaseContent>> {
	private static final int TYPE_STORY = 1;
	private static final int TYPE_GALLERY = 2;
	private static final int TYPE_VIDEO = 3;
	private static final int TYPE_PAGING_VIEW = 4;
	private static final long PAGING_VIEW_ID = 99L;
	private static final long INVALID_ID = -1L;

	private final List<MediaFull> mContent;
	private boolean mReachedEnd = false;
	private final int mLoaderPadding;

	public MediaRecyclerAdapter(List<MediaFull> media) {
		mContent = media;
		// Stable ids come from getItemId: the content id's hashCode, 99 for the loader and -1 for
		// every row with no content.
		setHasStableIds(true);

		mLoaderPadding = ElrenoProxy.getInstance().getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.list_loader_padding);
	}

	@Override
	public int getItemViewType(int position) {
		// Rows whose wrapper is null, has no type, or lacks the payload for its type get the
		// default type 0 from super and are shown as an empty TextView.
		BaseContent obj = getItem(position);
		if (obj != null) {
			if (obj instanceof StoryContent) {
				return TYPE_STORY;
			} else if (obj instanceof GalleryContent) {
				return TYPE_GALLERY;
			} else if (obj instanceof VideoContent) {
				return TYPE_VIDEO;
			}
		} else if (position == mContent.size()) {
			return TYPE_PAGING_VIEW;
		}

		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		BaseContent obj = getItem(position);
		return (obj != null ? obj.id.hashCode() : (position == mContent.size() ? PAGING_VIEW_ID : INVALID_ID));
	}

	@Override
	public ElrenoViewHolder<BaseContent> onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();

		ElrenoViewHolder<BaseContent> holder;

		switch (viewType) {
			case TYPE_STORY:
				holder = new ElrenoViewHolder<>(new NewsRecyclerCard(context), viewType);
				break;
			case TYPE_GALLERY:
				holder = new ElrenoViewHolder<>(new GalleryRecyclerCard(context), viewType);
				break;
			case TYPE_VIDEO:
				holder = new ElrenoViewHolder<>(new VideoRecyclerCard(context), viewType);
				break;
			case TYPE_PAGING_VIEW:
				ImageView loader = new ImageView(context);
				loader.setImageResource(R.anim.loader_icon);
				((AnimationDrawable) loader.getDrawable()).start();
				loader.setPadding(mLoaderPadding, mLoaderPadding, mLoaderPadding, mLoaderPadding);
				loader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				holder = new ElrenoViewHolder<>(loader, viewType);
				break;
			default:
				holder = new ElrenoViewHolder<>(new TextView(parent.getContext()), viewType);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(ElrenoViewHolder<BaseContent> holder, int position) {
		// The loader row and rows without recognized content are bound with null.
		holder.update(getItem(position));
	}

	private BaseContent getItem(int position) {
		BaseContent content = null;
		// The loader position has no backing entry, so it returns null instead of reading past the
		// end of the list.
		if (mContent != null && position != mContent.size()) {
			MediaFull full = mContent.get(position);
			if (full != null && full.type != null) {
				switch (full.type) {
					case STORY:
						content = full.story;
						break;
					case GALLERY:
						content = full.photo;
						break;
					case VIDEO:
						content = full.video;
						break;
				}
			}
		}

		return content;
	}

	@Override
	public int getItemCount() {
		// With 10 entries the count is 11 while more pages may load and 10 after setReachedEnd; a
		// null list gives 0.
		return (mContent != null ? mContent.size() + (!mReachedEnd ? 1 : 0) : 0);
	}

	public List<MediaFull> getContent() {
		return mContent;
	}

	public void setReachedEnd() {
		mReachedEnd = true;
		// The count has already dropped, so with 10 items the loader row at position 10 is removed.
		notifyItemRemoved(getItemCount());
	}

	public boolean hasReachedEnd() {
		return mReachedEnd;
	}
}
