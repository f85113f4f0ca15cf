/*
 * Keeps the device's GCM registration in step with the push service and the local settings. optIn
 * gets a registration id from GCM on a background task, with up to two retries. If the id matches
 * the old one, optIn only stores it; otherwise it sends a Device to the push service. After
 * registration, registerDevice fetches the default-on topics and the current subscriptions in
 * parallel, and updatePushSubscriptions then changes the subscriptions to match the defaults.
 * optOut clears the stored id and version first, then asks the service to delete the old device,
 * and the retry counter and both topic lists are instance fields shared across these asynchronous
 * steps.
 */
package elreno.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melrera.elreno.fan360.enums.PushPlatformTypeCode;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.push.Device;
import com.melrera.elreno.fan360.push.Subscription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.service.PushService;
import elreno.service.ServiceCallback;
import elreno.setting.ElrenoSettings;
import elreno.task.RemoteCountdownTaskCallback;
import elreno.task.TaskError;
import elreno.util.CallableInvoker;

/**
 * Handles the GCM push lifecycle: getting a registration id, registering the device with the push
 * service, opting in and out, and syncing topic subscriptions. The local state lives in
 * ElrenoSettings.
 */
public class PushManager {

	/**
	 * Sender id read from the gcm_sender string resource in the constructor; it stays null when
	 * the app defines no such resource.
	 */
	private String gcmSender;
    private GoogleCloudMessaging mGcm;
    /**
     * Counts retries of gcm.register after an IOException; reset to 0 once a registration id comes
     * back or after the third failed try in a row.
     */
    private int mGcmRegistrationAttempts;
    
    /**
     * Created once per manager and used by registerDevice and its topic fetches; the other methods
     * get a fresh PushService from ServiceManager on each call.
     */
    private PushService mPushService = ServiceManager.getDefault().getPushService();
    /**
     * Filled by the subscribed-topics fetch in registerDevice and read as the old set when both
     * fetches have finished.
     */
    private List<Subscription> mCurrentSubs;
    /**
     * Default-on topics found by registerDevice, used as the new set for the subscription diff.
     */
    private List<Subscription> mDefaultTopics;
    
    public PushManager() {
    	final Context c = ElrenoProxy.getInstance().getApplicationContext();
        int apiKeyId = c.getResources().getIdentifier("gcm_sender", "string", c.getPackageName());
        // getIdentifier returns 0 when no resource has that name, which skips the lookup that
        // would otherwise fail.
        if (apiKeyId != 0) {
            gcmSender = c.getResources().getString(apiKeyId);
        }
    }
    
    /**
     * Returns false only when the id is non-empty and the app version recorded at registration
     * equals the current version. For example, stored "2.1" with current "2.1" keeps the id, while
     * an upgrade to "2.2", an empty current version or an empty id all ask for a new one.
     */
    public boolean needsNewRegistrationId(String gcmRegId) {
        boolean needsReg = true;
        if (!TextUtils.isEmpty(gcmRegId)) {
            String version = ElrenoProxy.getInstance().getSettings().getPushRegistrationVersion();
            String curVersion = ElrenoProxy.getInstance().getCurrentVersion();
            if (!TextUtils.isEmpty(curVersion) && curVersion.equals(version)) {
                needsReg = false;
            }
        }
        return needsReg;
    }
	
    /**
     * Makes the id the active one, records the current app version for needsNewRegistrationId and
     * clears the opted-out flag.
     */
    public void registerId(String newDeviceRegistrationId) {
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        settings.setPushRegistrationId(newDeviceRegistrationId);
        settings.updatePushRegistrationVersion();
        settings.setOptedOutPush(false);
    }

    public void optOut(String oldDeviceRegistrationId) {
        optOut(oldDeviceRegistrationId,null,null);
    }

    /**
     * Local state is cleared before the server call and whatever its result, so the device counts
     * as opted out even when deletion fails; with an empty old id no request is made and neither
     * callback is invoked.
     */
    public void optOut(String oldDeviceRegistrationId, final Callable<Boolean> successCallback, final Callable<Boolean> failure) {
        // Clear registration info and mark as opted out
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        settings.setOptedOutPush(true);
        settings.setPushRegistrationId("");
        settings.clearPushRegistrationVersion();

        // Invalidate the existing registration
        if (!TextUtils.isEmpty(oldDeviceRegistrationId)) {
	        PushService pushService = ServiceManager.getDefault().getPushService();
	        pushService.deleteDevice(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(),oldDeviceRegistrationId, new ServiceCallback<EmptyResponse>() {
	        	
	           @Override
	           public void onSuccess(EmptyResponse response) {
	             CallableInvoker.invoke(successCallback);
	           }
	           
	           @Override
	           public boolean handleAnyError(TaskError error) {
	               CallableInvoker.invoke(failure);
	               return true;
	           }
	        });
        }
    }

    public void optIn(String oldDeviceRegistrationId, final Callable<Boolean> successCallback, final Callable<Boolean> failure) {
        // Falls back to the stored id when none is passed, so the comparison in onPostExecute and
        // the Device sent to the server use the id the device last registered.
        final String oldRegistrationId = TextUtils.isEmpty(oldDeviceRegistrationId) ? ElrenoProxy.getInstance().getSettings().getPushRegistrationId()
                : oldDeviceRegistrationId;
        new AsyncTask<Void, Void, String>() {
        
            @Override
            protected String doInBackground(Void... arg0) {
                String gcmRegistrationId = null;
                GoogleCloudMessaging gcm = getGcmInstance();
                try {
                    // Blocking GCM call, which is why it runs in doInBackground.
                    gcmRegistrationId = gcm.register(gcmSender);
                } catch (IOException e) {
                    // On an IOException a new optIn is started and this task returns null. Two
                    // retries are allowed: attempts 0 → retry (1) → retry (2), then a third
                    // failure resets the counter and returns the "fail" marker.
                    if (mGcmRegistrationAttempts < 2) {
                        mGcmRegistrationAttempts++;
						optIn(oldRegistrationId, successCallback, failure);
                    } else {
                        mGcmRegistrationAttempts = 0;
                        gcmRegistrationId = "fail";
                    }
                }
                return gcmRegistrationId;
            }

            @Override
            protected void onPostExecute(String gcmRegistrationId) {
                // A null result means a retry has taken over, so this task reports nothing.
                if (!TextUtils.isEmpty(gcmRegistrationId)) {
	                if (gcmRegistrationId.equals("fail")) {
	                    CallableInvoker.invoke(failure);
	                } else {
	                	mGcmRegistrationAttempts = 0;
	                	// An unchanged id needs no server call; storing it again also refreshes
	                	// the recorded version.
	                	if (gcmRegistrationId.equals(oldRegistrationId)) {
	                		registerId(gcmRegistrationId);
	                		CallableInvoker.invoke(successCallback);
	                	} else {
			                final ConfigurationManager configManager = ElrenoProxy.getInstance().getConfigurationManager();
			                // Without a configuration manager the organization for the Device
			                // can't be read, so the opt-in is reported as failed.
			                if (configManager == null) {
			                    CallableInvoker.invoke(failure);
			                } else {
			                    Organization appOrg = configManager.getOrganization();
			                    final Device device = new Device();
			                    // The Device carries both the previous and the new id, the
			                    // organization id and the organization mnemonic as application
			                    // key.
			                    device.oldDeviceRegistrationId = oldRegistrationId;
			                    device.newDeviceRegistrationId = gcmRegistrationId;
			                    device.orgId = appOrg.id;
			                    device.platformType = PushPlatformTypeCode.GOOGLE;
			                    device.applicationKey = appOrg.mnemonic;
			                    registerDevice(device, successCallback, failure);
			                }
		                }
	                }
                }
            }
        }.execute();
    }
    
    private void registerDevice(final Device device, final Callable<Boolean> successCallback, final Callable<Boolean> failure) {
        mPushService.registerDevice(device, new ServiceCallback<EmptyResponse>() {
    		@Override
            public void onSuccess(EmptyResponse response) {
        		// Stored before the topic fetches because updatePushSubscriptions reads the device
        		// id from settings.
        		registerId(device.newDeviceRegistrationId);

        		// code to trigger setting any default subscriptions
        		RemoteCountdownTaskCallback callback = new RemoteCountdownTaskCallback(2) {
        			@Override
        			protected void onError(TaskError error) {
        				CallableInvoker.invoke(failure);
        			}
        			
        			@Override
        			protected void onCountdownComplete() {
        				// Current subscriptions are the old set and defaults the new set, so any
        				// subscribed topic that is not default-on gets unsubscribed.
        				updatePushSubscriptions(mCurrentSubs, mDefaultTopics, successCallback, failure);
        			}
        		};
        		
        		// get available default on topics
        		mPushService.getAvailableTopics(new ServiceCallback<List<Subscription>>() {
        			@Override
        			public void onSuccess(List<Subscription> subs) {
        				List<Subscription> ons = new ArrayList<Subscription>();
        				if (subs != null) {
        					Resources r = ElrenoProxy.getInstance().getApplicationContext()
        							.getResources();
        					int resId = r.getIdentifier("push_default_on", "array",
        							ElrenoProxy.getInstance().getApplicationContext()
        									.getPackageName());
        					// A missing push_default_on array gives no defaults, so every current
        					// subscription would be dropped by the diff.
        					String[] defaulted = (resId != 0) ? r.getStringArray(resId) : new String[0];
        					for (Subscription s : subs) {
        						for (String def : defaulted) {
        							// Topic name keys are compared to the configured names
        							// ignoring case; a topic with a null key is never defaulted.
        							if ((s.name.key != null) && s.name.key.toString().equalsIgnoreCase(def)) {
        								ons.add(s);
        							}
        						}
        					}
        				}
        				mDefaultTopics = ons;
        				callback.onSuccess(ons);
        			}
        			
        			@Override
        			public boolean handleAnyError(TaskError error) {
        				callback.handleError(error);
        				return true;
        			}
        		});
        		
        		// get subscribed topics
        		mPushService.getSubscribedTopics(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(), device.newDeviceRegistrationId,
        				new ServiceCallback<List<Subscription>>() {
        					@Override
        					public void onSuccess(List<Subscription> subs) {
        						mCurrentSubs = subs;
        						callback.onSuccess(subs);
        					}
        					
        					@Override
        					public boolean handleAnyError(TaskError error) {
        						callback.handleError(error);
        						return true;
        					}
        				});
            }
	
    		@Override
    		public boolean handleAnyError(TaskError error) {
                CallableInvoker.invoke(failure);
    			return true;
    		}
        });
    }
    
    private GoogleCloudMessaging getGcmInstance() {
        // Created lazily on first use and reused for every later registration attempt.
        if (mGcm == null) {
        	mGcm = GoogleCloudMessaging.getInstance(ElrenoProxy.getInstance().getApplicationContext());
        }
        return mGcm;
    }
    
    /**
     * Diffs the lists with Subscription.equals: entries only in oldSubs are unsubscribed one by
     * one and entries only in newSubs are subscribed in a single batch. A null oldSubs subscribes
     * all of newSubs, and a null newSubs unsubscribes all of oldSubs.
     */
    public void updatePushSubscriptions(List<Subscription> oldSubs, List<Subscription> newSubs, final Callable<Boolean> success, final Callable<Boolean> fail) {
        List<Subscription> toSubscribe = new ArrayList<Subscription>();
        List<Subscription> toUnsubscribe = new ArrayList<Subscription>();

        if (oldSubs != null) {
            for (Subscription s : oldSubs) {
                if ((newSubs == null) ? false : !newSubs.contains(s)) {
                    toUnsubscribe.add(s);
                }
            }
        } else {
            if (newSubs != null) {
                toSubscribe.addAll(newSubs);
            }
        }

        if (newSubs != null) {
            for (Subscription s : newSubs) {
                if ((oldSubs == null) ? false : !oldSubs.contains(s)) {
                    toSubscribe.add(s);
                }
             }
         } else {
             if (oldSubs != null) {
                 toUnsubscribe.addAll(oldSubs);
             }
         }

        // One remote call per unsubscribe plus one for the batched subscribe; for example, old
        // {A,B} and new {B,C} give unsubscribe A and subscribe [C], so the countdown starts at 2.
        int remoteCount = toUnsubscribe.size() + (toSubscribe.isEmpty() ? 0 : 1);
        // Equal lists or two null lists need no calls, so success is reported at once.
        if (remoteCount == 0) {
            CallableInvoker.invoke(success);
        } else {
            RemoteCountdownTaskCallback callback = new RemoteCountdownTaskCallback(remoteCount) {
                @Override
                protected void onError(TaskError error) {
                    CallableInvoker.invoke(fail);
                }
    
                @Override
                protected void onCountdownComplete() {
                    CallableInvoker.invoke(success);
                }
            };

            // A single callback feeds every remote result into the countdown.
            ServiceCallback<EmptyResponse> delegateCallback = new ServiceCallback<EmptyResponse>() {
                @Override
                public void onSuccess(EmptyResponse data) {
                    callback.onSuccess(data);
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    callback.handleError(error);
                    return true;
                }
            };
            
            PushService service = ServiceManager.getDefault().getPushService();
            String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();
            // The stored registration id, so registerId must have run first for these calls to
            // target the current device.
            String deviceId = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();
            if (!toUnsubscribe.isEmpty()) {
                for (Subscription sub : toUnsubscribe) {
		    			service.unsubscribeFromTopic(orgId, deviceId, sub, delegateCallback);
                }
            }

            if (!toSubscribe.isEmpty()) {
            	service.subscribeToTopics(orgId, deviceId, toSubscribe, delegateCallback);
            }
        }
    }
}
