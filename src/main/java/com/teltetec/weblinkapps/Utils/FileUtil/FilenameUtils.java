package com.teltetec.weblinkapps.Utils.FileUtil;

public class FilenameUtils {
    /**
     * Returns the part of the path after its last '/' or '\'.
     */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
