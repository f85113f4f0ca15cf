package elreno.module.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melrera.elreno.core.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * Date picker dialog. It opens on the optional Date argument "initialDate", or on today. When a
 * date was given it also offers a Remove button, reported through OnDateRemovedListener.
 */
public class DatePickerFragment extends BaseElrenoDialogFragment
{
    private static final String INITIAL_DATE = "initialDate";

    /**
     * Interface definition for a callback to be invoked
     * when the user removes the date.
     */
    public interface OnDateRemovedListener
    {
        void onDateRemoved();
    }

    private DatePickerDialog.OnDateSetListener mOnDateSetListener;
    private OnDateRemovedListener mOnDateRemovedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);

        Date initialDate = null;
        if (getArguments() != null)
        {
            initialDate = (Date) getArguments().getSerializable(INITIAL_DATE);
        }

        Calendar cal;
        if (initialDate != null)
        {
            // Stored dates are parsed as UTC midnight, so reading them in UTC keeps the day from
            // moving back in zones west of UTC.
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(initialDate);
        }
        else
        {
            cal = Calendar.getInstance();
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mOnDateSetListener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (initialDate != null)
        {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.profile_action_remove),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mOnDateRemovedListener != null)
                            {
                                mOnDateRemovedListener.onDateRemoved();
                            }
                        }
                    });
        }

        return dialog;
    }

    /**
     * Must be set before the dialog is shown; the dialog takes the listener when it is created.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener)
    {
        mOnDateSetListener = listener;
    }

    public void setOnDateRemovedListener(OnDateRemovedListener listener)
    {
        mOnDateRemovedListener = listener;
    }
}
