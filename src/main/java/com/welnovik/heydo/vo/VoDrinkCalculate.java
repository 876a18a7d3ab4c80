/*
 * Computes a daily drink target. It picks a base by target index, adds a lifestyle amount, then
 * scales by the food-water, sex and age factors and truncates to int. Target index 2 returns its
 * fixed base at once and skips every adjustment. Example: target 0, lifestyle 1, food-water 1, sex
 * 1 and age 30 give (1575 + 200) × 1.05 = 1863.75, which returns 1863.
 */
package com.welnovik.heydo.vo;

public class VoDrinkCalculate {
	public int age;
	public int drinkTargetIndexOfTarget;
	public int drinkTargetIndexOfLifeStyle;
	public int drinkTargetIndexOfFoodWater;
	private double targetStart;
	public int sex;
	
	private double SportMidAddtion=200;
	private double SportHeavyAddtion=300;
	private double NormalStart=25*63;
	private double WeightLoseStart=25*71;
	private double YoungerPersent=1.1;
	private double LittelOldPersent=0.85;
	private double OldPersent=0.75;
	private double FoodWaterHighPersent=0.95;
	private double FoodWaterLowPersent=1.1;
	private double malePersent=1.05;
	private double femalePersent=1.08;
	private double MedicineControlStart=72*25;
	private double MedicineControlAddtion=112*25;
	
	public int calculate(){
		switch(drinkTargetIndexOfTarget){
		case 0:targetStart=NormalStart;
			break;
		case 1:targetStart=WeightLoseStart;
			break;
		case 2:targetStart=MedicineControlStart;
			return (int)targetStart;
		}
		
		
		switch(drinkTargetIndexOfLifeStyle){
		case 0:targetStart+=0;
			break;
		case 1:targetStart+=SportMidAddtion;
			break;
		case 2:targetStart+=SportHeavyAddtion;
			break;
		}
		
		switch(drinkTargetIndexOfFoodWater){
		// Index 0 raises the amount by 10% and index 2 lowers it by 5%.
		case 0:targetStart*=FoodWaterLowPersent;
			break;
		case 1:break;
		case 2:targetStart*=FoodWaterHighPersent;
			break;
		}
		
		switch(sex){
		case 0:targetStart*=femalePersent;
			break;
		case 1:targetStart*=malePersent;
			break;
		}
		
		// Ages 21 to 59 stay unchanged; the default age of 0 falls in the 20-or-under band.
		if(age<=20)targetStart*=YoungerPersent;
		else if(age>=60&&age<=70)targetStart*=LittelOldPersent;
		else if(age>70)targetStart*=OldPersent;
		return (int)targetStart;
	}
}
