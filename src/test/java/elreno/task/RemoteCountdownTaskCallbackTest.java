/*
 * Unit test of a RemoteCountdownTaskCallback built with a count of 2, whose overrides count
 * completions and errors. Two successes complete it once; one success followed by two errors
 * reports one error and no completion.
 */
package elreno.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RemoteCountdownTaskCallbackTest
{
    private int mCompleted;
    private int mErrors;

    /**
     * JUnit creates a new test object for each test method, so each test gets a fresh callback
     * with counts at zero.
     */
    private final RemoteCountdownTaskCallback mCallback = new RemoteCountdownTaskCallback(2)
    {
        @Override
        protected void onCountdownComplete()
        {
            mCompleted++;
        }

        @Override
        protected void onError(TaskError error)
        {
            mErrors++;
        }
    };

    @Test
    public void completesOnceWhenEveryLoadHasReported()
    {
        mCallback.onSuccess(null);
        assertEquals(0, mCompleted);
        mCallback.onSuccess(null);
        assertEquals(1, mCompleted);
    }

    @Test
    public void reportsOneErrorAndNeverCompletesAfterIt()
    {
        mCallback.onSuccess(null);
        mCallback.handleError(new TaskError(500));
        mCallback.handleError(new TaskError(404));
        assertEquals(1, mErrors);
        assertEquals(0, mCompleted);
    }
}
