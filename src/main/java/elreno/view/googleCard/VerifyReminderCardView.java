/*
 * Reminder card with no data (type Void) that asks the user to verify their email. If an account
 * exists, its body shows the account's visible email. The resend button shows a progress indicator
 * and calls the account service's resendVerificationEmail. It then shows a success or error toast
 * from the callback and hides the indicator in onComplete. As with the sign-in card, isValidObject
 * always returns false, so setData never stores data or calls initialize. isClickable is false, so
 * only the button responds to taps.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.SimpleAssetImageView;
import elreno.view.StatusToast;

public class VerifyReminderCardView extends ElrenoCardView<Void>
{
    private final SimpleAssetImageView mProgressIndicator;

    private final TextView mBodyText;
    private final Button mResendButton;

    private View.OnClickListener mButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The indicator is shown before the request starts. onComplete is the only place that
            // hides it again.
            showProgress();
            ServiceManager.getDefault().getAccountService().resendVerificationEmail(new ServiceCallback<EmptyResponse>()
            {
                @Override
                public void onSuccess(EmptyResponse result)
                {
                    StatusToast.showSuccess(getContext(), "Verification email sent!");
                }

                @Override
                public boolean handleAnyError(TaskError taskError)
                {
                    StatusToast.showError(getContext(), "Verification email send failed");
                    return true;
                }

                @Override
                public void onComplete()
                {
                    hideProgress();
                }
            });
        }
    };

    public VerifyReminderCardView(Context context)
    {
        this(context, null);
    }

    public VerifyReminderCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VerifyReminderCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // These are plain params, so the base override adds no side margins.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.reminder_verify_card, this);

        mProgressIndicator = (SimpleAssetImageView) findViewById(R.id.progressIndicator);
        mBodyText = (TextView) findViewById(R.id.verifyBodyText);
        mResendButton = (Button) findViewById(R.id.resendButton);
        mResendButton.setOnClickListener(mButtonClicked);

        // When there is no account, the body keeps whatever text the layout defines.
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        if (account != null)
        {
            mBodyText.setText(context.getString(R.string.authetication_card_verify_body, account.getVisibleEmail()));
        }
    }

    @Override
    protected boolean isValidObject(Void object)
    {
        return false;
    }

    @Override
    protected boolean shouldUpdate(Void oldObject, Void newObject)
    {
        return false;
    }

    @Override
    protected void initialize()
    {

    }

    @Override
    public boolean isClickable()
    {
        return false;
    }

    /**
     * The null check lets the card work with a layout that has no progressIndicator. The view is
     * made visible before its progress animation starts.
     */
    private void showProgress()
    {
        if (mProgressIndicator != null)
        {
            mProgressIndicator.setVisibility(View.VISIBLE);
            mProgressIndicator.showProgress();
        }
    }

    /**
     * This reverses showProgress in the opposite order: it stops the progress animation first,
     * then removes the view from the layout.
     */
    private void hideProgress()
    {
        if (mProgressIndicator != null)
        {
            mProgressIndicator.hideProgress();
            mProgressIndicator.setVisibility(View.GONE);
        }
    }
}
