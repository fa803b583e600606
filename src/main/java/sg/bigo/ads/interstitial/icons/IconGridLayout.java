/*
 * Lays out interstitial ad icons in an arrangement chosen by item count: nothing, one or two
 * full-width CTA items, a single row of three, or two rows for four, five, and six or more. The
 * constructor fixes the 72dp icon width and a LayoutSpec padded by 8dp on four sides, which only
 * the one- and two-item branches use. buildSpec returns a separate spec that adds a Rect with a
 * 12dp top. Each branch of buildIconViews prepares the container itself, sets orientation and
 * padding, adds the views and returns them in placement order. Five or more items go through
 * addIconGrid, which caps the grid at six.
 */
package sg.bigo.ads.interstitial.icons;

import android.graphics.Rect;
import android.view.Gravity;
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
 * 图标布局实现，根据图标数量动态创建不同的布局：
 * - 0 个：返回空列表
 * - 1 个：单图标横向布局
 * - 2 个：两个 CTA 条目纵向排列
 * - 3 个：三个图标水平排列
 * - 4/5 个：两行网格布局
 * - 6+ 个：两行网格布局（前6个图标）
 */
public final class IconGridLayout extends IconLayoutBase {

    /**
     * Fixed pixel width of every square-icon slot, also used for the empty filler in a five-item
     * grid so that the columns line up.
     */
    public final int iconWidthPx;
    /**
     * Built once with 8dp on four sides and no Rect. Only the one- and two-item branches pass it
     * to addContainerAndCorners; the others pass null.
     */
    public final LayoutSpec spec;

    public IconGridLayout(AdData ad, ArrayList icons, StyleConfig style) {
        super(ad, icons, style);
        this.iconWidthPx = DisplayUtils.dpToPx(context, 72f);
        int pv = DisplayUtils.dpToPx(context, 8f);
        this.spec = new LayoutSpec((float) pv, (float) pv, (float) pv, (float) pv, null, decoration, null, style);
    }

    @Override
    public final LayoutSpec buildSpec() {
        int pv = DisplayUtils.dpToPx(context, 8f);
        // Unlike the stored spec, this one carries a Rect whose top is 12dp.
        int verticalPadding = DisplayUtils.dpToPx(context, 12f);
        return new LayoutSpec((float) pv, (float) pv, (float) pv, (float) pv,
                new Rect(0, verticalPadding, 0, 0), decoration, null, style);
    }

    @Override
    public final ArrayList<View> buildIconViews(LayoutHolder holder) {
        ArrayList<View> iconViews;

        // Each branch calls addContainerAndCorners itself rather than calling it once before the
        // switch, so with no items the container is left untouched.
        switch (items.size()) {
            case 0:
                iconViews = new ArrayList<>();
                break;
            case 1:
                // Both the one- and two-item cases set hasCta; three or more items leave it as it
                // was.
                hasCta = true;
                {
                    View item;
                    item = ViewInflater.inflate(context,
                            R.layout.bigo_ad_layout_interstitial_icon_item_cta_des_style1, container, false);
                    LayoutSpec specSingle = spec;
                    addContainerAndCorners(container, specSingle);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    iconViews = new ArrayList<>();
                    iconViews.add(item);
                    // 20dp on the sides and 16dp top and bottom, the same padding as the two-item
                    // branch.
                    setContainerPadding(20, 16, 20, 16);
                    container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60f)));
                    break;
                }
            case 2:
                hasCta = true;
                {
                    View first = ViewInflater.inflate(context,
                            R.layout.bigo_ad_layout_interstitial_icon_item_cta_des_style1, container, false);
                    View second = ViewInflater.inflate(context,
                            R.layout.bigo_ad_layout_interstitial_icon_item_cta_des_style1, container, false);
                    LayoutSpec sPair = spec;
                    addContainerAndCorners(container, sPair);
                    // Vertical orientation stacks the two CTA items instead of placing them side
                    // by side.
                    container.setOrientation(LinearLayout.VERTICAL);
                    iconViews = new ArrayList<>();
                    iconViews.add(first);
                    iconViews.add(second);
                    setContainerPadding(20, 16, 20, 16);
                    container.addView(first, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60f)));
                    LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60f));
                    // Only the second item gets the 20dp top margin, so the gap appears between
                    // the two items and not above the first.
                    t.topMargin = DisplayUtils.dpToPx(context, 20f);
                    container.addView(second, t);
                    break;
                }
            case 3:
                {
                    View i1 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View i2 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View i3 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    addContainerAndCorners(container, null);
                    container.setOrientation(LinearLayout.HORIZONTAL);
                    iconViews = new ArrayList<>();
                    iconViews.add(i1);
                    iconViews.add(i2);
                    iconViews.add(i3);
                    // Only a 16dp bottom padding is set; the weighted spacers supply the
                    // horizontal room.
                    setContainerPadding(0, 0, 0, 16);
                    // Four spacers with the same arguments frame three icons of iconWidthPx,
                    // giving equal gaps at the edges and between icons.
                    SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                    container.addView(i1, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                    container.addView(i2, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                    container.addView(i3, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    SpacerHelper.addSpacer(0, 60, 1, container, new Space(context));
                    break;
                }
            case 4:
                {
                    View i1 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View i2 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View i3 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View i4 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    addContainerAndCorners(container, null);
                    container.setOrientation(LinearLayout.VERTICAL);
                    // The rows below are MATCH_PARENT wide, so their own weighted Spaces do the
                    // horizontal spreading inside the vertical container.
                    container.setGravity(Gravity.CENTER_HORIZONTAL);
                    iconViews = new ArrayList<>();
                    iconViews.add(i1);
                    iconViews.add(i2);
                    iconViews.add(i3);
                    iconViews.add(i4);
                    setContainerPadding(0, 0, 0, 16);

                    // First row of two: three weight-1 Spaces around two fixed-width icons place
                    // the pair symmetrically. The second row repeats this, so its icons sit
                    // directly under these.
                    LinearLayout row1 = new LinearLayout(context);
                    row1.setOrientation(LinearLayout.HORIZONTAL);
                    container.addView(row1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
                    row1.addView(i1, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
                    row1.addView(i2, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));

                    LinearLayout row2 = new LinearLayout(context);
                    row2.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams row2Lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // This 12dp top margin on the second row is the vertical gap between rows, the
                    // same gap addIconGrid uses.
                    row2Lp.topMargin = DisplayUtils.dpToPx(context, 12f);
                    container.addView(row2, row2Lp);
                    row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
                    row2.addView(i3, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.MATCH_PARENT));
                    row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
                    row2.addView(i4, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
                    row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
                    break;
                }
            case 5:
                {
                    View g1 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g2 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g3 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g4 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g5 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    // Passing null as the sixth view makes addIconGrid hold that slot with an
                    // empty Space.
                    iconViews = addIconGrid(g1, g2, g3, g4, g5, null);
                    break;
                }
            // Six or more items land here and only six views are inflated, so items past the sixth
            // get no view.
            default:
                {
                    View g1 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g2 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g3 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g4 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g5 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    View g6 = ViewInflater.inflate(context, R.layout.bigo_ad_layout_interstitial_icon_item_style, container, false);
                    iconViews = addIconGrid(g1, g2, g3, g4, g5, g6);
                    break;
                }
        }

        return iconViews;
    }

    /**
     * 两行网格：第一行 3 个图标，第二行 2 个图标，第 6 个为空时以占位补齐。
     */
    public final ArrayList<View> addIconGrid(View g0, View g1, View g2, View g3, View g4, View g5) {
        // Prepares the container with a null spec, like the three- and four-item branches, then
        // sets vertical orientation so the two rows stack.
        addContainerAndCorners(container, null);
        container.setOrientation(LinearLayout.VERTICAL);
        // The first five views are always added. The sixth is appended later only when it is
        // non-null, so the list holds five or six views in row order.
        ArrayList<View> iconViews = new ArrayList<>();
        iconViews.add(g0);
        iconViews.add(g1);
        iconViews.add(g2);
        iconViews.add(g3);
        iconViews.add(g4);
        setContainerPadding(0, 0, 0, 16);

        // First row: four weight-1 Spaces around three icons of iconWidthPx.
        LinearLayout row1 = new LinearLayout(context);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        row1.addView(g0, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        row1.addView(g1, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        row1.addView(g2, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        row1.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));

        // The second row mirrors the first, with three fixed slots and four weighted Spaces. Equal
        // row widths therefore give equal spacers and aligned columns: for a 600px row and 144px
        // icons, each spacer gets (600 - 432) / 4 = 42px.
        LinearLayout row2 = new LinearLayout(context);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams row2Lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row2Lp.topMargin = DisplayUtils.dpToPx(context, 12f);
        container.addView(row2, row2Lp);
        row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        row2.addView(g3, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        row2.addView(g4, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        // A sixth view takes the third slot. Without one, an empty Space of iconWidthPx holds the
        // slot, so the two icons stay under the first two columns instead of being re-centred.
        if (g5 != null) {
            iconViews.add(g5);
            row2.addView(g5, new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            row2.addView(new Space(context), new LinearLayout.LayoutParams(iconWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        row2.addView(new Space(context), new LinearLayout.LayoutParams(0, 60, 1));
        // The rows stay attached to the container, and the returned list holds only the icon
        // views, never the Spaces or rows.
        return iconViews;
    }
}
