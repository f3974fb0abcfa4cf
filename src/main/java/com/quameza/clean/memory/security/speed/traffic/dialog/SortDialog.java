/*
 * Offers six sort orders for a list, by name, size and date in two directions each, and remembers
 * the choice in the "sort" SharedPreferences file. The constructor inflates the rows, registers
 * this object as their click handler and marks the saved choice. A row click maps the row to an
 * index from 0 to 5, updates the check icons, reports the index to OnSortListener, saves it and
 * dismisses. Showing the public dialog is left to the caller.
 */
package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quameza.clean.memory.security.speed.R;

public class SortDialog implements View.OnClickListener {
    public Dialog dialog;
    private Activity activity;
    /**
     * Picks the preferences key. The constructor sets it to 1, the only value with a key, so any
     * other value would save nothing and read -1.
     */
    private int sortType;

    /**
     * Called on every row click without a null check, so a listener is required.
     */
    private OnSortListener listener;

    private LayoutInflater inflater;
    public ViewGroup popupView;
    public int width;
    private ImageView nameAscIcon;
    private ImageView nameDescIcon;
    private ImageView sizeAscIcon;
    private ImageView sizeDescIcon;
    private ImageView dateAscIcon;
    private ImageView dateDescIcon;

    @Override
    public void onClick(View v) {
        // Unknown ids leave -1, which clears every icon and is still reported and saved.
        int sorttype = -1;
        switch (v.getId()) {
            case R.id.item_order_namea:
                sorttype = 0;
                break;
            case R.id.item_order_namez:
                sorttype = 1;
                break;
            case R.id.item_order_filesizea:
                sorttype = 2;
                break;
            case R.id.item_order_filesizez:
                sorttype = 3;
                break;
            case R.id.item_order_datea:
                sorttype = 4;
                break;
            case R.id.item_order_datez:
                sorttype = 5;
                break;
        }
        updateIcons(sorttype);
        // 设置排序方式
        listener.onSortSelected(sorttype);

        // 保存
        SharedPreferences sp = activity.getSharedPreferences("sort", 0);
        // The file is opened in mode 0, MODE_PRIVATE, the same file and key the constructor reads.
        SharedPreferences.Editor editor = sp.edit();
        // Switches on the field sortType, not the local sorttype: with sortType 1, picking the
        // fourth row (size descending) stores SORT_FOR_APPS = 3.
        switch (sortType) {
            case 1:
                editor.putInt("SORT_FOR_APPS", sorttype);
        }
        // commit writes synchronously on the calling thread before the dialog is dismissed; its
        // boolean result is ignored.
        editor.commit();

        dialog.dismiss();
    }

    /**
     * For an index from 0 to 5, exactly one icon shows the checked image; any other index leaves
     * all six unchecked.
     */
    private void updateIcons(int sorttype) {
        nameAscIcon.setImageResource(sorttype == 0 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
        nameDescIcon.setImageResource(sorttype == 1 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
        sizeAscIcon.setImageResource(sorttype == 2 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
        sizeDescIcon.setImageResource(sorttype == 3 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
        dateAscIcon.setImageResource(sorttype == 4 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
        dateDescIcon.setImageResource(sorttype == 5 ? R.drawable.btn_check_on_selected : R.drawable.btn_check_off_selected);
    }

    /**
     * 构造Dialog
     * @param activity
     * @param listener
     */
    public SortDialog(Activity activity, OnSortListener listener) {
        // The dialog is created here but not shown.
        this.activity = activity;
        this.dialog = new Dialog(this.activity, R.style.CustomDialogTheme);
        this.listener = listener;
        this.sortType = 1;

        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm); //这里可以取得屏幕的宽度
        width = dm.widthPixels;

        inflater = LayoutInflater.from(this.activity);
        popupView = (ViewGroup) inflater.inflate(R.layout.order_popuwindow_layout, null);

        LinearLayout nameAsc = (LinearLayout) popupView.findViewById(R.id.item_order_namea);
        LinearLayout nameDesc = (LinearLayout) popupView.findViewById(R.id.item_order_namez);
        LinearLayout sizeAsc = (LinearLayout) popupView.findViewById(R.id.item_order_filesizea);
        LinearLayout sizeDesc = (LinearLayout) popupView.findViewById(R.id.item_order_filesizez);
        LinearLayout dateAsc = (LinearLayout) popupView.findViewById(R.id.item_order_datea);
        LinearLayout dateDesc = (LinearLayout) popupView.findViewById(R.id.item_order_datez);

        nameAscIcon = (ImageView) popupView.findViewById(R.id.icon_order_namea);
        nameDescIcon = (ImageView) popupView.findViewById(R.id.icon_order_namez);
        sizeAscIcon = (ImageView) popupView.findViewById(R.id.icon_order_filesizea);
        sizeDescIcon = (ImageView) popupView.findViewById(R.id.icon_order_filesizez);
        dateAscIcon = (ImageView) popupView.findViewById(R.id.icon_order_datea);
        dateDescIcon = (ImageView) popupView.findViewById(R.id.icon_order_datez);

        nameAsc.setOnClickListener(this);
        nameDesc.setOnClickListener(this);
        sizeAsc.setOnClickListener(this);
        sizeDesc.setOnClickListener(this);
        dateAsc.setOnClickListener(this);
        dateDesc.setOnClickListener(this);

        // 自动选中之前排序的项。
        SharedPreferences sp = this.activity.getSharedPreferences("sort", 0);
        int sorttype = -1;
        switch (sortType) {
            case 1:
                // With nothing saved, the default 5 checks dateDescIcon, the last row.
                sorttype = sp.getInt("SORT_FOR_APPS", 5);
                break;
        }
        updateIcons(sorttype);
    }

    /**
     * 排序完成之后执行的回调接口
     */
    public interface OnSortListener {
        /**
         * Receives the chosen index, 0 to 5, or -1 for an unmatched row.
         */
        public void onSortSelected(int sortTypeIndex);
    }
}
