package elreno.module.dimension;

import com.melrera.elreno.fan360.communications.Communication;

/**
 * A view of a communication's expiry, driven by CommunicationsUtil.initExpirationTimer.
 */
public interface ExpirationCountdown {
    /**
     * The communication has expired.
     */
    void setExpired();

    /**
     * Shows the time left until the communication expires.
     */
    void setExpiryCountdownTime(Communication communication);
}
