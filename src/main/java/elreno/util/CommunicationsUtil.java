package elreno.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.CommentRequest;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.CommunicationsManager;
import elreno.manager.ServiceManager;
import elreno.module.dimension.ExpirationCountdown;
import elreno.service.CommunicationsService;

/**
 * Purpose: Provides utility methods that are useful and commonly used in dealing with Communications.
 */
public class CommunicationsUtil {

	private static final int EXPIRATION_BOUNDARY = 10800000; // milliseconds in three hours (e.g. 10.800.000 = 10800 seconds x 1000)
	
	/**
	 * Purpose: gets all communications from the communications manager
	 * @return all communications
	 */
	public static List<Communication> getCommunications() {
		// This getter tolerates a missing manager and returns null, while the other getters here
		// call the manager directly.
		CommunicationsManager commManager = ElrenoProxy.getInstance().getCommunicationsManager();
		if (commManager != null) {
			return commManager.getCommunications();
		}
		return null;
	}
	
	/**
	 * Purpose: gets all redeemed offers communications from the communications manager
	 * @return all redeemed offers communications
	 */
	public static List<Offer> getRedeemedCommunications() {
		// Returns null, not an empty list, when the manager has no offers. Otherwise it keeps only
		// offers that are valid and purchased.
		List<Offer> offers = ElrenoProxy.getInstance().getCommunicationsManager().getOffers();
		List<Offer> redeemedCommunications = new ArrayList<Offer>();
		if (offers != null) {
			for (Offer offer : offers) {
				if (offer.isValid() && offer.isPurchased()) {
					redeemedCommunications.add(offer);
				}
			}
		} else {
			redeemedCommunications = null;
		}
		return redeemedCommunications;
	}
	
	/**
	 * Purpose: gets all offer communications from the communications manager
	 * @return all offer communications
	 */
	public static List<Offer> getOfferCommunications() {
		// A null list from the manager passes straight through. Otherwise only valid, unpurchased
		// offers remain.
		List<Offer> offers = ElrenoProxy.getInstance().getCommunicationsManager().getOffers();
		if (offers != null) {
			List<Offer> offerCommunications = new ArrayList<Offer>();
			for (Offer offer : offers) {
				if (offer.isValid() && !offer.isPurchased()) {
					offerCommunications.add(offer);
				}
			}
			offers = offerCommunications;
		}
		return offers;
	}
	
	/**
	 * Purpose: gets all message communications from the communications manager
	 * @return all message communications
	 */
	public static List<InformationalMessage> getMessageCommunications() {
		return ElrenoProxy.getInstance().getCommunicationsManager().getInformationalMessages();
	}
	
	/**
	 * Purpose: gets all comment communications from the communications manager
	 * @return all comment communications
	 */
	public static List<CommentRequest> getCommentRequestCommunications() {
		return ElrenoProxy.getInstance().getCommunicationsManager().getCommentRequests();
	}
	
	/**
	 * Purpose: Creates the string to be displayed for an expiration date
	 * @param c - If not null, the context to make use of.
	 * @param theCommunication - The communication to create the string from
	 * @return The expiration date or count down string.  Possibly null, if the communication's end date is null.
	 */
	public static CharSequence getCommunicationExpiresString(Context c, Communication theCommunication) {
		// Gather inputs
		CharSequence result = null;
		if(theCommunication != null && theCommunication.endDate != null) {
			Date expDate = theCommunication.endDate;
			Date currentDate = new Date();
			
			// Calculate the remaining time
			long timeLeft = expDate.getTime() - currentDate.getTime();
			StringBuilder sb = new StringBuilder();
			// if the timeLeft > boundary time
			if (timeLeft > EXPIRATION_BOUNDARY) { 
				// set string to be expDate string
				if(c != null) {
					sb.append(c.getResources().getString(R.string.offer_expiration_text));
					sb.append(' ');
					sb.append(DateFormatUtil.getNumericDateTime(c, expDate));
				}
			} else {
				// set string to countdown string. Calculation: get seconds until current date reaches exp date
				String remainingTime = EventUtil.getLongTimeString((int)(timeLeft/1000));
				// Uses the application context rather than c, so the countdown text is built even
				// when c is null.
				String text = ElrenoProxy.getInstance().getApplicationContext().getString(R.string.offer_expiration_countdown_text, remainingTime);
				sb.append(text);
			}
			// Both branches are parsed as HTML, so markup in the string resources is rendered.
			result = Html.fromHtml(sb.toString());
		}
		return result;
	}
	
	/**
	 * Purpose: Initializes a timer to an expiration date.
	 * The given expiration view is updated with the countdown on ticks and marked expired when the timer finishes.
	 * @param expires - The main view responsible for dealing with displayable information of an expiration time.
	 * @param theCommunication - The communication to create the timer from.
	 * @return The countdown timer that was initialized.  Possibly null, if the communication's end date is null.
	 */
	public static CountDownTimer initExpirationTimer(final ExpirationCountdown expires, final Communication theCommunication) {
		// Gather inputs
		CountDownTimer countdown = null;
		
		if(theCommunication != null && theCommunication.endDate != null) {
			final Date expDate = theCommunication.endDate;
			final Date currentDate = new Date();
			
			// Calculate the remaining time
			final long timeLeft = expDate.getTime() - currentDate.getTime();;
			
			// Set up the timer
			// and Show the countdown
			countdown = new CountDownTimer(timeLeft, 20000L)  { 
				@Override
				public void onFinish() {
					// call completed handler for when the countdown finishes
					expires.setExpired();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// updates when within 40 seconds of a minute boundary
					if (millisUntilFinished % MILLIS_IN_MINUTE < 40000) { 
						// call update handler for every tick within an accuracy of the nearest minute
						expires.setExpiryCountdownTime(theCommunication);
					}
				}
			}
			.start();
		}
		
		return countdown;
	}
	
	/**
	 * Purpose: dismisses a communication, sending the update to Fan 360 and updating it locally
	 * @param communicationToCancel the communication to dismiss
	 */
	public static void dismissCommunication(Communication communicationToCancel) {
		// Dismiss the communication
		communicationToCancel.status = new ReferenceTerm<CustomerCommunicationStatusTypeCode>(CustomerCommunicationStatusTypeCode.DISMISSED);
		CommunicationsService commService = ServiceManager.getDefault().getCommunicationsService();
		if(communicationToCancel instanceof CommentRequest) {
			commService.updateCommentRequest((CommentRequest)communicationToCancel, null);
		} else if(communicationToCancel instanceof Offer) {
			commService.updateOffer((Offer)communicationToCancel, null);
		} else if(communicationToCancel instanceof InformationalMessage) {
			commService.updateInfoMessage((InformationalMessage)communicationToCancel, null);
		}
		// Runs for every communication, so types other than the three above are only updated
		// locally.
		ElrenoProxy.getInstance().getCommunicationsManager().localUpdateCommunication(communicationToCancel);
	}
	
	public static final long MILLIS_IN_MINUTE 	= 60000; // 1000 * 60 seconds
	public static final long MILLIS_IN_HOUR 	= 3600000; // 1000 * 60 * 60 seconds
	public static final long MILLIS_IN_DAY 	= 86400000l; // 1000 * 60 * 60 * 24 seconds
	/**
	 * A year is taken as 365 days.
	 */
	public static final long MILLIS_IN_YEAR 	= 31536000000l; // 1000L * 60 * 60 * 24 * 365 seconds
	
	/**
	 * Purpose: returns an easily-readable description of a given time-stamp
	 * @param context - The context
	 * @param timestampPrior - The time stamp that can be calculated from.
	 * @return The string of a user friendly time difference. 
	 */
	public static String timestampForDate(Context context, Date timestampPrior) {
		// Gather inputs
		if (context == null) {throw new IllegalArgumentException("Context is null.");}
		
		Date now = new Date();
		long diff = now.getTime() - timestampPrior.getTime();
		int resource = 0;
		String timeInt = "";

		// Each unit branch truncates. E.g. a diff of 5,400,000 ms (90 minutes) is under a day and
		// shows 1 with the hours string.
		if (diff < MILLIS_IN_MINUTE) {
			resource = R.string.communication_timestamp_just_now;
		} else if (diff < MILLIS_IN_HOUR) {
			diff /= MILLIS_IN_MINUTE;
			resource = R.string.communication_timestamp_minutes;
			timeInt = String.valueOf(diff);
		} else if (diff < MILLIS_IN_DAY) { // number of hours followed by the hours resource
			diff /= MILLIS_IN_HOUR;
			resource = R.string.communication_timestamp_hours;
			timeInt = String.valueOf(diff);
		} else if (diff < MILLIS_IN_YEAR) { // short date only
			// Between a day and a year only the short date is shown, with no suffix resource.
			timeInt = DateFormatUtil.getShortDate(context, timestampPrior);
		} else { // number of years followed by the years-ago resource
			diff /= MILLIS_IN_YEAR;
			resource = R.string.communication_timestamp_years_ago;
			timeInt = String.valueOf(diff);
		}
		
		String resourceStr = "";
		if (resource != 0) {
			resourceStr = context.getResources().getString(resource);
		}

		// The number and the suffix are joined with no separator, so any spacing must be in the
		// string resource.
		return timeInt + resourceStr;
	}
}
