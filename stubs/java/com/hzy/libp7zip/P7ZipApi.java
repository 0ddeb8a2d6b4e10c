package com.hzy.libp7zip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the p7zip Android library, which no registry serves: runs the 7z command line with
 * the machine's own 7z program (Debian's p7zip-full) and returns its exit code.
 */
public class P7ZipApi {
    public static int executeCommand(String command) {
        try {
            Process process = new ProcessBuilder(split(command)).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Splits at spaces outside single quotes, as a shell would for the commands built here. */
    static List<String> split(String command) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) words.add(word.toString());
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) words.add(word.toString());
        return words;
    }
}
