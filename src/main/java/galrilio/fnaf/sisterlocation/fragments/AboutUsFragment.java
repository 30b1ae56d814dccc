package galrilio.fnaf.sisterlocation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galrilio.fnaf.sisterlocation.R;

/**
 * About page with the drawing instructions. Header items are hidden and the back icon is shown.
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        getMainActivity().setCurrentAdapter(LESSONS_ADAPTER);

        getMainActivity().getIconBack().setVisibility(View.VISIBLE);

        getMainActivity().hideAll();

        return view;
    }
}
