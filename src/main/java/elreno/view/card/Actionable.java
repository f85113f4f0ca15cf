package elreno.view.card;

import elreno.domain.Action;

/**
 * Something that shows actions the user can take.
 */
public interface Actionable {
    void addAction(Action action);

    void setAction(Action action);

    void clearActions();
}
