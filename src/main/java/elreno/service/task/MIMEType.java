package elreno.service.task;

/**
 * Content types of service requests; toString gives the MIME string.
 */
public enum MIMEType {
    APPLICATION_JSON("application/json"),
    IMAGE_PNG("image/png"),
    IMAGE_UNKNOWN("image/*");

    private String text;

    MIMEType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
