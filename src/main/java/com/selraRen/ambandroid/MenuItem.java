/*
 * Plain holder for a menu entry: icon resource ids for the on and off states, and a title.
 */
package com.selraRen.ambandroid;

public class MenuItem {

	public int iconOn;
	public int iconOff;
	public String title;

	public MenuItem(){}

	public MenuItem(int iconOn, int iconOff, String title){
		this.iconOn = iconOn;
		this.iconOff = iconOff;
		this.title = title;
	}
}
