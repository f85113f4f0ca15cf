/*
 * Finds an event's first web broadcast that is playable now and has an audio stream.
 * getCompatibleBroadcast walks the broadcasts in order and calls getAudioStream on each one whose
 * type and timing pass; either method returns null when nothing qualifies.
 */
package elreno.module.media.utils;

import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.Stream;
import com.melrera.elreno.fan360.enums.BroadcastTypeCode;
import com.melrera.elreno.fan360.enums.StreamTypeCode;
import com.melrera.elreno.fan360.events.Event;

import java.util.Date;

import elreno.ElrenoProxy;

public class RadioUtils {
	public static Broadcast getCompatibleBroadcast(Event event) {
		if (event != null && event.broadcasts != null) {
			Date now = new Date();
			for (Broadcast broadcast : event.broadcasts) {
				// The time check is skipped when the media setting says to ignore broadcast times;
				// otherwise the start must be strictly before now, and a null end time means the
				// broadcast never ends.
				if (broadcast.type != null && broadcast.type.key != null && broadcast.type.key == BroadcastTypeCode.WEB &&
						(ElrenoProxy.getInstance().getSettings().getMediaIgnoreBroadcastTime() ||
						(broadcast.startTime != null && broadcast.startTime.before(now) && (broadcast.endTime == null || broadcast.endTime.after(now))))) {
					Stream stream = getAudioStream(broadcast);
					if (stream != null) {
						return broadcast;
					}
				}
			}
		}

		return null;
	}

	public static Stream getAudioStream(Broadcast broadcast) {
		if (broadcast != null && broadcast.streams != null) {
			for (Stream stream : broadcast.streams) {
				if (stream.type != null && stream.type.key != null &&
						stream.type.key == StreamTypeCode.AUDIO && stream.url != null) {
					return stream;
				}
			}
		}

		return null;
	}
}
