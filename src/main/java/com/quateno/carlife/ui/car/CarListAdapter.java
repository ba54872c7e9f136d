/*
 * Binds rows of the active-cars cursor to CarViewHolder rows inside the swipeable base adapter,
 * and gives that base class both the query it reloads from and the cascade delete it runs when a
 * row is removed. Each bind builds a Car from the current cursor row, sets the icon, title and
 * label from DataManager, and attaches the base class's remove and swipe listeners. Tapping a
 * row's bubble opens CarProfileActivity for that car with a grow transition; its result returns to
 * the hosting activity.
 */
package com.quateno.carlife.ui.car;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.ui.SwipeableTimelineAdapter;
import com.quateno.carlife.ui.transition.ContentScaleTransition;
import com.quateno.carlife.ui.transition.RevealMode;
import com.quateno.carlife.util.ColorUtil;

public class CarListAdapter extends SwipeableTimelineAdapter {

    /**
     * The hosting activity starts the profile screen, so its result is delivered back to that
     * activity.
     */
    Activity activity;
    public CarListAdapter(Cursor cursor, Activity activity, RecyclerView recyclerView) {
        super(cursor, activity, recyclerView);
        this.activity = activity;
    }

    @Override
    public int removeRecord(long id) {
        // Removes the car and its entries (soft delete) and returns the rows changed.
        return dataSource.deleteCarCascade(id);
    }

    public CarViewHolder createCarViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_list_item, parent, false);
        return new CarViewHolder(v);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int viewType, int position) {
        bindCarView((CarViewHolder) holder, cursor, viewType, position);
    }

    /**
     * Car.init reads the row the cursor is positioned on, so the cursor must already sit on this
     * position's row.
     */
    public void bindCarView(final CarViewHolder holder, Cursor cursor, int type, final int position) {
        final Car car = new Car();
        car.init(cursor);
        holder.getAvatarView().setImageDrawable(DataManager.getInstance().getCarIcon(car.getCarID()));

        String title = DataManager.getInstance().getCarTitle(car);
        String yearPlate = DataManager.getInstance().getCarLabel(car);
        // Under a Persian locale the title and label go through ColorUtil.localizeDigits before they
        // are shown.
        if(CarLifeApplication.isPersianLocale()) {
            title = ColorUtil.localizeDigits(title);
            yearPlate = ColorUtil.localizeDigits(yearPlate);
        }

        holder.getNameView().setText(title);
        holder.getYearPlateView().setText(yearPlate);

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no _id column.
        long carID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        bindRemoveListener(holder, position, carID);
        bindSwipeListener(holder);

        holder.getBubbleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car is read again by id when tapped, so the extra carries the stored record
                // rather than the Car built at bind time.
                Car selectedCar = CarLogDatabase.getInstance(CarLifeApplication.getAppContext()).findCarById(car.getCarID());
                Intent intent = new Intent(activity, CarProfileActivity.class);
                intent.putExtra(CarLifeApplication.getStringById(R.string.selected_car), selectedCar);
                // selectedPosition is a base-class field, set here to the row that was tapped.
                selectedPosition = position;
                // CarProfileActivity maps the GROW ordinal to a ContentScaleTransition.
                intent.putExtra("transition.transition_type", RevealMode.GROW.ordinal());
                ContentScaleTransition.putTransitionExtras(holder.getBubbleView(),intent,activity);
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public Cursor queryCursor() {
        // This is the same query the list activity's loader runs.
        return DataManager.getInstance().getDatabase().queryActiveCars();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCarViewHolder(parent, viewType);
    }
}
