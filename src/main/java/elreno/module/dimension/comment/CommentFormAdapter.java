package elreno.module.dimension.comment;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter for the comment categories. Item 0 is the "choose" placeholder, shown while
 * nothing is picked but not selectable from the drop-down. The resource id passed to the
 * constructor goes unused; rows are the platform's spinner rows.
 */
public class CommentFormAdapter extends ArrayAdapter<String>
{
	public CommentFormAdapter(Context context, int resource, String[] items)
	{
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// CommentFormFragment reads position 0 as "no category".
		return position != 0;
	}
}
