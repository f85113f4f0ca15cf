/*
 * Loads featured media for the user's current location and reduces it to what home cards show.
 * Both loaders read a location from the local location manager, falling back to 0,0, then ask the
 * media content service for the current brand's featured content and hand the result to a
 * callback. getTopHeadlines delegates the selection to topHeadlinesFromFeaturedContent, which
 * merges, sorts with CONTENT_DESCENDING_COMPARATOR, filters by age and caps the count.
 */
package elreno.module.media.view;

import android.location.Location;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.FeaturedContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.LocalLocationManager;
import elreno.module.media.MediaServiceManager;
import elreno.service.ServiceCallback;

public class MediaCardUtil {
	/**
	 * Number of days back from the current date to filter for when getting a list of top headlines.
	 */
	public static final int TOP_STORIES_FILTER_DAYS = 30;

	/**
	 * Number of top headlines to return.
	 */
	public static final int TOP_STORIES_COUNT = 3;

	/**
	 * Orders newest first; a null timestamp counts as time 0 and so sorts after every dated item.
	 * Comparing instead of subtracting keeps the long values from being narrowed to int.
	 */
	public static final Comparator<BaseContent> CONTENT_DESCENDING_COMPARATOR = new Comparator<BaseContent>() {
		@Override
		public int compare(BaseContent lhs, BaseContent rhs) {
			long d1 = (lhs.timestamp != null ? lhs.timestamp.getTime() : 0);
			long d2 = (rhs.timestamp != null ? rhs.timestamp.getTime() : 0);

			return (d1 > d2 ? -1 : (d1 < d2 ? 1 : 0));
		}
	};

	/**
	 * @deprecated Use {@link #getTopHeadlines(TopHeadlinesLoadedCallback)} instead.
	 */
	@Deprecated
	public static void getLatestMedia(final LatestMediaLoadedCallback callback) {
		double longitude = 0;
		double latitude = 0;

		LocalLocationManager locManager = ElrenoProxy.getInstance().getLocalLocationManager();
		if (locManager != null) {
			Location location = locManager.getCurrentLocation();
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		}

		MediaServiceManager.getDefault().getMediaContentService().getFeaturedForCurrentBrand(longitude, latitude, new ServiceCallback<FeaturedContent>() {
			@Override
			public void onSuccess(FeaturedContent result) {
				// The callback is never invoked when the result is null or all three lists are
				// empty or null.
				if (result != null && ((result.galleries != null && !result.galleries.isEmpty()) || (result.stories != null && !result.stories.isEmpty()) || (result.videos != null && !result.videos.isEmpty()))) {
					BaseContent latest = null;
					BaseContent temp;

					if (result.galleries != null && !result.galleries.isEmpty()) {
						latest = result.galleries.get(0);
					}

					if (result.stories != null && !result.stories.isEmpty()) {
						temp = result.stories.get(0);

						// Only the first entry of each list is compared, and before is strict, so
						// on equal timestamps the earlier candidate wins in the order galleries,
						// stories, videos.
						if (latest != null) {
							if (latest.timestamp.before(temp.timestamp)) {
								latest = temp;
							}
						} else {
							latest = temp;
						}
					}

					if (result.videos != null && !result.videos.isEmpty()) {
						temp = result.videos.get(0);

						if (latest != null) {
							if (latest.timestamp.before(temp.timestamp)) {
								latest = temp;
							}
						} else {
							latest = temp;
						}
					}

					if (latest != null && callback != null) {
						callback.latestMediaLoaded(latest);
					}
				}
			}
		}, false);
	}

	public static void getTopHeadlines(final TopHeadlinesLoadedCallback callback) {
		double longitude = 0;
		double latitude = 0;

		LocalLocationManager locManager = ElrenoProxy.getInstance().getLocalLocationManager();
		if (locManager != null) {
			Location location = locManager.getCurrentLocation();
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		}

		MediaServiceManager.getDefault().getMediaContentService().getFeaturedForCurrentBrand(longitude, latitude, new ServiceCallback<FeaturedContent>() {
			@Override
			public void onSuccess(FeaturedContent result) {
				// The callback always gets a list, empty when the service returns null.
				List<BaseContent> latestHeadlines = new ArrayList<>();
				if (result != null) {
					latestHeadlines = topHeadlinesFromFeaturedContent(result, TOP_STORIES_FILTER_DAYS, TOP_STORIES_COUNT);
				}

				if (callback != null) {
					callback.topHeadlinesLoaded(latestHeadlines);
				}
			}
		}, false);
	}

	/**
	 * Throws IllegalArgumentException on null input. A count of 0 returns an empty immutable list,
	 * a negative count means no limit and a negative withinDays disables the age filter. Example
	 * with withinDays 30 and count 3: items 1, 2, 40, 3 and 5 days old sort to 1, 2, 3, 5, 40, and
	 * the first three pass the cutoff, so those aged 1, 2 and 3 days are returned.
	 */
	public static List<BaseContent> topHeadlinesFromFeaturedContent(final FeaturedContent featuredContent, final int withinDays, final int count) {
		if (featuredContent == null) {
			throw new IllegalArgumentException("FeaturedContent is null");
		}

		if (count == 0) {
			return Collections.emptyList();
		}

		ArrayList<BaseContent> headlines = new ArrayList<>();

		if (featuredContent.stories != null) {
			headlines.addAll(featuredContent.stories);
		}

		if (featuredContent.galleries != null) {
			headlines.addAll(featuredContent.galleries);
		}

		if (featuredContent.videos != null) {
			headlines.addAll(featuredContent.videos);
		}

		if (headlines.size() > 0) {
			// The sort is stable, so items with the same timestamp stay in the order stories,
			// galleries, videos.
			Collections.sort(headlines, CONTENT_DESCENDING_COMPARATOR);

			Date filterDate = null;

			if (withinDays >= 0) {
				Calendar calendarFilterDate = Calendar.getInstance();
				// The cutoff keeps the current time of day, so withinDays 0 keeps only items
				// stamped after now.
				calendarFilterDate.add(Calendar.DAY_OF_MONTH, -withinDays);
				filterDate = calendarFilterDate.getTime();
			}

			ArrayList<BaseContent> contentList = new ArrayList<>();
			for (BaseContent content : headlines) {
				if (filterDate != null) {
					// Filter by range
					if (content.timestamp != null && content.timestamp.after(filterDate)) {
						contentList.add(content);
					}
				} else {
					contentList.add(content);
				}

				// Check for limit
				if (count > 0 && contentList.size() == count) {
					break;
				}
			}

			return contentList;
		} else {
			return Collections.emptyList();
		}
	}

	@Deprecated
	public interface LatestMediaLoadedCallback {
		public void latestMediaLoaded(BaseContent content);
	}

	public interface TopHeadlinesLoadedCallback {
		public void topHeadlinesLoaded(List<BaseContent> headlines);
	}
}
