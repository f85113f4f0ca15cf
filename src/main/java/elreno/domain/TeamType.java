package elreno.domain;

/**
 * Whether a team plays at home or away. The names are the server's participant metadata values.
 */
public enum TeamType {
    HOME,
    VISITOR
}
