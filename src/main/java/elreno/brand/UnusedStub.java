package elreno.brand;

/**
 * Has no members; the private constructor prevents instantiation.
 */
public final class UnusedStub {
    private UnusedStub() {
        // Left empty intentionally
    }
}
