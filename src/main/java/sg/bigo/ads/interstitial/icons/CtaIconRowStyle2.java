/*
 * Builds a second variant of the horizontal icon row, using the same count-based choice as the
 * first style but with different spacing and spec. buildSpec gives 8dp for the first two float
 * arguments and zero for the next two, plus a Rect with 8dp in its top slot and a four-flag array
 * where only the last flag is set. buildIconViews prepares the holder's layout once per view,
 * tracked by a tag, then fills the shared container and returns the views in row order. Only the
 * single-item case sets hasCta, and counts above four show just their first four.
 */
package sg.bigo.ads.interstitial.icons;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.Objects;

import sg.bigo.ads.R;
import sg.bigo.ads.ad.AdData;
import sg.bigo.ads.common.DisplayUtils;
import sg.bigo.ads.common.ViewInflater;
import sg.bigo.ads.style.StyleConfig;

/**
 * CTA 模式下的图标行样式 2（变体）。
 */
public class CtaIconRowStyle2 extends IconLayoutBase {

    public CtaIconRowStyle2(AdData ad, ArrayList icons, StyleConfig style) {
        super(ad, icons, style);
    }

    @Override
    public final LayoutSpec buildSpec() {
        // Reused as the first two float arguments and as the top value of the Rect.
        int m8 = DisplayUtils.dpToPx(context, 8f);
        return new LayoutSpec((float) m8, (float) m8, 0f, 0f,
                new Rect(0, m8, 0, 0), decoration,
                new boolean[]{false, false, false, true}, style);
    }

    @Override
    public final ArrayList<View> buildIconViews(LayoutHolder holder) {
        ArrayList<View> iconViews;

        // 标记已初始化，避免重复设置容器背景
        if (!Objects.equals(holder.layout.getTag(), Boolean.TRUE)) {
            // Unlike the first style, the holder's layout is passed here, not the container. A
            // null or any non-TRUE tag counts as not yet prepared, and setting the tag replaces
            // whatever tag the view had.
            addContainerAndCorners(holder.layout, null);
            holder.layout.setTag(Boolean.TRUE);
        }

        // Set on every call, outside the tag check, so the orientation holds even when the
        // one-time setup above is skipped.
        container.setOrientation(LinearLayout.HORIZONTAL);

        switch (items.size()) {
            case 0:
                iconViews = new ArrayList<>();
                break;
            case 1: {
                // The only branch that sets hasCta; two or more items leave it as it was.
                hasCta = true;
                View cta = ViewInflater.inflate(context,
                        R.layout.bigo_ad_layout_interstitial_icon_item_cta_des_style2, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(cta);
                // Both CTA cases use 20dp side padding and no vertical padding, where the first
                // style uses 16dp sides and 10 to 14dp top and bottom.
                setContainerPadding(20, 0, 20, 0);
                container.addView(cta,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60f)));
                break;
            }
            case 2: {
                View ctaA = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_cta_style2, container, false);
                View ctaB = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_cta_style2, container, false);
                iconViews = new ArrayList<>();
                iconViews.add(ctaA);
                iconViews.add(ctaB);
                setContainerPadding(20, 0, 20, 0);
                int w = DisplayUtils.dpToPx(context, 60f);
                container.addView(ctaA, new LinearLayout.LayoutParams(0, w, 1));
                // A fixed 31dp gap, twice as wide as the first style's, separates two weight-1
                // items that split the rest equally.
                container.addView(new Space(context), new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 31f), w));
                container.addView(ctaB, new LinearLayout.LayoutParams(0, w, 1));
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
                // Icon rows get no container padding at all, so the spacers alone set the room at
                // the edges and between icons.
                setContainerPadding(0, 0, 0, 0);
                int w = DisplayUtils.dpToPx(context, 72f);
                // Four spacers made with the same arguments frame three 72dp icons, giving equal
                // shares of the leftover width.
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconA, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconB, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconC, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                break;
            }
            // Four or more items land here and exactly four views are inflated, so items past the
            // fourth get no view.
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
                setContainerPadding(0, 0, 0, 0);
                int w = DisplayUtils.dpToPx(context, 72f);
                // Five spacers for four icons: the outer two pad the edges and the inner three
                // separate the icons.
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconA, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconB, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconC, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                container.addView(iconD, new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
                SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                break;
            }
        }

        // Never null; it is empty only for zero items.
        return iconViews;
    }
}
