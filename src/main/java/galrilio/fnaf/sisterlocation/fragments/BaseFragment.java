/*
 * Base for fragments hosted by MainActivity. Both onAttach overloads cache the host as
 * mainActivity, so subclasses can reach it through getMainActivity, and the class exposes the
 * Constants names to them.
 */
package galrilio.fnaf.sisterlocation.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import galrilio.fnaf.sisterlocation.activities.MainActivity;
import galrilio.fnaf.sisterlocation.utils.Constants;

public class BaseFragment extends Fragment implements Constants {

    protected MainActivity mainActivity;

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only the first attach sets the field, and the cast throws ClassCastException if the host
        // is not a MainActivity.
        if(mainActivity == null) {

            mainActivity = (MainActivity)activity;

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(mainActivity == null) {

            mainActivity = (MainActivity)context;

        }
    }

    public MainActivity getMainActivity() {

        return mainActivity;
    }

}
