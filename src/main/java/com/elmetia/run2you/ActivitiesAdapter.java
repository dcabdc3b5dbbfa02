/*
 * Feeds a RecyclerView with one row per recorded fitness activity in the list. onCreateViewHolder
 * inflates the row layout, and the holder looks up its four text views once. onBindViewHolder then
 * fills those views from the entry at the given position. The units setting is read again on every
 * bind, so rows bound after a units change show the new units. The list is kept by reference, so
 * changes to it show only when rows are rebound.
 */
package com.elmetia.run2you;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmetia.run2you.fitness.models.FitnessActivityData;
import com.elmetia.run2you.utils.SettingsUtils;
import com.elmetia.run2you.utils.UnitConversions;

import java.util.ArrayList;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.MyViewHolder> {

    private ArrayList<FitnessActivityData> activitiesList;
    private Context context;

    public ActivitiesAdapter(Context context, ArrayList<FitnessActivityData> activitiesList) {
        this.activitiesList = activitiesList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activities_adapter_custom_recycler_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FitnessActivityData activity = activitiesList.get(position);
        // Metric only when the stored units setting matches SETTINGS_METERS, tested as a regular
        // expression by String.matches; any other value gives imperial.
        boolean unitsMetrics = SettingsUtils.getUnitsSetting(context).matches(SettingsUtils.SETTINGS_METERS);

        // Index 0 holds the distance figure and index 1 its unit label, and both go into separate
        // views below.
        String[] distanceText = UnitConversions.getDistanceParts(context,activity.totalDistance,unitsMetrics);

        holder.descriptionText.setText(activity.startTime);
        holder.elapsedTimeText.setText(activity.elapsedTime);

        holder.distanceText.setText(""+distanceText[0]);
        holder.distanceUnits.setText(distanceText[1]);
    }

    @Override
    public int getItemCount() {
        return activitiesList.size();
    }

    /**
     * Caches the row's views so that binding a recycled row needs no findViewById search.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView descriptionText;
        TextView elapsedTimeText;
        TextView distanceText;
        TextView distanceUnits;

        MyViewHolder(View view) {
            super(view);
            descriptionText = view.findViewById(R.id.my_trips_fragment_list_view_description_text);
            elapsedTimeText = view.findViewById(R.id.my_trips_fragment_list_view_elapsed_time_text);
            distanceText = view.findViewById(R.id.my_trips_fragment_list_view_distance_text);
            distanceUnits = view.findViewById(R.id.my_trips_fragment_list_view_distance_units);
        }
    }

}
