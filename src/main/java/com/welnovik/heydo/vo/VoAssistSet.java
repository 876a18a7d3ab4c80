package com.welnovik.heydo.vo;

/**
 * One reminder of the old reminder list: time "HH:mm", on/off and the repeat frequency.
 */
public class VoAssistSet {
	private String time;
	private boolean state;
	private int frequency;

	public VoAssistSet(String time, boolean state, int frequency) {
		this.time = time;
		this.state = state;
		this.frequency = frequency;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
}
