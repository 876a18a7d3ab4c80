package com.welnovik.heydo.profile;

/**
 * One bar of the drink statistics: the amount drunk (ml) and its date label ("MM.DD" for a day,
 * the server's week range for a week, "MM" for a month).
 */
public class DrinkItem {
	private int amount;
	private String date;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
