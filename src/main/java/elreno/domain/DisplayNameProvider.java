package elreno.domain;

/**
 * Supplies a display name in code. Implementations are created by class name, so they need a
 * public no-arg constructor.
 */
public interface DisplayNameProvider {

    String getDisplayName();
}
