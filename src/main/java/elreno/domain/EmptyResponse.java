package elreno.domain;

/**
 * The result of a successful service call whose response has no body.
 */
public class EmptyResponse {

    public EmptyResponse() {
    }
}
