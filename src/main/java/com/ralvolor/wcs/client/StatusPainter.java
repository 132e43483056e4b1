/*
 * Pairs a display text with a colour decoded from a name, for use as a status label's appearance.
 * Numeric colour strings go through Color.decode, with a one-entry cache held in static fields
 * shared by all instances. Other names are matched against a fixed set of Color constant names.
 */
package com.ralvolor.wcs.client;

import java.awt.Color;

class StatusPainter {
	String text;
	Color paintColor;
	StatusPainter(String text,String colorName){
		this.text = text;
		this.paintColor = decodeColor(colorName);
	};
	private static String textLastColor = null;
	private static Color lastColor;
	private Color decodeColor(String colorName){
        Color c = Color.black;
        // Null, empty and unrecognised names all fall back to black.
        if(colorName == null || colorName.length() == 0 ){
            return c;
        }
        char firstChar = colorName.charAt(0);
        // Strings starting with '#' or a digit are parsed by Color.decode; for example "#FF8000"
        // gives (255, 128, 0). Repeating the previous string returns the cached Color without
        // parsing again.
        if(firstChar == '#' || Character.isDigit(firstChar)){
            if(colorName.equals(textLastColor)){
                c = lastColor;
            }else{
                textLastColor = colorName;
                try{
                    c = Color.decode(colorName);
                    lastColor = c;
                }catch(Exception ex){
                	System.err.println(ex);
                }
            }
        }else{

           // Matching is case-sensitive, so "Red" yields black; the first-character test is
           // checked before the full string comparison.
           if (firstChar == 'r' && "red".equals(colorName)) {
                c = Color.red;
            }
            else if (firstChar == 'g' && "green".equals(colorName)) {
                c = Color.green;
            }
            else if (firstChar == 'b' && "blue".equals(colorName)) {
                c = Color.blue;
            }
            else if (firstChar == 'b' && "black".equals(colorName)) {
                c = Color.black;
            }
            else if (firstChar == 'c' && "cyan".equals(colorName)) {
                c = Color.cyan;
            }
            else if (firstChar == 'd' && "darkGray".equals(colorName)) {
                c = Color.darkGray;
            }
            else if (firstChar == 'g' && "gray".equals(colorName)) {
                c = Color.gray;
            }
            else if (firstChar == 'l' && "lightGray".equals(colorName)) {
                c = Color.lightGray;
            }
            else if (firstChar == 'm' && "magenta".equals(colorName)) {
                c = Color.magenta;
            }
            else if (firstChar == 'o' && "orange".equals(colorName)) {
                c = Color.orange;
            }
            else if (firstChar == 'p' && "pink".equals(colorName)) {
                c = Color.pink;
            }
            else if (firstChar == 'w' && "white".equals(colorName)) {
                c = Color.white;
            }
            else if (firstChar == 'y' && "yellow".equals(colorName)) {
                c = Color.yellow;
            }
        }
            return c;
    }
}
