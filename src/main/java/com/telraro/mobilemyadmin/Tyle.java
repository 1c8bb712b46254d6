/*
 * Holds the display data for one tile in a GridAdapter: color resource, layout, texts, icons and a
 * hover flag. Each constructor sets some fields, and the rest keep the defaults declared here.
 */
package com.telraro.mobilemyadmin;

public class Tyle {
	// Main properties
	public int color = R.color.blue;
	public int style = R.layout.tyle_std; 
	public String text = "";
	public String subtext = "";
	public int icon = 0;
	public int subicon = 0;

	// Additional properties
	public boolean hover = true;
	
	/**
	 * Sets color to 0, not the blue default.
	 */
	public Tyle(){
		color = 0;
		text = "";
		icon = 0;
		hover = true;
	}

	public Tyle (int color, int style, String text){
		this.color = color;
		this.style = style;
		this.text = text;
	}
	public Tyle (int color, int style, String text, int icon){
		this.color = color;
		this.style = style;
		this.text = text;
		this.icon = icon;
	}	
	public Tyle (int color, int style, String text, String subtext, int icon){
		this.color = color;
		this.style = style;
		this.text = text;
		this.subtext = subtext;
		this.icon = icon;
	}	
	/**
	 * icons must have at least two entries: the first becomes icon, the second subicon.
	 */
	public Tyle (int color, int style, String text, String subtext, int icons[] ){
		this.color = color;
		this.style = style;
		this.text = text;
		this.subtext = subtext;
		this.icon = icons[0];
		this.subicon = icons[1];
	}	
	public Tyle (int color, String text){
		this.color = color;
		this.text = text;
	}
	public Tyle (int color, String text, int icon){
		this.color = color;
		this.text = text;
		this.icon = icon;
	}
	
	/**
	 * Returns this so calls can chain after a constructor.
	 */
	public Tyle Hover(boolean hover){
		this.hover = hover;
		return this;
	}

}
