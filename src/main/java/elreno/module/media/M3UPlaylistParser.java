package elreno.module.media;

public class M3UPlaylistParser extends BasePlaylistParser {

    public M3UPlaylistParser(String playlistContent) {
        super(playlistContent);
    }

    @Override
    protected String parseLineForUrl(String line) {
        String trimmed = "";

        if (line != null && line.length() != 0) {
            // Trim whitespace
            trimmed = line.trim();

            // Only save urls (not relative file url and not metadata)
            // But don't allow another playlist (.pls)
            if (!trimmed.startsWith("http") || trimmed.endsWith(".pls")) {
                trimmed = "";
            }
        }

        return trimmed;
    }

}
