/*
 * Builds the horizontal icon row for an interstitial ad and picks one of four arrangements from
 * the number of items held by the base class. buildSpec supplies a LayoutSpec that uses one 8dp
 * value for its four float arguments. buildIconViews prepares the shared container, fills it, and
 * returns the inflated views in the order they sit in the row. Only the single-item branch sets
 * hasCta. Lists longer than four get only four views, because the default branch always inflates
 * exactly four.
 */
package sg.bigo.ads.interstitial.icons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;

import sg.bigo.ads.R;
import sg.bigo.ads.ad.AdData;
import sg.bigo.ads.common.DisplayUtils;
import sg.bigo.ads.common.ViewInflater;
import sg.bigo.ads.style.StyleConfig;

/**
 * CTA 模式下的图标行样式 1。
 *
 * <p>根据图标数量选择不同的横向行布局：单个 CTA、双 CTA、3 个图标，以及 4 个及以上时展示前 4 个图标。</p>
 */
public class CtaIconRowStyle1 extends IconLayoutBase {

    public CtaIconRowStyle1(AdData ad, ArrayList icons, StyleConfig style) {
        super(ad, icons, style);
    }

    @Override
    public final LayoutSpec buildSpec() {
        // Computed once and reused for all four float arguments, with no Rect and no flag array
        // passed.
        int pv = DisplayUtils.dpToPx(context, 8f);
        return new LayoutSpec((float) pv, (float) pv, (float) pv, (float) pv, null, decoration, null, style);
    }

    @Override
    public ArrayList<View> buildIconViews(LayoutHolder holder) {
        ArrayList<View> iconViews;

        // Runs before the switch, so the container is prepared even when there are no items and an
        // empty list is returned.
        addContainerAndCorners(container, null);
        container.setOrientation(LinearLayout.HORIZONTAL);

        // Only the count of items is read here; the views come back empty, listed left to right in
        // the same order they are added to the row.
        switch (items.size()) {
            case 0:
                iconViews = new ArrayList<>();
                break;
            case 1: {
                // Only this branch sets hasCta, for the case where the lone item uses the cta_des
                // layout rather than a plain icon.
                hasCta = true;
                View item = ViewInflater.inflate(context, R.layout
                                .bigo_ad_layout_interstitial_icon_item_cta_des_style1, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(item);
                setContainerPadding(16, 10, 16, 14);
                // MATCH_PARENT width lets the single item span the row inside the 16dp side
                // padding, at a fixed 60dp height.
                container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dpToPx(context, 60f)));
                break;
            }
            case 2: {
                View iconA = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_cta_style1, container, false);
                View iconB = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_cta_style1, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(iconA);
                iconViews.add(iconB);
                setContainerPadding(16, 12, 16, 12);
                int w = DisplayUtils.dpToPx(context, 60f);
                // Width 0 with weight 1 on both items makes them split whatever width the fixed
                // 15dp Space leaves. For example, with 300px of content width and a 30px gap, each
                // item gets 135px.
                container.addView(iconA, new LinearLayout.LayoutParams(0, w, 1));
                container.addView(new Space(context), new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 15f), w));
                container.addView(iconB, new LinearLayout.LayoutParams(0, w, 1));
                break;
            }
            case 3: {
                View iconA = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                View iconB = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                View iconC = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(iconA);
                iconViews.add(iconB);
                iconViews.add(iconC);
                setContainerPadding(0, 12, 0, 8);
                int iconW = DisplayUtils.dpToPx(context, 72f);
                // Spacers go before, between and after the three fixed 72dp icons, all made with
                // the same arguments, so they take equal shares of the room around the icons.
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconA, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconB, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconC, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                break;
            }
            // Any count of four or more lands here and inflates exactly four views, so items past
            // the fourth get no view in this row.
            default: {
                View iconA = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                View iconB = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                View iconC = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                View iconD = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(iconA);
                iconViews.add(iconB);
                iconViews.add(iconC);
                iconViews.add(iconD);
                setContainerPadding(0, 12, 0, 8);
                int iconW = DisplayUtils.dpToPx(context, 72f);
                // Five spacers for four icons: the outer two pad the row edges and the inner three
                // separate the icons.
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconA, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconB, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconC, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconD, new LinearLayout.LayoutParams(iconW, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                break;
            }
        }

        // Never null; it is empty only when there are no items.
        return iconViews;
    }
}
