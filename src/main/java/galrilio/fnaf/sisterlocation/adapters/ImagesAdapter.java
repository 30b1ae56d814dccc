/*
 * Shows the image entries for a ThemesFragment and mixes in native ad rows at the adapter
 * positions returned by Native.positionsToShow(NATIVE_POSITIONS). getItemViewType marks those
 * positions as ad rows. onBindViewHolder fills either an image card or an ad built from the JSON
 * in Native.get(). checkRealPosition turns an adapter position into an index in the image list by
 * skipping the ad slots before it. Tapping an unlocked image opens a LessonsFragment for it, while
 * tapping a locked one goes through offerClick, which spends coins, records the image as opened in
 * CreateLinkUtils and rebinds every row.
 */
package galrilio.fnaf.sisterlocation.adapters;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.dialogs.OpenForVideoDialog;
import galrilio.fnaf.sisterlocation.fragments.LessonsFragment;
import galrilio.fnaf.sisterlocation.fragments.ThemesFragment;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.models.ImagesModel;
import galrilio.fnaf.sisterlocation.utils.Constants;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;
import galrilio.fnaf.sisterlocation.utils.Native;
import galrilio.fnaf.sisterlocation.utils.NoCoinsDialog;
import galrilio.fnaf.sisterlocation.utils.SharedPreferencesFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants gives unqualified access to ITEM_NATIVE, ITEM_CROSSPROMO and
 * NATIVE_POSITIONS.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> implements Constants {
    private final ThemesFragment mThemesFragment;
    private final List<ImagesModel> mImagesModelsList;
    private final List<CrossPromoOfferModel> mAppLinksList;
    /**
     * Incremented each time an ad row is bound with real ad content.
     */
    private int countNatives = 0;


    public ImagesAdapter(ThemesFragment themesFragment, List<ImagesModel> imagesModels, List<CrossPromoOfferModel> appLinksList) {
        mThemesFragment = themesFragment;
        mImagesModelsList = imagesModels;
        mAppLinksList = appLinksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // ITEM_NATIVE comes from getItemViewType for ad positions. Every other type gets the theme
        // card layout.
        if (viewType == ITEM_NATIVE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native, null);
        } else if (viewType == ITEM_CROSSPROMO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crosspromo, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_themes, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position 0 is always bound as an image card, even if it appears among the ad positions.
        // Every other position that is not an ad slot is also an image card.
        if (position == 0 || !Native.positionsToShow(NATIVE_POSITIONS).contains(position)) {
            TextView imageName = (TextView) holder.itemView.findViewById(R.id.theme_name);
            RelativeLayout layoutText = (RelativeLayout) holder.itemView.findViewById(R.id.layout_card_text);
            // API 23 and later use getColor with a Theme argument; older versions fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layoutText.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorImageCardText, null));
            } else {
                layoutText.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorImageCardText));
            }
            LinearLayout layoutCost = (LinearLayout) holder.itemView.findViewById(R.id.layout_icon_pencil_cost);
            TextView priceText = (TextView) holder.itemView.findViewById(R.id.text_pencil_cost);
            ImageView iconPremium = (ImageView) holder.itemView.findViewById(R.id.icon_premium);
            // A locked image (name not in the opened list) shows its price badge. The lock
            // drawable is set on the premium icon, but the icon stays hidden. An unlocked image
            // hides both the badge and the icon.
            if (!CreateLinkUtils.getArrayOpenedImages().contains(mImagesModelsList.get(checkRealPosition(position)).getImageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iconPremium.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_locked, null));
                } else {
                    iconPremium.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_locked));
                }
                iconPremium.setVisibility(View.GONE);
                layoutCost.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the int price into a String, so setText does not
                // treat the number as a resource id.
                priceText.setText("" + mImagesModelsList.get(checkRealPosition(position)).getPrice());
            } else {
                layoutCost.setVisibility(View.GONE);
                iconPremium.setVisibility(View.GONE);
            }
            ImageView imagePreview = (ImageView) holder.itemView.findViewById(R.id.theme_preview_image);

            if (imageName != null) {
                imageName.setText(mImagesModelsList.get(checkRealPosition(position)).getImageName());
            }
            if (imagePreview != null) {
                Picasso.with(holder.itemView.getContext()).load(mImagesModelsList.get(checkRealPosition(position)).getPreviewImageLink()).into(imagePreview);
            }

            // The click handler checks the opened list again at tap time, so an image unlocked
            // after this row was bound opens directly.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CreateLinkUtils.getArrayOpenedImages().contains(mImagesModelsList.get(checkRealPosition(position)).getImageName())) {
                        freeClick(checkRealPosition(position));
                    } else {
                        offerClick(checkRealPosition(position), mImagesModelsList.get(checkRealPosition(position)).getPrice());
                    }
                }
            });
        } else {
            View nativeOuterLayout = holder.itemView.findViewById(R.id.native_outer_view);
            JSONObject jsonObject = Native.get();

            // Ad content is shown only when the slot is an ad position, Native is initialized and
            // its JSON is not empty. Otherwise the row is hidden and Native.refresh() is called.
            if (Native.positionsToShow(NATIVE_POSITIONS).contains(position) && !jsonObject.toString().isEmpty() && Native.isInitialized() && !jsonObject.toString().equals("{}")) {
                countNatives++;

                nativeOuterLayout.setVisibility(View.VISIBLE);

                TextView nativeTitle = (TextView) holder.itemView.findViewById(R.id.native_title);
                TextView nativeText = (TextView) holder.itemView.findViewById(R.id.native_text);
                ImageView nativeMainImage = (ImageView) holder.itemView.findViewById(R.id.native_main_image);
                Button nativeButton = (Button) holder.itemView.findViewById(R.id.native_cta);

                Native.itVisible(Native.current());

                // A missing "title", "description" or "image" key is logged and hides the row,
                // which would otherwise show a recycled row's content.
                try {
                    nativeTitle.setText(jsonObject.get("title").toString());
                    nativeText.setText(jsonObject.get("description").toString());
                    Picasso.with(mThemesFragment.getContext()).load(jsonObject.get("image").toString()).into(nativeMainImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    nativeOuterLayout.setVisibility(View.GONE);
                }

                nativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Native.click();
                    }
                });

                nativeMainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Native.click();
                    }
                });
            } else {
                nativeOuterLayout.setVisibility(View.GONE);
                Native.refresh();
            }
        }

    }

    /**
     * Subtracts the number of ad positions strictly smaller than pos. For example, with ad
     * positions [3, 7], pos 5 maps to 4 and pos 8 maps to 6. Pos 3 stays 3, because an equal
     * position is not counted.
     */
    private int checkRealPosition(int pos) {
        List<Integer> adsPositionsList = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < Native.positionsToShow(NATIVE_POSITIONS).size(); i++) {
            adsPositionsList.add(Native.positionsToShow(NATIVE_POSITIONS).get(i));
        }
        for (int i = 0; i < adsPositionsList.size(); i++) {
            if (pos > adsPositionsList.get(i)) {
                count++;
            }
        }
        return pos - count;
    }

    private void freeClick(int position) {
        Bundle bundle = new Bundle();
        // The whole ImagesModel is passed to LessonsFragment as a Serializable under the key
        // "listImages".
        bundle.putSerializable("listImages", mImagesModelsList.get(position));
        LessonsFragment lessonsFragment = new LessonsFragment();
        lessonsFragment.setArguments(bundle);
        mThemesFragment.getMainActivity().getHelper().openFragment(lessonsFragment);
    }

    private void videoClick(int position) {
        OpenForVideoDialog.showPremiumDialog(this, mThemesFragment.getMainActivity(), mImagesModelsList.get(position).getImageName(), false);
    }

    /**
     * Runs on the UI thread because it updates views and the adapter, and it may be called from
     * outside this adapter.
     */
    public void offerClick(final int position, final int price) {
        mThemesFragment.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, with 50 coins and a price of 30 the image unlocks and 20 coins
                // remain. With 20 coins, NoCoinsDialog is shown and nothing changes.
                if (SharedPreferencesFile.getCoinsCount() >= price) {
                    CreateLinkUtils.addArrayOpenedImages(mImagesModelsList.get(position).getImageName());
                    SharedPreferencesFile.setCoinsCount(SharedPreferencesFile.getCoinsCount() - price);
                    mThemesFragment.getMainActivity().setCoinsCount();
                    // The save comes after the add so that the stored list includes the new name.
                    // notifyDataSetChanged then rebinds the card without its price badge.
                    CreateLinkUtils.saveOpenedImages();
                    notifyDataSetChanged();
                } else {
                    NoCoinsDialog.showDialog(mThemesFragment.getContext());
                }
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        if (Native.positionsToShow(NATIVE_POSITIONS).contains(position)) {
            return ITEM_NATIVE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // If the list has fewer than NATIVE_POSITIONS entries, no ad rows are added. Otherwise one
        // row is added per ad position. For example, 10 images and two ad positions give 12 rows.
        return mImagesModelsList.size() < NATIVE_POSITIONS ? mImagesModelsList.size() : mImagesModelsList.size() + Native.positionsToShow(NATIVE_POSITIONS).size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }
}
