/*
 * Hosts a two-column grid that switches between a list of themes and the images of one theme
 * inside the same MyRecyclerView. The theme and cross-promo link lists come from the arguments.
 * setAdapter swaps the grid layout and adapter and updates MainActivity's coins, back icon, title
 * and current and last adapter names. onCreateView restores whichever adapter MainActivity last
 * recorded, reusing lastClickPosition for the images view, and while the view exists a Handler
 * loop re-notifies the adapters.
 */
package galrilio.fnaf.sisterlocation.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.adapters.ImagesAdapter;
import galrilio.fnaf.sisterlocation.adapters.ThemesAdapter;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.models.ThemeModel;
import galrilio.fnaf.sisterlocation.utils.MyRecyclerView;
import galrilio.fnaf.sisterlocation.utils.Native;

import java.util.List;

public class ThemesFragment extends BaseFragment {

    private List<ThemeModel> themesList;
    private ThemesAdapter themesAdapter;
    private ImagesAdapter imagesAdapter;

    private MyRecyclerView recyclerView;

    /**
     * Index into themesList of the theme whose images were last opened; onCreateView passes it
     * back to setAdapter so a recreated view shows the same theme.
     */
    public int lastClickPosition;

    /**
     * Created on the main thread in onCreateView, so its runnables run there and can touch the
     * adapters.
     */
    private Handler mHandler;
    private final int mHandlerInterval = 30000;

    private List<CrossPromoOfferModel> mAppLinksList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unchecked casts: the arguments must hold lists under these keys, and mAppLinksList must
        // not be null, because the themes span lookup calls size() on it.
        themesList = (List<ThemeModel>) getArguments().get("ThemesList");
        mAppLinksList = (List<CrossPromoOfferModel>) getArguments().get("LinksList");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null root, so the layout params on the root element of fragment_themes
        // are not resolved against a parent.
        View view =  inflater.inflate(R.layout.fragment_themes, null);

        recyclerView = (MyRecyclerView)view.findViewById(R.id.recycler_themes);

        setAdapter(getMainActivity().getLastAdapter(), lastClickPosition);

        createUpdater();

        return view;
    }

    // Periodically refreshes the visible adapters
    private void createUpdater() {

        // Refreshes whichever adapters exist every 30000 ms (30 s), then reschedules itself, until
        // onDestroyView ends it.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(themesAdapter != null) {
                    themesAdapter.notifyDataSetChanged();
                }

                if(imagesAdapter != null) {
                    imagesAdapter.notifyDataSetChanged();
                }

                mHandler.postDelayed(this, mHandlerInterval);
            }
        }, mHandlerInterval);
    }

    public void setAdapter(String adapterName, final int position) {

        // When this fragment's view has not set the field yet, the list is looked up in the
        // activity's view hierarchy instead.
        if(recyclerView == null) {
            recyclerView = (MyRecyclerView)getMainActivity().findViewById(R.id.recycler_themes);
        }

        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);

        if(adapterName.equals(IMAGES_ADAPTER)) {

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //is it a native item position? --> span accross 2 colums! else only 1

                    return Native.positionsToShow(NATIVE_POSITIONS).contains(position) ? 2 : 1;


                }
            });

        } else if(adapterName.equals(THEMES_ADAPTER)) {

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the item at position 2 spans both columns when there are app links

                    int appPackSize = mAppLinksList.size();

                    // Example: with at least one app link, item 2 fills its row and items 0, 1, 3
                    // and 4 take one column each; with no links every item takes one column.
                    return position == 2 && appPackSize > 0 ? 2 : 1;


                }
            });
        }

        glm.setSmoothScrollbarEnabled(false);

        recyclerView.setLayoutManager(glm);

        recyclerView.enableVerticalScroll(false);

        // An adapterName that matches neither constant still gets the new layout manager but keeps
        // the old adapter and the old MainActivity state.
        switch (adapterName) {
            case THEMES_ADAPTER:

                themesAdapter = new ThemesAdapter(this, themesList, mAppLinksList);
                recyclerView.setAdapter(themesAdapter);
                getMainActivity().hideCoins();

                getMainActivity().getIconBack().setVisibility(View.GONE);

                getMainActivity().setCurrentAdapter(THEMES_ADAPTER);

                // Recording the last adapter lets onCreateView reopen this same list.
                getMainActivity().setLastAdapter(THEMES_ADAPTER);

                getMainActivity().getHelper().setMyTitle(getContext().getResources().getString(R.string.desc_app));

                break;

            case IMAGES_ADAPTER:

                // position must be a valid index into themesList. It is stored first so a rebuilt
                // view can reopen the same theme.
                lastClickPosition = position;

                imagesAdapter = new ImagesAdapter(this, themesList.get(position).getImagesModelList(), mAppLinksList);
                recyclerView.setAdapter(imagesAdapter);

                getMainActivity().showCoins();

                getMainActivity().getIconBack().setVisibility(View.VISIBLE);

                getMainActivity().setCurrentAdapter(IMAGES_ADAPTER);

                getMainActivity().setLastAdapter(IMAGES_ADAPTER);

                getMainActivity().getHelper().setMyTitle(themesList.get(position).getThemeName());

                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the updater chain; the next onCreateView starts a new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
