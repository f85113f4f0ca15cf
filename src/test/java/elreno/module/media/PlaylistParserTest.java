/*
 * Feeds PLS and M3U playlist text straight to the parsers and checks which stream URLs getUrls
 * returns, in order, with no app or network involved.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class PlaylistParserTest
{
    @Test
    public void plsGivesTheFileEntriesInOrder()
    {
        // CRLF line ends and the spaces around File2's value are trimmed; Title, Length,
        // NumberOfEntries and Version lines add no URLs.
        String pls = "[playlist]\r\nFile1=http://radio.example/live\r\nTitle1=Jazz\r\nLength1=-1\r\n"
                + "File2= https://radio.example/backup \r\nNumberOfEntries=2\r\nVersion=2\r\n";

        assertEquals(Arrays.asList("http://radio.example/live", "https://radio.example/backup"),
                new PLSPlaylistParser(pls).getUrls());
    }

    @Test
    public void m3uKeepsAbsoluteUrlsAndSkipsCommentsRelativePathsAndNestedPlaylists()
    {
        // Blank lines, # comments, a relative path and a link to another .pls are dropped;
        // surrounding spaces are trimmed.
        String m3u = "#EXTM3U\n#EXTINF:-1,Jazz Radio\nhttp://radio.example/live.mp3\n\n  http://radio.example/2.aac  \n"
                + "local/track.mp3\nhttp://radio.example/other.pls\n";

        assertEquals(Arrays.asList("http://radio.example/live.mp3", "http://radio.example/2.aac"),
                new M3UPlaylistParser(m3u).getUrls());
    }

    @Test
    public void emptyOrForeignContentGivesNoUrls()
    {
        // The playlist service hands over "" when the fetch fails.
        assertTrue(new PLSPlaylistParser("").getUrls().isEmpty());
        assertTrue(new M3UPlaylistParser("").getUrls().isEmpty());
        // Each parser ignores the other's format: HTML gives PLS nothing, and PLS File lines give
        // M3U nothing.
        assertTrue(new PLSPlaylistParser("<html><body>Not found</body></html>").getUrls().isEmpty());
        assertTrue(new M3UPlaylistParser("[playlist]\nFile1=http://radio.example/live\n").getUrls().isEmpty());
    }
}
