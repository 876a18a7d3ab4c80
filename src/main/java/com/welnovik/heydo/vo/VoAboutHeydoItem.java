package com.welnovik.heydo.vo;

/**
 * One row of AdapterAboutHeydo: a name and the text of the right-hand info column.
 */
public class VoAboutHeydoItem {
	private String name;
	// The adapter hides the info column when this is the literal "" (compared by reference).
	private String info = "";

	public VoAboutHeydoItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
