package elreno.module.venue;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melrera.elreno.core.R;

import java.util.List;

/**
 * List of the venue map's level names. Rows are the given layout, whose venueLevelName text view
 * shows the name.
 */
public class VenueMapLevelsAdapter extends ArrayAdapter<String> {

    public VenueMapLevelsAdapter(Context context, int resource, List<String> levelNames) {
        super(context, resource, R.id.venueLevelName, levelNames);
    }
}
