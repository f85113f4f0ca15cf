package elreno.task;

import java.util.List;

/**
 * A unit of work that runs synchronously in execute() and then holds either a result or the
 * errors it ran into.
 *
 * @param <T> The type of the result.
 */
public interface Task<T> {

    void execute();

    void cancel();

    boolean isCancelled();

    boolean hasResult();

    T getResult();

    boolean hasErrors();

    List<TaskError> getErrors();

    String getName();
}
