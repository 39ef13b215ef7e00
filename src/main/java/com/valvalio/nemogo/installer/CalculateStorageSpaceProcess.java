package com.valvalio.nemogo.installer;

import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.StorageManager;

public class CalculateStorageSpaceProcess extends AbstractInstallProcess {
    /** TAG for log */
    private static final String TAG = "CalculateStorageSpaceProcess";

    @Override
    protected void process() {
        try {
            Logger.setDebugLog(TAG, "Process is starting ...");

            long requiredSize = 0L;

            // calculate the total size of midlet suite.
            if (rootControl.getType() == Control.InstallType.JAD) {
                // Counts the JAD twice and three bytes per URL character. Example: JAD 1000, URL
                // 40 chars, JAR 50000, data 0 gives 2000+120+50000+4096 = 56216 bytes.
                requiredSize = rootControl.getJadSize() * 2L + rootControl.getJadUrl().length() * 3
                        + rootControl.getJarSize() + rootControl.getMIDletSuiteDataSize() + 4096L;
            } else {
                requiredSize = rootControl.getJarUrl().length() + rootControl.getJarSize()
                        + rootControl.getMIDletSuiteDataSize() + 4096L;
            }
            
            // round up to whole kilobytes
            requiredSize += (1024 - 1);
            
            // Adding 1023 first makes the integer division round up. 56216 bytes gives 55 KB, and
            // 1025 bytes gives 2 KB.
            requiredSize = requiredSize / 1024;

            // store the required disk space that the midlet suite will use.
            rootControl.setMidletSuiteSize(requiredSize);

            // one more MB is required on top of the suite data size, so that
            // applications have extra memory to use for database, recordstore
            // or any other file type.
            long minRequiredStorageSize = 1024 * 1024L + rootControl.getMIDletSuiteDataSize();

            // case 1: storage space insufficient
            if (minRequiredStorageSize > StorageManager.getDeviceAvailableStorageSize()) {
                Logger.setDebugLog(TAG, "memory space insufficient");

                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.MESSAGE_901_INFO_INSUFFICIENT_MEM_MSG, R.string.btn_error_install);
                return;
            }

            // case 2: go on to the next install step.
            rootControl.triggerNext(6);

        } catch (Exception e) {
            Logger.setDebugLog(TAG, "calculateing exception.......");

            e.printStackTrace();

            // Any failure during the calculation resets the install with its own
            // memory-calculation error message.
            rootControl.showAlertAndReset(R.string.title_error_install,
                    R.string.message_error_install_calculate_memory_exception,
                    R.string.btn_error_install);
        }
    }
}
