/*
 * Turns playlist text into a list of URLs. getUrls reads the content line by line and hands each
 * line to the subclass's parseLineForUrl. It keeps the results in reading order.
 */
package elreno.module.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

public abstract class BasePlaylistParser implements PlaylistParser {

    private final BufferedReader mReader;


    public BasePlaylistParser(final String playlistContent) {
        mReader = new BufferedReader(new StringReader(playlistContent));
    }


    protected abstract String parseLineForUrl(final String line);


    @Override
    public List<String> getUrls() {
        final List<String> urlList = new LinkedList<>();

        String line;
        while (true) {
            try {
                if ((line = mReader.readLine()) == null) break;
            } catch (final IOException e) {
                continue;
            }

            final String url = parseLineForUrl(line);
            // A null or empty result from the subclass means the line has no URL, and the line is
            // skipped.
            if (url != null && !url.equals("")) {
                urlList.add(url);
            }
        }

        try {
            mReader.close();
        } catch (final IOException e) {
            // Ignore exception and return list
        }

        return urlList;
    }

}
