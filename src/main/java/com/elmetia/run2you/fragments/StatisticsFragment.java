package com.elmetia.run2you.fragments;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmetia.run2you.FitzeeeRunApplication;
import com.elmetia.run2you.R;
import com.elmetia.run2you.fitness.models.DatabaseHelper;
import com.elmetia.run2you.fitness.models.FitnessActivityData;
import com.elmetia.run2you.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sums the tracks in a date range. The range starts at the day picked in the date dialog and its
 * length comes from the spinner filter.
 */
public class StatisticsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

	private View rootView;
	private TextView datePickerTextView;

	private Calendar calendarFromDate;
	private Calendar calendarToDate;	//helper calendarToDate for setting appropriate ToDate acc to selected Fromdate
	long toDateInMillis; 	//helper date for setting right ToDate according to selected filter

	private DatabaseHelper myDb;

	private ArrayList<FitnessActivityData> _listOfTracks;	//tracks in the selected date range
	/**
	 * Spinner position: 0 = one day, 1 = one week, 2 = one month, 3 = one year, 4 = all tracks.
	 */
	private int pos;

	private SimpleDateFormat fmt;
	public DatePickerDialog datePickerDialog;
	private boolean metric;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//inflate layout for each fragment
		rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

		FitzeeeRunApplication app = (FitzeeeRunApplication)(getActivity().getApplication());
		metric = app.globalPreferences.unitsMetrics;

		calendarToDate = Calendar.getInstance();
		calendarFromDate = Calendar.getInstance();

		datePickerTextView = rootView.findViewById(R.id.activity_statistics_date_picker_tv);
		// Day and month are printed without leading zeros.
		fmt = new SimpleDateFormat("d.M.yyyy");

		datePickerTextView.getBackground().setColorFilter(getResources().getColor(R.color.design_default_color_primary), PorterDuff.Mode.SRC_ATOP);
		datePickerTextView.setText(fmt.format(calendarFromDate.getTimeInMillis()) + "   ");		

		//instantiate the dialog
		datePickerDialog = new DatePickerDialog(getActivity(), this, calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));

		myDb = DatabaseHelper.getInstance(getActivity());

		// The spinner reports its first selection on its own, which runs dataSumResults; myDb is
		// already set by this point for that reason.
		initSpinner();
		showDatePickerDialog();
		return rootView;
	}

	public void initSpinner(){
		// For filtering of tracks: Single day, weekly, monthly, yearly, all
		Spinner spinner = rootView.findViewById(R.id.activity_statistics_spinner);
		spinner.setOnItemSelectedListener(this);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.activity_statistics_spinner_array, R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.getBackground().setColorFilter(getResources().getColor(R.color.design_default_color_primary), PorterDuff.Mode.SRC_ATOP);
	}
	
	//date picker press -> show Date Picker dialog
	public void showDatePickerDialog(){
		//Now we need a listener to set on the TextView which shows the DatePickerDialog
		datePickerTextView.setOnClickListener(new View.OnClickListener() {
			
		    @Override
		    public void onClick(View v) {
		        datePickerDialog.show();
		    }
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		// Store the date set from DatePickerDialog
		calendarFromDate.set(year, month, dayOfMonth);

		String stringToSet = fmt.format(calendarFromDate.getTimeInMillis());
		datePickerTextView.setText(stringToSet + "    ");

		dataSumResults();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// sets position value of spinner (acc to filter: d1,w1,m1,y1,*)
		pos = position;
		dataSumResults();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * The end date is built from a copy of the from-date's day in calendarToDate, so the add()
	 * calls below never move the from-date.
	 */
	public void dataSumResults(){
		// calculate SetToDate:
		calendarToDate.set(calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));
		// Reset Hours, Minutes, Seconds and Millis
	    calendarSetMorningTime();
		// Read after calendarSetMorningTime, so the range starts at midnight of the chosen day.
		long fromDateInMillis = calendarFromDate.getTimeInMillis();	//get selected From Date in millis
		if(pos == 0){ // i.e. 1D selected and toDate equals date you selected in DatePicker
			toDateInMillis = calendarToDate.getTimeInMillis();
		}else if(pos == 1){ //1W selected and toDate selected plus 6days (=7days)
			// Six days are added because the chosen day itself is the first of the seven.
			calendarToDate.add(Calendar.DAY_OF_MONTH, 6);
			toDateInMillis = calendarToDate.getTimeInMillis();
		}else if(pos == 2){ //1M selected and toDate selected plus 1month less a day, as for 1W
			calendarToDate.add(Calendar.MONTH, 1);
			calendarToDate.add(Calendar.DAY_OF_MONTH, -1);
			toDateInMillis = calendarToDate.getTimeInMillis();
		}else if(pos == 3){ //1Y selected and toDate selected plus 1year less a day
			calendarToDate.add(Calendar.YEAR, 1);
			calendarToDate.add(Calendar.DAY_OF_MONTH, -1);
			toDateInMillis = calendarToDate.getTimeInMillis();
		}else if(pos == 4){ // i.e. ALL selected and toDate equals current time
		    // 0 is the epoch, so every stored track up to the current time is included.
		    fromDateInMillis = 0; // reset fromDate to show all tracks
			toDateInMillis = Calendar.getInstance().getTimeInMillis();
		}
	    calendarSetNightTime();
		
		_listOfTracks = myDb.getListOfTracks(fromDateInMillis, toDateInMillis);	//get array list of tracks between from - to dates (in millis)
		calculateAndSetResults();	//local function -> calculate sum values and set to text views
	}

	public void calculateAndSetResults(){

		SimpleDateFormat tracksFormat = new SimpleDateFormat("HH:mm:ss");	//elapsed format
		tracksFormat.setTimeZone(TimeZone.getTimeZone("UTC"));	//set timezone to UTC -> otherwise time offset (1hour+ ...)
		
		Integer noOfTracks;
		String numberOfTracks;
		float distanceSum = 0;	
		double kcalSum = 0; 
		int elapsedSum = 0;

        // init labels

        TextView numOfTracks = rootView.findViewById(R.id.activity_statistics_number_of_tracks);

        FitzeeeRunApplication app = (FitzeeeRunApplication)(getActivity().getApplication());
        // Units are read again on every refresh, so a change made in settings shows up the next
        // time the sums are computed.
        metric = app.globalPreferences.unitsMetrics;

        TextView sumDist = rootView.findViewById(R.id.activity_statistics_distance_sum);
        TextView sumElapsed = rootView.findViewById(R.id.activity_statistics_elapsed_sum);
        TextView sumKcal = rootView.findViewById(R.id.activity_statistics_calorie_sum);

        TextView sumDistanceUnits = rootView.findViewById(R.id.activity_statistics_distance_sum_units_tv);

        TextView totalTime = rootView.findViewById(R.id.activity_statistics_total_time);	//get total time spent
		long totalTimeInMillis = 0; 
		long startTime = 0;
		long finishTime = 0;
		
		// The track being recorded is not counted. As the newest, it is the first in the list when
		// the range holds it, so start with i = 1 then.
		boolean skipRecordingTrack = app.isRecording && !_listOfTracks.isEmpty() && _listOfTracks.get(0).trackId == myDb.tripID;
		if(skipRecordingTrack){
			for(int i=1; i<_listOfTracks.size(); i++){
				FitnessActivityData act = _listOfTracks.get(i);
				kcalSum += act.totalCalories;
				elapsedSum += act.elapsedSeconds;
				startTime = act.startTimestamp;
				finishTime = act.finishTimestamp; 
				// Wall-clock duration, for example 1,000,000 to 1,600,000 ms gives 600,000 ms. It
				// can differ from elapsedSum, which adds the stored elapsedSeconds instead.
				totalTimeInMillis += finishTime - startTime;
				distanceSum += act.totalDistance;
			}
		} else { // no recording on - so all normal and we can browse all tracks
			for(int i=0; i<_listOfTracks.size(); i++){
				FitnessActivityData act = _listOfTracks.get(i);
				kcalSum += act.totalCalories;
				elapsedSum += act.elapsedSeconds;
				startTime = act.startTimestamp;
				finishTime = act.finishTimestamp;
				totalTimeInMillis += finishTime - startTime;
				distanceSum += act.totalDistance;
			}
		}

		// dis[0] holds the number and dis[1] the unit label, as they are used below.
		String[] dis = UnitConversions.getDistanceParts(getActivity(), distanceSum, metric);
		// The (int) cast truncates, so 123.9 kcal shows as "123". Locale.US keeps the digits
		// ASCII.
		String kcalNum = String.format(Locale.US, "%d", (int) kcalSum);

		if(skipRecordingTrack){
			// again: skip the track being recorded
			noOfTracks = _listOfTracks.size() - 1;
			numberOfTracks = String.valueOf(noOfTracks);
		} else {
			noOfTracks = _listOfTracks.size();
			numberOfTracks = String.valueOf(noOfTracks);
		}	
		
		// Integer division drops the leftover milliseconds, so 1999 ms becomes 1 s.
		long totalTimeInSeconds = 	totalTimeInMillis / 1000;
		
		// Write values to textViews
		sumDist.setText(dis[0]);
		sumKcal.setText(kcalNum);
		sumElapsed.setText(UnitConversions.convertSecondsToHMmSs(elapsedSum));
		sumDistanceUnits.setText(dis[1]);
		numOfTracks.setText(numberOfTracks);
		totalTime.setText(UnitConversions.convertSecondsToHMmSs(totalTimeInSeconds));
	}

	public void calendarSetMorningTime(){
	    // fromDate must be set to 00:00.000
	    calendarFromDate.set(Calendar.HOUR_OF_DAY, 0);
	    calendarFromDate.set(Calendar.MINUTE, 0);
	    calendarFromDate.set(Calendar.SECOND, 0);
	    calendarFromDate.set(Calendar.MILLISECOND, 0);
    }

    public void calendarSetNightTime(){
        // toDate must be set to 23:59:59.999
        this.calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        this.calendarToDate.set(Calendar.MINUTE, 59);
        this.calendarToDate.set(Calendar.SECOND, 59);
        this.calendarToDate.set(Calendar.MILLISECOND, 999);
    }
}
