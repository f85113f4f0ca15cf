package elreno.module.media;

import java.util.List;

/**
 * Reads the stream URLs out of a radio playlist (M3U or PLS).
 */
public interface PlaylistParser {

    /**
     * The URLs in playlist order.
     */
    List<String> getUrls();
}
