package com.welnovik.heydo.profile;

/**
 * Recommended daily drink amount from the body data of ActivityPersonData.
 * <p>
 * The energy burnt per day is the Mifflin-St Jeor basal rate times an activity factor, and about
 * 1 ml of water is needed per kcal. For example a man of 30, 175 cm, 70 kg with little exercise:
 * (700 + 1093.75 - 150 + 5) × 1.2 = 1978.5, which gives 1979 ml.
 */
public class DrinkGoalCalculator {
	public int gender;        // 0 female, 1 male
	public int age;           // years
	public int height;        // cm
	public int weight;        // kg
	public int activityLevel; // 0 light, 1 moderate, 2 heavy, 3 little or no exercise

	// Activity factors in the order of activityLevel.
	private static final double[] ACTIVITY_FACTORS = {1.375, 1.55, 1.725, 1.2};

	/**
	 * @return the daily goal in ml
	 */
	public int calculate() {
		double basalRate = 10 * weight + 6.25 * height - 5 * age + (gender == 1 ? 5 : -161);
		return (int) Math.round(basalRate * ACTIVITY_FACTORS[activityLevel]);
	}
}
