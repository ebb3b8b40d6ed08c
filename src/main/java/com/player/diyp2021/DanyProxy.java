package com.player.diyp2021;

import app.player.menu.PlayerMenu;

public class DanyProxy {
    /** the menu that ControlPanel shows */
    public static PlayerMenu menu;

    public static void onMenuCreate(PlayerMenu playerMenu) {
        menu = playerMenu;
    }
}
