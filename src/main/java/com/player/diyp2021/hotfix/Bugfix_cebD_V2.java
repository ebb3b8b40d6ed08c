package com.player.diyp2021.hotfix;

import java.io.File;

public class Bugfix_cebD_V2 {

    /** the folder's files, null when it cannot be read */
    public static File[] files(File folder) {
        return folder.listFiles();
    }
}
