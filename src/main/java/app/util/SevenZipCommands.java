/*
 * Formats a 7z command that extracts the quoted archive into the quoted output directory,
 * overwriting existing files.
 */
package app.util;

public class SevenZipCommands {

    public static String buildExtractCommand(String zipPath, String outFilePath) {
        return String.format("7z x '%s' '-o%s' -aoa", zipPath, outFilePath);
    }

}
