/*
 * Lists the themes for a ThemesFragment. When cross-promo links exist and there are more than two
 * themes, adapter position 2 becomes a cross-promo row showing a randomly chosen offer. After that
 * row has been bound, countNatives is non-zero, and checkRealPositionInList shifts every later
 * position back by one to index the theme list. Themes from real index 4 onward are locked until
 * their name is in CreateLinkUtils' opened themes. A locked tap opens the premium dialog, and an
 * unlocked tap makes the fragment switch to the images adapter. updateRecycler rebinds all rows on
 * the UI thread.
 */
package galrilio.fnaf.sisterlocation.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evromex.sdk.ui.AppwallActivity;
import com.squareup.picasso.Picasso;

import galrilio.fnaf.sisterlocation.R;
import galrilio.fnaf.sisterlocation.dialogs.OpenForVideoDialog;
import galrilio.fnaf.sisterlocation.fragments.ThemesFragment;
import galrilio.fnaf.sisterlocation.models.CrossPromoOfferModel;
import galrilio.fnaf.sisterlocation.models.ThemeModel;
import galrilio.fnaf.sisterlocation.utils.Constants;
import galrilio.fnaf.sisterlocation.utils.CreateLinkUtils;

import java.util.List;
import java.util.Random;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ViewHolder> implements Constants {
    private final ThemesFragment mThemesFragment;
    private final List<ThemeModel> mThemesModelsList;
    private List<CrossPromoOfferModel> mAppLinksList;
    /**
     * Index in colorsForText of the last color handed out. It starts at 0, and getNextColor
     * advances it before each use.
     */
    private int color;
    /**
     * Filled in onCreateViewHolder whenever a theme holder is created, so it is set before any
     * theme card is bound.
     */
    private int[] colorsForText;
    private int countNatives = 0;

    public ThemesAdapter(ThemesFragment themesFragment, List<ThemeModel> themeModels, List<CrossPromoOfferModel> appLinksList) {
        mThemesFragment = themesFragment;
        mThemesModelsList = themeModels;
        mAppLinksList = appLinksList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_CROSSPROMO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crosspromo, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_themes, null);
            // The typed array is read into plain ints and then recycled, as TypedArray requires.
            TypedArray colors = view.getContext().getResources().obtainTypedArray(R.array.colorsThemesText);
            colorsForText = new int[colors.length()];
            for (int i = 0; i < colors.length(); i++) {
                colorsForText[i] = colors.getColor(i, 0);
            }
            colors.recycle();
        }
        return new ViewHolder(view);
    }

    /**
     * Opens AppwallActivity, passing its options as intent extras. The "isIncent" extra is always
     * true here.
     */
    private void showAppwall(Context context, boolean needShowBigOffer, String activityTitle, boolean isInfinite,
                             String incentButtonTitle, int incentFactor) {
        Intent intent = new Intent(context, AppwallActivity.class);
        intent.putExtra("needShowBigOffer", needShowBigOffer);
        intent.putExtra("activityTitle", activityTitle);
        intent.putExtra("isInfinite", isInfinite);
        intent.putExtra("isIncent", true);
        intent.putExtra("incentButtonTitle", incentButtonTitle);
        intent.putExtra("incentFactor", incentFactor);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Uses the same condition as getItemCount, so this branch runs only when position 2 really
        // is the cross-promo row.
        if (position == 2 && mAppLinksList.size() > 0 && mThemesModelsList.size() > 2) {
            countNatives++;
            ImageView nativeMainImage = (ImageView) holder.itemView.findViewById(R.id.native_main_image);

            // The random offer is picked once per bind and captured as final, so the click opens
            // the same offer whose image is shown.
            final int i = new Random().nextInt(mAppLinksList.size());

            Picasso.with(mThemesFragment.getContext()).load(mAppLinksList.get(i).getApplicationImagePath()).into(nativeMainImage);
            holder.itemView.findViewById(R.id.native_outer_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppLinksList.get(i).getApplicationUrl()));
                    mThemesFragment.startActivity(myIntent);
                }
            });
            holder.itemView.findViewById(R.id.native_outer_view).setVisibility(View.GONE);
        } else {
            CardView cardView = (CardView) holder.itemView.findViewById(R.id.themes_card_view);
            RelativeLayout layoutText = (RelativeLayout) holder.itemView.findViewById(R.id.layout_card_text);
            layoutText.setBackgroundColor(getNextColor());
            ImageView iconPremium = (ImageView) holder.itemView.findViewById(R.id.icon_premium);
            // Real indexes 0 to 3 are always free. Later themes show the premium icon until they
            // are unlocked.
            if (checkRealPositionInList(position) > 3 &&
                    !CreateLinkUtils.getArrayOpenedThemes().contains(mThemesModelsList.get(checkRealPositionInList(position)).getThemeName())) {
                iconPremium.setVisibility(View.VISIBLE);
            } else {
                iconPremium.setVisibility(View.GONE);
            }
            TextView themeName = (TextView) holder.itemView.findViewById(R.id.theme_name);
            ImageView themePreview = (ImageView) holder.itemView.findViewById(R.id.theme_preview_image);

            if (themeName != null) {
                themeName.setText(mThemesModelsList.get(checkRealPositionInList(position)).getThemeName());
            }
            if (themePreview != null) {
                Picasso.with(holder.itemView.getContext()).load(mThemesModelsList.get(checkRealPositionInList(position)).getThemePreviewImage()).into(themePreview);
            }
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkRealPositionInList(position) > 3 &&
                            !CreateLinkUtils.getArrayOpenedThemes().contains(mThemesModelsList.get(checkRealPositionInList(position)).getThemeName())) {
                        OpenForVideoDialog.showPremiumDialog(ThemesAdapter.this, mThemesFragment.getMainActivity(), mThemesModelsList.get(checkRealPositionInList(position)).getThemeName(), true);
                    } else {
                        // Once the cross-promo row exists, positions after it are one ahead of the
                        // theme index. For example, tapping adapter position 4 passes 3. Positions
                        // 0 and 1 come before the promo row and pass through unchanged.
                        if (countNatives != 0) {
                            if (position > 1) {
                                mThemesFragment.setAdapter(IMAGES_ADAPTER, position - 1);
                            } else {
                                mThemesFragment.setAdapter(IMAGES_ADAPTER, position);
                            }
                        } else {
                            mThemesFragment.setAdapter(IMAGES_ADAPTER, position);
                        }
                    }
                }
            });
        }
    }

    public void updateRecycler() {
        mThemesFragment.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThemesAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cycles through the colors, starting at index 1. With three colors, the cards get indexes 1,
     * 2, 0, 1 and so on, so a card's color depends on bind order, not on its position.
     */
    private int getNextColor() {
        if (color < colorsForText.length - 1) {
            color += 1;
        } else {
            color = 0;
        }
        return colorsForText[color];
    }

    /**
     * Example: after the promo row has been bound, adapter position 3 maps to theme index 2.
     * Before that, positions are used as they are.
     */
    private int checkRealPositionInList(int pos) {
        if (countNatives != 0 && pos >= 2) {
            return pos - 1;
        }
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns ITEM_CROSSPROMO whenever promo links exist. getItemCount only includes position 2
        // when there are more than two themes.
        if (position == 2 && mAppLinksList.size() > 0) {
            return ITEM_CROSSPROMO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Example: with promo links present, 5 themes give 6 rows and 2 themes give 2 rows. With
        // no links, the count is always the number of themes.
        return mAppLinksList.size() > 0 ?
                mThemesModelsList.size() > 2 ? mThemesModelsList.size() + 1 : mThemesModelsList.size()
                : mThemesModelsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }
}
