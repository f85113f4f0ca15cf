package elreno.domain;

/**
 * Something that refreshes what it shows when told to.
 */
public interface Updatable {

    void update();
}
