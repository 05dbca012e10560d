/*
 * Plain bean for a screen row: private fields with paired getters and setters, except keywords,
 * which is only set and read back through hasKeywords.
 */
package com.bradenor.marksharks.db.bean;

/** One row of a screen table, as ContentDbHelper.insertScreens reads it from CSV. */
public class Screen {
	private int id, topicId, screenNum, keywords;
	private String screenType, title;
	private boolean nextScreenSame;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getTopicId() { return topicId; }
	public void setTopicId(int topicId) { this.topicId = topicId; }
	public int getScreenNum() { return screenNum; }
	public void setScreenNum(int screenNum) { this.screenNum = screenNum; }
	public String getScreenType() { return screenType; }
	public void setScreenType(String screenType) { this.screenType = screenType; }
	public boolean isNextScreenSame() { return nextScreenSame; }
	public void setNextScreenSame(boolean nextScreenSame) { this.nextScreenSame = nextScreenSame; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public void setKeywords(int keywords) { this.keywords = keywords; }
	/**
	 * Any nonzero keywords value counts as having keywords; 0, the default before setKeywords
	 * runs, means none.
	 */
	public boolean hasKeywords() { return keywords != 0; }
}
