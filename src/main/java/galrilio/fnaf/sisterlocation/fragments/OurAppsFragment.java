/*
 * Shows a screen holding one 300x250 rectangle banner, filled through BannerUtils.init300x250.
 * Before returning the view it marks LESSONS_ADAPTER as current in MainActivity, shows the back
 * icon and calls hideAll.
 */
package galrilio.fnaf.sisterlocation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.inappertising.ads.views.RectangleView;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.utils.BannerUtils;

public class OurAppsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_our_apps, container, false);

        // Uses the same adapter name that LessonsFragment sets.
        getMainActivity().setCurrentAdapter(LESSONS_ADAPTER);

        getMainActivity().getIconBack().setVisibility(View.VISIBLE);

        getMainActivity().hideAll();

        RectangleView rectangleView = (RectangleView)view.findViewById(R.id.rectangle_view);

        BannerUtils.init300x250(getContext(), rectangleView);

        return view;
    }
}
