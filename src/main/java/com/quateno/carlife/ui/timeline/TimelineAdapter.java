/*
 * Binds cursor rows of car-life entries into timeline rows of a RecyclerView, and supplies the
 * query and delete calls that the swipeable base adapter makes. For each row, bindTimelineItem
 * builds a CarlifeEntry from the cursor and fills in the icons, a title made of price and category
 * names, optional notes and a formatted date. It then wires the remove, swipe and tap listeners,
 * and asks getDateGapType whether a month or year header belongs above the row. The date is built
 * on a Persian calendar or on the default Calendar, depending on the locale check, and the header
 * code repeats that check to pick its format, so both results must agree.
 */
package com.quateno.carlife.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.SwipeableTimelineAdapter;
import com.quateno.carlife.ui.transition.ContentScaleTransition;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.DateUtil;
import com.quateno.carlife.util.ViewUtils;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;
import com.quateno.units.UnitPreferencesRegistry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *         セットする　アイテムをタイムラインにして、そのデータを元に項目を更新します
 */
public class TimelineAdapter extends SwipeableTimelineAdapter {
    /**
     * Kept so a tap can build the entry intent and start the entry screen for a result, and so
     * header text can read string resources.
     */
    Activity activity;
    public TimelineAdapter(Cursor c, Activity a,RecyclerView list) {
        super(c, a, list);
        this.activity = a;
    }

    @Override
    public int removeRecord(long id) {
        return dataSource.removeEntryById(id);
    }


    public TimelineViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline_item, viewGroup, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor c, int pos, int position) {
        // The cast holds because onCreateViewHolder creates a TimelineViewHolder for every
        // viewType.
        bindTimelineItem((TimelineViewHolder) holder, c, pos, position);
    }

    public void bindTimelineItem(final TimelineViewHolder holder, Cursor c, int pos, final int position) {
        // Current item
        final CarlifeEntry entry = new CarlifeEntry();
        // A fresh entry is made on each bind, and the tap listener captures it, so each row opens
        // the entry it was bound with even after the cursor moves on.
        entry.init(c);

        /* 画像のセット*/
        holder.getAlarmIcon().setImageDrawable(DataManager.getInstance().getReminderIcon(entry));
        holder.getCarIcon().setImageDrawable(DataManager.getInstance().getCarIcon(entry.getCarID()));
        holder.getReceiptIcon().setImageDrawable(DataManager.getInstance().getEntryThumbnail(entry));
        /* 画像のセット*/

        /* テキストのセット*/
        //カテゴリ - サブカテゴリ
        String name = DataManager.getInstance().getCategoryNameMap().get(entry.getCategoryID())
                + " - " + DataManager.getInstance().getSubCategoryNameMap().get(entry.getSubCategoryID());

        // Only a positive price is put before the title; zero or a negative price shows just the
        // category names. The Persian branch writes the amount, a space and then the currency,
        // with localized digits. The other branch puts the currency directly before the amount
        // with no space. Both then add a space and the name.
        if (entry.getPrice() > 0) {
            StringBuilder sb = new StringBuilder();
            if (CarLifeApplication.isPersianLocale()) {
                //TODO ペルシア語用　通貨のフォーマットが異なります
                sb.append(ColorUtil.localizeDigits(ColorUtil.formatNumber(entry.getPrice()) + " " + UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()));
            }else {
                sb.append(UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext()).getCurrencySettings().getCurrentValue()+ColorUtil.formatNumber(entry.getPrice()));
            }
            sb.append(" ").append(name);
            name = sb.toString();
        }
        holder.getNameText().setText(name);
        ViewUtils.applyFont(holder.getNameText());
        // Null or empty notes hide the whole description block with GONE, so it takes no space;
        // the gray tint is applied only when the block is shown.
        if(entry.getNotes() != null && !entry.getNotes().isEmpty()) {
            holder.getDescriptionLayout().setVisibility(View.VISIBLE);
            holder.getRemarksIcon().setColorFilter(Color.GRAY);
            holder.getDescriptionText().setText(entry.getNotes());
        } else {
            holder.getDescriptionLayout().setVisibility(View.GONE);
        }
        /* テキストのセット*/

        holder.getItemImage().setImageDrawable(DataManager.getInstance().getCategoryIcon(entry.getCategoryID()));
        /* 日付*/
        Calendar calendarValue;
        // calendarValue keeps the date for the header below; in this branch it holds a
        // PersianDate, which the header code casts back under the same locale check.
        if (CarLifeApplication.isPersianLocale()) {
            PersianDate persianDate = new PersianDate(entry.getTimestampHappened());
            calendarValue = persianDate;
            holder.getTimestampText().setText(ViewUtils.formatDate(
                    persianDate));
        } else {
            Calendar  calendar = Calendar.getInstance();
            calendar.setTime(new Date(entry.getTimestampHappened()));
            calendarValue = calendar;
            holder.getTimestampText().setText(ViewUtils.formatDate(calendar.getTime()));
        }
        ViewUtils.applyFont(holder.getTimestampText());
        /* 日付*/


        /* remove,swipeのセット*/
        long entryId = c.getLong(c.getColumnIndexOrThrow("_id"));
        bindRemoveListener(holder, position, entryId);
        bindSwipeListener(holder);
        /* remove,swipeのセット*/
        holder.getBubbleView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 選択した項目をインデックス数を覚えること
                        selectedPosition = position;
                        Intent i = DataManager.getInstance().createEntryIntent(activity, entry);
                        ContentScaleTransition.putTransitionExtras(holder.getBubbleView().findViewById(R.id.bubble_content), i, activity);
                        activity.startActivityForResult(i, TimelineActivity.REQUEST_CODE_ENTRY);
                    }
                });
        // 0 hides the header, 1 shows the month name and 2 shows the year label; a year change
        // takes precedence over a month change.
        int gapType = getDateGapType(c);
        if (gapType == 0) {
            holder.getHeader().setVisibility(View.GONE);
        } else if (gapType == 1) {
            holder.getHeader().setVisibility(View.VISIBLE);
            /* 1月から12月を表示　*/
            if (CarLifeApplication.isPersianLocale()) {
                PersianDate calendar = (PersianDate) calendarValue;
                holder.getHeader().setText(calendar.getMonthName());
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MMMM");
                holder.getHeader().setText(format.format(calendarValue.getTime()));
            }
        } else if (gapType == 2) {
            holder.getHeader().setVisibility(View.VISIBLE);
            if (CarLifeApplication.isPersianLocale()) {
                holder.getHeader().setText(ColorUtil.localizeDigits(activity.getString(R.string.year) + " " + ((PersianDate) calendarValue).getYear()));
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy");
                holder.getHeader().setText(activity.getString(R.string.year) + " " + format.format(calendarValue.getTime()));
            }
        }
    }

    /**
     * Compares the current entry with the next one in the cursor.
     * Returns 0 for no header, 1 when the month changes, 2 when the year changes.
     */
    private int getDateGapType(Cursor c) {
        // Worked example: current in month 3 and next in month 4 of the same year gives month 1
        // and year 0, so 1. Current in month 12 and next in month 1 of the following year gives
        // month -11 and year 1, so 2. Same month and year gives 0.
        int type = 0;
        CarlifeEntry currentEntry = new CarlifeEntry(c);
        long currTime = currentEntry.getTimestampHappened();
        long nextTime = 0;

        // The method reads the next row, then steps back so the caller's cursor stays on the
        // current row. The last row is the newest, shown on top: it heads its month.
        if (c.moveToNext()) {
            // Reuses the same entry object for the next row, since currTime has already been
            // copied out.
            currentEntry.init(c);
            nextTime = currentEntry.getTimestampHappened();
            c.moveToPrevious();
        } else if (currTime != 0) {
            return 1;
        }

        // A zero timestamp on either row counts as undated and gets no header.
        if (currTime == 0 || nextTime == 0) {
            return 0;
        }

        int month;
        int year;
        // In the Persian locale the differences follow Persian month and year boundaries, not
        // Gregorian ones.
        if (CarLifeApplication.isPersianLocale()) {
            PersianDate prevPersianDate = new PersianDate(currTime);
            PersianDate nextPersianDate = new PersianDate(nextTime);
            month = (nextPersianDate.getMonth()) - (prevPersianDate.getMonth());
            year = (nextPersianDate.getYear()) - (prevPersianDate.getYear());
        } else {
            month = DateUtil.getMonth(nextTime) - DateUtil.getMonth(currTime);
            year = DateUtil.getYear(nextTime) - DateUtil.getYear(currTime);
        }

        // Any year difference gives 2, whatever the month difference; only zero versus nonzero is
        // tested, so the sign of either difference does not matter.
        if ((month != 0 && year != 0) || (month == 0 && year != 0)) {
            return 2;
        }
        if (month != 0 && year == 0) {
            return 1;
        }

        return type;
    }

    @Override
    public Cursor queryCursor() {
        // The base adapter calls this for its rows; the database query leaves out entries of
        // excluded cars and categories.
        return DataManager.getInstance().getDatabase().queryEntriesExcluding(
                DataManager.getInstance().getExcludedCarIds(), DataManager.getInstance().getExcludedCategoryIds());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row gets the timeline_item layout.
        return createItemViewHolder(parent, viewType);
    }
}
