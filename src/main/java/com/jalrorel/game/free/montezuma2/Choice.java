/*
 * Declares the contract for a list of string-and-image elements addressed by index, with selection
 * state, a fit policy and per-element fonts.
 */
package com.jalrorel.game.free.montezuma2;

/**
 * A list of string choices, implemented by ChoiceGroup.
 */
public interface Choice {
	/**
	 * List kinds, each a distinct bit value: 1, 2 and 4.
	 */
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int POPUP = 4;

	/**
	 * Values passed to setFitPolicy and returned by getFitPolicy.
	 */
	public static final int TEXT_WRAP_DEFAULT = 0;
	public static final int TEXT_WRAP_ON = 1;
	public static final int TEXT_WRAP_OFF = 2;

	/**
	 * Every elementNum below counts from 0 up to size() minus 1.
	 */
	public int size();

	public String getString(int elementNum);

	public Image getImage(int elementNum);

	public int append(String stringPart, Image imagePart);

	public void insert(int elementNum, String stringPart, Image imagePart);

	public void delete(int elementNum);

	public void deleteAll();

	public void set(int elementNum, String stringPart, Image imagePart);

	public boolean isSelected(int elementNum);

	public int getSelectedIndex();

	public int getSelectedFlags(boolean[] selectedArray_return);

	public void setSelectedIndex(int elementNum, boolean selected);

	public void setSelectedFlags(boolean[] selectedArray);

	public void setFitPolicy(int fitPolicy);

	public int getFitPolicy();

	public void setFont(int elementNum, Font font);

	public Font getFont(int elementNum);
}
