/*
 * Holds the name, label and avatar views of one car row. All three views are found once in the
 * constructor, so later binds reuse them without searching the row again. Swipe handling comes
 * from SwipeViewHolder.
 */
package com.quateno.carlife.ui.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.ui.SwipeViewHolder;
import com.quateno.carlife.util.ViewUtils;

public class CarViewHolder extends SwipeViewHolder {

    private final TextView yearPlateView;

    private final TextView nameView;
    private final ImageView avatarView;

    public CarViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.txt_car_name);
        // Only the name view gets the custom font, applied once when the holder is created.
        ViewUtils.applyFont(nameView);
        yearPlateView = (TextView) itemView.findViewById(R.id.txt_year_plate);
        avatarView = (ImageView) itemView.findViewById(R.id.img_car_avatar);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getYearPlateView() {
        return yearPlateView;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }
}
