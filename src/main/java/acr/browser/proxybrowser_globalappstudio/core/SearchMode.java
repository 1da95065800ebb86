/*
 * Holds two process-wide flags that exclude each other: either setter clears the other flag, so at
 * most one reads true at any time.
 */
package acr.browser.proxybrowser_globalappstudio.core;

public class SearchMode {

    private static boolean firstMode;
    private static boolean secondMode;

    public SearchMode(){
    }

    public static void setFirstMode(boolean value){
        firstMode = value;
        secondMode = false;
    }

    public static boolean getFirstMode(){
        return firstMode;
    }

    public static void setSecondMode(boolean value){
        secondMode = value;
        firstMode = false;
    }

    public static boolean getSecondMode(){
        return secondMode;
    }
}
