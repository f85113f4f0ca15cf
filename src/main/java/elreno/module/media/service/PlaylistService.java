/*
 * Declares one call that fetches a playlist's content from its URL as a string, through an
 * asynchronous task and callback.
 */
package elreno.module.media.service;

import elreno.service.ServiceCallback;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Defines the Media Playlist Service.
 */
public interface PlaylistService {
    SimpleAsyncCallbackTask<String> getPlaylistContent(String aPlaylistUrl,
            ServiceCallback<String> aServiceCallback);
}
