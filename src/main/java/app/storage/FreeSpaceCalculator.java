/*
 * Returns free space on the primary external storage in megabytes: block size times available
 * blocks, divided by 1048576 (1024×1024).
 */
package app.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FreeSpaceCalculator {
    public float getFreeSpaceMb() {
        StatFs stat = new StatFs(new File(Environment.getExternalStorageDirectory().getPath()).getPath());
        return (stat.getBlockSizeLong() * stat.getAvailableBlocksLong()) / 1048576.0f;
    }
}
