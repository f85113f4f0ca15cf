package elreno.domain;

/**
 * The side a team is shown on; the first team of an event is LEFT.
 */
public enum TeamDirection {
    LEFT,
    RIGHT
}
