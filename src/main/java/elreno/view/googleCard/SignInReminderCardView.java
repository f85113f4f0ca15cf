/*
 * Reminder card with no data (type Void) that asks the user to sign in. Its body text is formatted
 * with the brand string, and its button opens SignInSelectionActivity. The button also passes the
 * intent for the HOME side-nav entry under "AuthenticatedIntent". isValidObject always returns
 * false, so setData never stores data or calls initialize. isClickable is false, so only the
 * button reacts to taps, not the whole card.
 */
package elreno.view.googleCard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import elreno.manager.ModuleManager;
import elreno.module.auth.SignInSelectionActivity;

public class SignInReminderCardView extends ElrenoCardView<Void>
{
    private final TextView mBodyText;

    private final Button mSignInButton;

    private View.OnClickListener mButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Context context = getContext();
            Intent intent = new Intent(context, SignInSelectionActivity.class);
            intent.putExtra(
                    "AuthenticatedIntent",
                    ModuleManager.getIntentForSideNavType(ConfigFeatureTypeCode.HOME));
            context.startActivity(intent);
        }
    };

    public SignInReminderCardView(Context context)
    {
        this(context, null);
    }

    public SignInReminderCardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SignInReminderCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // These are plain params, so the base override adds no side margins for this card.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.reminder_sign_in_card, this);
        mBodyText = (TextView) findViewById(R.id.signInBodyText);
        mSignInButton = (Button) findViewById(R.id.signInButton);
        mSignInButton.setOnClickListener(mButtonClicked);
        mBodyText.setText(getResources().getString(R.string.authentication_card_sign_in_body,
                                                   getResources().getString(R.string.brand_team_app_string)));
    }

    /**
     * Always rejecting means setData returns false for every input, including null.
     */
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

    /**
     * Returning false keeps the base constructor from adding a whole-card click listener.
     */
    @Override
    public boolean isClickable()
    {
        return false;
    }
}
