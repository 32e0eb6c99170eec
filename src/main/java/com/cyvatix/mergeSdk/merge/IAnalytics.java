/*
 * Contract for analytics plugins that report item purchases, use and bonuses, level and task
 * progress, level-ups, payments, and login and logout. Its PLUGIN_TYPE constant is 5, which
 * differs from the download, pay and share interfaces.
 */
package com.cyvatix.mergeSdk.merge;

public interface IAnalytics{
	
	public static final int PLUGIN_TYPE = 5;

	public void buy(String item, int amount, double price);

	public void use(String item, int amount, double price);

	public void bonus(String item, int amount, double price, int type);

	public void startLevel(String level);

	public void finishLevel(String level);

	public void failLevel(String level);

	public void levelup(int level);

	public void pay(double cash, int source);

	public void startTask(String task, String type);

	public void finishTask(String task);

	public void failTask(String task);

	
	public void login(String userId);
	
	public void logout();

}
