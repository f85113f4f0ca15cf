package elreno.config;

/**
 * Holds application-wide constants; ENVIRONMENT is an int key, not a name.
 */
public class Config {
    /**
     * The environment state key that identifies the current state of the
     * application.
     */
    public static final int ENVIRONMENT = 1;
}
