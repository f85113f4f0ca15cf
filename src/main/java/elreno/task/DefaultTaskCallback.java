package elreno.task;

import java.util.List;

/**
 * Receives a finished task and passes on either its errors or its result, which may be null.
 *
 * @param <T> The type of the result.
 */
public class DefaultTaskCallback<T> {

    public void onFinish(Task<T> task) {
        if (task.hasErrors()) {
            onErrors(task.getErrors());
        } else {
            onSuccess(task.getResult());
        }
    }

    public void onSuccess(T result) {
        // Default does nothing.
    }

    public void onErrors(List<TaskError> errors) {
        // Default does nothing.
    }
}
