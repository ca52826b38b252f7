/*
 * Plain data holder pairing a treasure kind's score and name with two int icon values.
 */
package tori.tori.tetsu.treasureseeker;

public class TreasureType
{
	public int score;
	public String name;
	public int icon;
	public int grayIcon;

	/**
	 * Leaves score and both icons at 0 and name null until fields are set directly.
	 */
	TreasureType() {}
	TreasureType(int i_score, String i_name, int i_icon, int i_grayIcon)
	{
		this.score = i_score;
		this.name = i_name;
		this.icon = i_icon;
		this.grayIcon = i_grayIcon;
	}
}
