/*
 * Builds the row view for one song pack: a black panel holding the pack title, a price button
 * pinned top-right, and one horizontal line per song. The button's tag map carries the pack and a
 * buyable flag set to false, and its clicks go to an ItemClickListener built with this view.
 * setTitle can replace the title text after construction.
 */
package com.dalvatra.ibone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public final class SongPackView extends RelativeLayout {
    final SongPackExpandableListAdapter owner;
    private TextView titleView;
    private TextView subtitleView;

    public SongPackView(SongPackExpandableListAdapter owner, Context context, SongPack songPack) {
        super(context);
        this.owner = owner;
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        this.titleView = new TextView(context);
        this.subtitleView = new TextView(context);

        // Pack title.
        this.titleView.setText(songPack.getTitle());
        this.titleView.setTextColor(Color.WHITE);
        // This overload takes sp units, while the buy button below sets its size explicitly in
        // dip.
        this.titleView.setTextSize(16);
        this.titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

        addView(frameLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 20 padding values are raw pixels and are not scaled by density, unlike the button
        // padding below.
        frameLayout.setPadding(20, 20, 20, 20);
        frameLayout.addView(containerLayout);
        containerLayout.addView(this.titleView);

        Button buyButton = new Button(context);
        // Free packs show "FREE". Other packs show the default USD price after a dollar sign, so a
        // price of 0.99 shows "$0.99".
        buyButton.setText(songPack.isFree() ? "FREE" : "$" + songPack.getDefaultPriceInUSD());
        buyButton.setBackgroundResource(R.drawable.button_buy_dkblue);
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        buyButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        buyButton.setTextColor(Color.WHITE);
        // unit is 2 dp converted to pixels and truncated. On a density-1.5 screen it is 3, which
        // gives 15 px horizontal and 3 px vertical padding.
        int unit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
        buyButton.setPadding(5 * unit, unit, 5 * unit, unit);
        // A one-pixel dark gray shadow sits one pixel above the text.
        buyButton.setShadowLayer(1, 0, -1, Color.rgb(44, 44, 44));

        HashMap<String, Object> purchaseMap = new HashMap<String, Object>();
        purchaseMap.put("buyable", false);
        purchaseMap.put("songPack", songPack);
        // The tag is how the clicked button carries its pack and buyable flag to the listener.
        buyButton.setTag(purchaseMap);
        buyButton.setOnClickListener(new ItemClickListener(this));
        // The button is added after containerLayout inside the FrameLayout, so it draws over the
        // title area, pinned top-right.
        frameLayout.addView(buyButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // Each song gets a horizontal row: a bold title, then " with accompaniment" and " -
        // grade", each added only when non-null and non-empty. For example, title "Etude" with
        // grade "3" reads "Etude - 3".
        for (Song song : (List<Song>) songPack.getSongs()) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            containerLayout.addView(layout);

            TextView label = new TextView(context);
            // Concatenating with "" turns a null title into the text "null" instead of throwing.
            label.setText(song.getTitle() + "");
            label.setTextSize(14);
            label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            layout.addView(label);

            if (song.getAccompaniment() != null && song.getAccompaniment().length() != 0) {
                label = new TextView(context);
                label.setText(" with " + song.getAccompaniment());
                label.setTextSize(14);
                label.setTypeface(Typeface.SANS_SERIF);
                layout.addView(label);
            }

            if (song.getGrade() != null && song.getGrade().length() != 0) {
                label = new TextView(context);
                label.setText(" - " + song.getGrade());
                label.setTextSize(14);
                label.setTypeface(Typeface.SANS_SERIF);
                layout.addView(label);
            }
        }

        this.setBackgroundColor(Color.BLACK);
    }

    /**
     * Replaces only the title text; the song rows and the price button are unchanged.
     */
    public final void setTitle(String text) {
        this.titleView.setText(text);
    }
}
