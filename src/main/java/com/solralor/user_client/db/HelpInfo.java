package com.solralor.user_client.db;

/**
 * One help entry (a question and its answer), kept in the helpinfo table.
 */
public class HelpInfo {
	/**
	 * One shared entry for all callers. Each setter overwrites it, and the id reads 0 until it is
	 * set.
	 */
	private static HelpInfo instance = new HelpInfo();

	private int id;
	private String title;
	private String answer;

	public static HelpInfo getInstance() {
		return instance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
