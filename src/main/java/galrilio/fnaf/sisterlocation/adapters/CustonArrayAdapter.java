package galrilio.fnaf.sisterlocation.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the lessons spinner: one entry per lesson step number.
 */
public class CustonArrayAdapter extends ArrayAdapter<String> {

    public CustonArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
