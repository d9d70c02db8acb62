/*
 * Builds the tappable rows of the plate menu inside a dialog's existing layout. showItem puts all
 * rows in one column in portrait, or alternates them between two columns in landscape, calling
 * addDSItem once per title to add a fixed-height centered TextView. It then narrows or centers the
 * container when the screen is tall enough to hold every row. Each row stores its list index as
 * its view tag, and a click reports that index to the listener given through
 * setOnItemClickListener.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NPPlateAdapter {
    private Activity activity;
    private Dialog dialog;
    /**
     * Titles in display order; the index of each title is the position reported when its row is
     * clicked.
     */
    private ArrayList<String> itemList;
    /**
     * Assigned only by the landscape branch of showItem and used afterwards by that method's
     * landscape centering step.
     */
    private LinearLayout contentLayout;
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        /**
         * 아이템 클릭 리스너
         *
         * @param position 클릭한 아이템 포지션
         */
        void onItemClick(int position);
    }

    /**
     * constructor
     */
    public NPPlateAdapter(Activity activity, Dialog dialog, ArrayList<String> items) {
        this.activity = activity;
        this.dialog = dialog;
        this.itemList = items;
    }

    /**
     * Each row is 52dp high with a 20dp bottom margin, so it takes 72dp of vertical space, the
     * figure showItem uses when measuring. The first row of each column also gets a 20dp top
     * margin: index 0 in portrait, and indices 0 and 1 in landscape, because even and odd
     * positions go to different columns.
     */
    private void addDSItem(LinearLayout column, int viewWidth, String text, int position, boolean isPortrate) {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, NXGraphicUtil.dipToPix(activity, 52));
        if (isPortrate) {
            if (position == 0) {
                params.setMargins(0, NXGraphicUtil.dipToPix(activity, 20), 0, NXGraphicUtil.dipToPix(activity, 20));
            } else
                params.setMargins(0, 0, 0, NXGraphicUtil.dipToPix(activity, 20));
        } else {
            if (position == 0 || position == 1) {
                params.setMargins(0, NXGraphicUtil.dipToPix(activity, 20), 0, NXGraphicUtil.dipToPix(activity, 20));
            } else
                params.setMargins(0, 0, 0, NXGraphicUtil.dipToPix(activity, 20));
        }
        params.gravity = Gravity.CENTER;
        textView.setBackgroundResource(R.drawable.btn_dashboard_n);
        // The position is read back from the tag set below instead of being captured. The listener
        // field is checked at click time, so a tap before setOnItemClickListener is simply
        // ignored.
        textView.setOnClickListener(new NXClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((Integer) v.getTag());
                }
            }
        });
        textView.setTag(position);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#A6A6A6"));
        textView.setTextSize(18f);
        column.addView(textView, params);
    }

    /**
     * The argument goes straight to setBackgroundColor, so it is treated as a color value, not a
     * resource id.
     */
    public void setBackground(int resTheme) {
        dialog.findViewById(R.id.plate_terms).setBackgroundColor(resTheme);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * show MenuList
     *
     * @param orientType 레이아웃 방향
     */
    public void showItem(int orientType) {
        int itemCount = itemList.size();
        LinearLayout layoutLeft;
        if (orientType == Configuration.ORIENTATION_PORTRAIT) {
            layoutLeft = (LinearLayout) dialog.findViewById(R.id.plate_item);
            for (int position = 0; position < itemCount; position++) {
                float itemWidth = NXGraphicUtil.dipToPix(activity, 283);
                addDSItem(layoutLeft, (int) itemWidth, itemList.get(position), position, true);
            }
        } else {
            layoutLeft = (LinearLayout) dialog.findViewById(R.id.plate_item_left);
            LinearLayout layoutRight = (LinearLayout) dialog.findViewById(R.id.plate_item_right);
            contentLayout = (LinearLayout) dialog.findViewById(R.id.contentLayout);
            for (int position = 0; position < itemCount; position++) {
                // Even positions fill the left column and odd ones the right, so items 0, 1, 2 and
                // 3 land left, right, left, right.
                if (position % 2 == 0) {
                    int leftWidth = (int) activity.getResources().getDimension(R.dimen.plate_item_width);
                    addDSItem(layoutLeft, leftWidth, itemList.get(position), position, false);
                } else {
                    int rightWidth = (int) activity.getResources().getDimension(R.dimen.plate_item_width);
                    addDSItem(layoutRight, rightWidth, itemList.get(position), position, false);
                }
            }
        }

        // The space needed is 45dp plus 20dp plus 72dp per row. When the screen is taller than
        // that, the container gets a fixed or wrapped width and is centered. This branch checks
        // the activity's current orientation, not orientType.
        int height = NXDeviceUtil.getScreenHeight(activity.getWindowManager());
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (height > ((NXGraphicUtil.dipToPix(activity, 45) + NXGraphicUtil.dipToPix(activity, 20)) + (NXGraphicUtil.dipToPix(activity, 72) * itemCount))) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(NXGraphicUtil.dipToPix(activity, 283), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                layoutLeft.setLayoutParams(params);
            }
        } else {
            // Landscape rows are half the item count rounded up: 5 items give Math.round(2.5f) = 3
            // rows, so the screen must exceed 65dp + 216dp.
            if (height > ((NXGraphicUtil.dipToPix(activity, 45) + NXGraphicUtil.dipToPix(activity, 20)) + (NXGraphicUtil.dipToPix(activity, 72) * Math.round((itemCount) / 2f)))) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                contentLayout.setLayoutParams(params);
            }
        }
    }
}
