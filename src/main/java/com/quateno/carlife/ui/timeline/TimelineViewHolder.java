/*
 * Holds the views of one timeline row, looked up once when the holder is created, so the adapter
 * binds through plain getters instead of searching the view tree on every bind. Swipe behaviour
 * comes from SwipeViewHolder.
 */
package com.quateno.carlife.ui.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.ui.SwipeViewHolder;
import com.quateno.carlife.ui.widget.TimelineItemHeader;

public class TimelineViewHolder extends SwipeViewHolder {
    private final TextView nameText;
    private final TextView timestampText;
    private final TextView descriptionText;
    private final ImageView itemImage;
    private final RelativeLayout descriptionLayout;
    private final ImageView alarmIcon;
    private final ImageView remarksIcon;
    /**
     * Shown or hidden by the adapter, which sets its month or year text.
     */
    private final TimelineItemHeader header;
    private final TextView headerText;
    private final ImageView receiptIcon;
    private final ImageView carIcon;

    public TimelineViewHolder(View v) {
        // The root view goes to the swipe superclass before the child lookups.
        super(v);
        nameText = v.findViewById(R.id.txt_name);
        timestampText = v.findViewById(R.id.txt_timestamp);
        descriptionText = v.findViewById(R.id.txt_description);
        itemImage = v.findViewById(R.id.timeline_item_image);
        alarmIcon = v.findViewById(R.id.img_alarm);
        receiptIcon = v.findViewById(R.id.img_receipt);
        carIcon = v.findViewById(R.id.img_car);
        remarksIcon = v.findViewById(R.id.img_remarks);
        descriptionLayout = v.findViewById(R.id.layout_description);
        header = v.findViewById(R.id.header);
        headerText = v.findViewById(R.id.txt_header);
        // Links the header to this row's item image view; the header id must exist in the layout,
        // or this call throws during construction.
        header.setImage(itemImage);
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getTimestampText() {
        return timestampText;
    }

    public TextView getDescriptionText() {
        return descriptionText;
    }

    public ImageView getItemImage() {
        return itemImage;
    }

    public RelativeLayout getDescriptionLayout() {
        return descriptionLayout;
    }

    public ImageView getAlarmIcon() {
        return alarmIcon;
    }

    public ImageView getRemarksIcon() {
        return remarksIcon;
    }

    public TimelineItemHeader getHeader() {
        return header;
    }

    public ImageView getReceiptIcon() {
        return receiptIcon;
    }

    public ImageView getCarIcon() {
        return carIcon;
    }

}
