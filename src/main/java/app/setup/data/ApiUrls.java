package app.setup.data;

import ru.gardaro.mordorlaunchern.activity.MainActivity;

/**
 * Shared state of the launcher: the update server's addresses that the splash loads, the file and
 * online lists, and the flags and choices that the screens and LoadWork hand to each other.
 */
public class ApiUrls {
    /**
     * Base URL of the update server. The system property update.server.url points it elsewhere;
     * by default it is this machine.
     */
    public static String BASE_URL = System.getProperty("update.server.url", "http://127.0.0.1:8080/");
    public static final String gamePackage = "com.rockstargames.gtasa";

    // Addresses from info_config.json
    public static String donateUrl;
    public static String vkUrl;
    public static String vkTechnicalUrl;
    public static String urlApk;
    public static String urlLauncher;
    public static String urlFull;
    public static String urlFullS1;
    public static String urlFullS2;
    public static String urlLite;
    public static String urlData;
    public static String urlUpdate;
    public static String urlMonitoring;
    public static String urlCheckFile;
    public static int versionLauncher;

    // check_file.json, as parallel arrays
    public static String[] fileNames;
    public static String[] fileUrls;
    public static String[] filePaths;
    public static String[] fileHashes;
    public static int fileCount;

    // online.json and its sums
    public static String[] onlineTags;
    public static Integer[] onlineMin;
    public static Integer[] onlineMax;
    public static int roleplayMin;
    public static int roleplayMax;
    public static int funMin;
    public static int funMax;
    public static int totalMin;
    public static int totalMax;

    /** 1 for the version-1.08 services, 2 for version 2.00. */
    public static int configVersion;
    /** 1 lite, 2 full, 3 update, 4 client and extras, 5 launcher. */
    public static int downloadMode;
    /** LoadWork's worker thread waits on these, so they are volatile. */
    public static volatile boolean loadRunning;
    public static volatile boolean installRunning;

    public static int offlineMode;
    public static boolean gameInstalled;
    public static boolean storagePermissionGranted;
    public static String gpuRenderer;
    public static String unzipValue;
    public static String nicknameOne;
    public static String nicknameTwo;
    public static String nicknameThree;
    public static int helpSection;
    public static int helpTopic;
    public static MainActivity mainActivity;
}
