package com.elmetia.run2you.utils;

import android.location.Location;

/**
 * Static calorie and power estimates from two consecutive Location fixes. The class is never
 * instantiated.
 */
public class CalorieUtils
{

	public enum ActivityType {
		CYCLING, RUNNING, WALKING, INVALID
	}

	private static final double BIKE_WEIGHT = 15;
	private static final double RESTING_VO2 = 3.5; // ml.kg-1.min-1

	private static final double K1 = 0.006;
	private static final double K2 = 0.2;

	private static final double EARTH_GRAVITY = 9.81;

	private CalorieUtils() {}

	/**
	 * Approximates calories for a cycling segment
	 *
	 * @param prevLocation - Previous Location (from previous received location )
	 * @param currentLocation - current Location (just received)
	 * @param gradient - current slope
	 * @param time - time elapsed
	 * @param weight - weight of the athlete
	 * @return kcal;
	 */
	public static double getCalorie(Location prevLocation, Location currentLocation, double gradient, double time, double weight)
	{
		double mass = weight + BIKE_WEIGHT;
        if(gradient < 0){ // negative gradient is counted as flat
	        gradient = 0.0;
        }
		// calculate mean value of two dot speed
		double Vs = (prevLocation.getSpeed() + currentLocation.getSpeed()) / 2;

        // power in watts: gravity + rolling resistance, plus air drag
        double power = EARTH_GRAVITY * mass * Vs * (gradient + K1) + Vs * Vs * Vs * K2;
        // VO2 from work rate in kgm/min (watts * 6.12)
        double VO2 = power * UnitConversions.W_TO_KGM * 1.8 / mass + 7.0;
		return VO2 * time * mass * UnitConversions.KGM_TO_KCAL;
	}

	/**
	 * Same power model as getCalorie, returned in watts. Example: 70 kg rider plus 15 kg bike at 5
	 * m/s on flat ground gives 9.81·85·5·0.006 ≈ 25.0 plus 125·0.2 = 25, about 50 W.
	 */
	public static double getPower(Location prevLocation, Location currentLocation, double g, double weight)
	{
		double m = BIKE_WEIGHT + weight;
		if(g < 0) g = 0;
		// calculate mean value of two dot speed
		double v = (prevLocation.getSpeed() + currentLocation.getSpeed()) / 2;
		return m * EARTH_GRAVITY * v * (g + K1) + v * v * v * K2; //gravity + rolling, plus air drag
	}

	/**
	 * Example: 2 m/s on flat ground gives a VO2 of 27.5. Over 600 s at 70 kg that is
	 * 27.5·10·70/1000·5 ≈ 96 kcal.
	 */
	public static double getKcals(Location prevLocation, Location currentLocation, double g, double time, double weight)
	{
		double vo2;

		if(g < 0){
			g = 0;
		}
		double v = (prevLocation.getSpeed() + currentLocation.getSpeed()) / 2;
		vo2 = getWalkingVo2(v, g);

		// VO2 * minutes * kg / 1000 = litres of oxygen, about 5 kcal per litre
		return vo2 * time * UnitConversions.S_TO_MIN * weight * UnitConversions.ML_TO_L * UnitConversions.L_TO_KCAL;
	}

	private static double getWalkingVo2(double speed, double grade){
		// Dividing by 1/60 multiplies by 60, so 2 m/s becomes 120 m/min, and 0.2·120 + 3.5 = 27.5
		// on flat ground.
		double Y = speed / UnitConversions.S_TO_MIN; // speed in m.min-1

		return 0.2 * Y + Y * 0.9 * grade + RESTING_VO2; // ml.kg-1.min-1
	}
}
