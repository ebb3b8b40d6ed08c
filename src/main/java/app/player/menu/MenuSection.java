package app.player.menu;

import java.util.ArrayList;

/** One section of the settings menu: a heading and its items. */
public class MenuSection {
    public String heading;
    public ArrayList<String> items = new ArrayList<>();
}
