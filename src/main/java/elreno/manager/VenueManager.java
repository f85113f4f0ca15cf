/*
 * Loads the organization's venue together with its addresses, aliases and assets, then tells
 * listeners through the loaded notification of BaseNotificationManager. init adds a listener that
 * reports to the given callback once and removes itself, then starts update. update resolves the
 * organization id, fetches the venue list and keeps the first venue, then fills its three detail
 * lists in parallel and notifies once after all three finish.
 */
package elreno.manager;

import android.text.TextUtils;

import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.venue.Venue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import elreno.ElrenoProxy;
import elreno.service.ServiceCallback;
import elreno.service.VenueService;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;

public class VenueManager extends BaseNotificationManager<VenueManager> {

  /**
   * Set by init when given a non-empty id; otherwise taken from the configuration manager on the
   * first update and kept from then on.
   */
  private String mOrgId;
  private Venue mVenue;
	
  public void init(final RemoteCountdownTaskCallback callback) {
    BaseNotificationManager.OnLoadedListener<VenueManager> completedListener = new OnLoadedListener<VenueManager>() {
      @Override
      public void onLoaded(VenueManager obj) {
        callback.onSuccess(obj);
        // Removing itself after the first load makes the callback fire once per init, not on later
        // updates.
        obj.removeOnLoadedListener(this);
      }
    };
    addOnLoadedListener(completedListener);
    update();
	}
	
  public void init(String orgId, RemoteCountdownTaskCallback callback) {
    // An empty orgId leaves any earlier organization in place.
    if (!TextUtils.isEmpty(orgId)) {
      mOrgId = orgId;
    }
    init(callback);
  }
    
	@Override
	public void update() {
		setUpdating(true);
    if (TextUtils.isEmpty(mOrgId)) {
      mOrgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
    }
    // When no organization id can be found, no request is made and no listener is notified.
    if (!TextUtils.isEmpty(mOrgId)) {
      final VenueService service = ServiceManager.getDefault().getVenueService();
      service.getVenuesByOrgId(mOrgId, new ServiceCallback<List<Venue>>() {
        @Override
        public void onSuccess(List<Venue> result) {
          if ((result != null) && !result.isEmpty()) {
            // One count for each detail request; whichever onComplete runs last brings it to 0 and
            // notifies, so listeners hear once per load.
            final AtomicInteger count = new AtomicInteger(3);
            // Only the first venue in the list is used; the detail lists are written onto this
            // object as each request succeeds.
            mVenue = result.get(0);
            service.getVenueAddresses(mVenue.id, new ServiceCallback<List<Address>>() {
              public void onSuccess(List<Address> result) {
                mVenue.addresses = result;
              }

              public void onComplete() {
                if (count.decrementAndGet() == 0) {
                  notifyLoaded();
                }
              }
            });
            service.getVenueAliases(mVenue.id, new ServiceCallback<List<Alias>>() {
              public void onSuccess(List<Alias> result) {
                mVenue.aliases = result;
              }

              public void onComplete() {
                if (count.decrementAndGet() == 0) {
                  notifyLoaded();
                }
              }
            });
            service.getVenueAssets(mVenue.id, new ServiceCallback<List<Asset>>() {
              public void onSuccess(List<Asset> result) {
                mVenue.assets = result;
              }

              public void onComplete() {
                if (count.decrementAndGet() == 0) {
                  notifyLoaded();
                }
              }
            });
          } else {
            // For a null or empty list, mVenue is cleared, and listeners are still notified.
            mVenue = null;
            notifyLoaded();
          }
        }
    
        @Override
        public boolean handleAnyError(TaskError error) {
          // A failed venue request still notifies listeners, and mVenue keeps its earlier value.
          notifyLoaded();
          return true;
        }
      });
    }
  }
  
  /**
   * Null before the first load ends, or after a load that found no venue.
   */
  public synchronized Venue getVenue() {
    return mVenue;
  }
  
  public synchronized String getVenueId() {
    return (mVenue == null) ? null : mVenue.id;
  }
}
