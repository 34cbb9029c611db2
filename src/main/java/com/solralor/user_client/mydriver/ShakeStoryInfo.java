/*
 * Holds one story as a description and an answer in a single shared object. MyDriverActivity
 * clears the description before each fetch and reads null as no story from the server.
 */
package com.solralor.user_client.mydriver;

/**
 * The story the server tells when the phone is shaken.
 */
public class ShakeStoryInfo {
	private static ShakeStoryInfo instance = new ShakeStoryInfo();

	public static ShakeStoryInfo getInstance() {
		return instance;
	}

	private String description;
	private String answer;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
