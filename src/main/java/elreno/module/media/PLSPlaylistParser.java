/*
 * Pulls the stream address out of each PLS playlist line for the base playlist parser.
 */
package elreno.module.media;

public class PLSPlaylistParser extends BasePlaylistParser
{

    public PLSPlaylistParser(String playlistContent)
    {
        super(playlistContent);
    }

    @Override
    protected String parseLineForUrl(String line)
    {
        String result = "";

        if (line != null && line.length() != 0)
        {
            line = line.trim();
            // Everything from the first "http" to the end of the trimmed line is kept, so a line
            // like File1= followed by an address yields just the address. Null, blank or http-less
            // lines yield an empty string.
            int httpIndex = line.indexOf("http");
            if (httpIndex >= 0)
            {
                result = line.substring(httpIndex);
            }
        }

        return result;
    }

}
