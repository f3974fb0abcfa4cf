/*
 * Estimates a device temperature in Celsius through a task. fetchTemperature starts a
 * TemperatureTask, which tries in turn a sensor path cached in default shared preferences, thermal
 * zones, hwmon entries, a fixed list of sysfs files, and finally the battery temperature plus an
 * offset. Each sysfs reader records the file it used in the static sensorPath. The task saves that
 * path as the new cached path when the reading lies strictly between 20 and 100. The settled value
 * is also kept in the static currentTemp and handed to the listener inside a TemperatureResult.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class TemperatureReader {
    public static final String TAG = TemperatureReader.class.getSimpleName();

    /**
     * readKnownTempFile tries these in order; the first file whose first line is all digits and
     * scales to below 100 wins.
     */
    public static final String[] TEMP_FILES = {
            "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
            "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/devices/platform/tegra_tmon/temp1_input",
            "/sys/devices/platform/s5p-tmu/temperature",
            "/sys/kernel/debug/tegra_thermal/temp_tj",
            "/sys/class/hwmon/hwmon1/device/soc_temp_input",
            "/sys/class/hwmon/hwmon2/device/soc_temp_input",
            "/sys/devices/platform/s5p-tmu/curr_temp"
    };

    /**
     * The last value the task settled on, including the battery-based estimate; the task writes
     * it, not the read helpers.
     */
    public static int currentTemp;
    /** The sensor file the last successful zone or known-file read came from. */
    static String sensorPath;

    /**
     * Holds the context for the preference access and the battery query; fetchTemperature sets the
     * listener before execute.
     */
    private static final class TemperatureTask extends AsyncLoader {
        private Context context;

        TemperatureListener listener;

        @Override
        protected final Object doInBackground() {
            return resolveTemperature();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is null when resolveTemperature hit an exception, so a listener must
            // accept null.
            TemperatureResult temp = (TemperatureResult) result;
            if (listener != null) {
                listener.onTemperature(temp);
            }
        }

        public TemperatureTask(Context context) {
            this.context = context;
        }

        /**
         * Each sysfs stage returns 0 on failure, which fails the 20 to 100 range check and falls
         * through to the next stage.
         */
        private TemperatureResult resolveTemperature() {
            TemperatureReader.TemperatureResult temperature = null;
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                String key = sp.getString("cpu_temp_file_path", "");

                // A cached path skips the range check, so whatever readTempFile returns, including
                // 0 for unreadable text, becomes the result.
                if (!TextUtils.isEmpty(key) && new File(key).exists()) {
                    int t = TemperatureReader.readTempFile(key);
                    currentTemp = t;
                    temperature = buildResult(t);
                } else {
                    int t0 = TemperatureReader.readTempFromZones("/sys/class/thermal/", "thermal_zone", "type", "temp");
                    if (t0 > 20 && t0 < 100) {
                        // readTempFromZones has just set sensorPath to the temp file it read, so
                        // the next run goes straight to that file.
                        savePath(context, sensorPath);
                        currentTemp = t0;
                        temperature = buildResult(currentTemp);
                    } else {
                        // hwmon directories name their sensor in a name file and report in
                        // temp1_input, while thermal zones use type and temp.
                        int t1 = TemperatureReader.readTempFromZones("/sys/class/hwmon/", "hwmon", "name", "temp1_input");
                        if (t1 > 20 && t1 < 100) {
                            savePath(context, sensorPath);
                            currentTemp = t1;
                            temperature = buildResult(currentTemp);
                        } else {
                            int t2 = TemperatureReader.readKnownTempFile();
                            if (t2 > 20 && t2 < 100) {
                                savePath(context, sensorPath);
                                currentTemp = t2;
                                temperature = buildResult(currentTemp);
                            } else {
                                // try battery
                                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                                Intent batteryStatus = context.registerReceiver(null, ifilter);
                                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315
                                // becomes 31; a missing extra defaults to 0.
                                int temp = (int) (batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f);

                                // The offset grows with the reading: 31 gives 41, 40 gives 55 and
                                // 50 gives 70.
                                if (temp < 35) {
                                    currentTemp = temp + 10;
                                } else if (temp < 45) {
                                    currentTemp = temp + 15;
                                } else {
                                    currentTemp = temp + 20;
                                }
                                temperature = buildResult(currentTemp);
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }
            // Null when any step threw, for example when registerReceiver returned no intent and
            // getIntExtra hit null.
            return temperature;
        }

        private static TemperatureReader.TemperatureResult buildResult(int temperatureC) {
            TemperatureReader.TemperatureResult ret = new TemperatureReader.TemperatureResult();
            ret.celsius = temperatureC;
            return ret;
        }

        private static void savePath(Context context, String path) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putString("cpu_temp_file_path", path).commit();
        }
    }

    /**
     * Returns at once; the listener gets the result through onPostExecute when the task finishes.
     */
    public static void fetchTemperature(Context context, TemperatureListener temperatureListener) {
        TemperatureTask task = new TemperatureTask(context);
        task.listener = temperatureListener;
        task.execute(new Void[0]);
    }

    /**
     * Returns 0 when no listed file yields a value, and the task's range check then rejects it.
     */
    public static int readKnownTempFile() {
        for (String path : TEMP_FILES) {
            try {
                String contents = readFirstLine(path);
                if (isNumeric(contents)) {
                    int tempTemp = Integer.parseInt(contents.trim());
                    // Raw values below 20 are doubled, and anything then below 100 is accepted: 15
                    // gives 30, 45 stays 45, and 450 moves on to the next file.
                    if (tempTemp < 20) tempTemp *= 2;
                    if (tempTemp < 100) {
                        sensorPath = path;
                        return tempTemp;
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is only logged, and the loop continues with the next path.
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Used for the cached path. The value is normalized but not range-checked, and 0 means a
     * missing, unreadable or non-numeric file.
     */
    public static int readTempFile(String path) {
        try {
            String contents = readFirstLine(path);
            if (isNumeric(contents)) {
                int tempTemp = Integer.parseInt(contents.trim());
                tempTemp = normalizeTemp(tempTemp);
                return tempTemp;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Values above 100 are divided by 10 until they are 100 or less, so a millidegree reading of
     * 45000 goes 4500, 450, then 45. If that leaves less than 20, it is multiplied by 20. Values
     * of 100 or less pass unchanged.
     */
    private static int normalizeTemp(int tempTemp) {
        if (tempTemp > 100) {
            for (; tempTemp > 100; tempTemp = tempTemp / 10) {

            }
            if (tempTemp < 20) {
                tempTemp *= 20;
            }
        }
        return tempTemp;
    }

    /**
     * Scans subdirectories of primaryDir whose names start with fileStartWith and skips those
     * whose type file names an excluded sensor. It returns the normalized value of the first
     * usable temp file and records that file in sensorPath.
     */
    public static int readTempFromZones(String primaryDir, String fileStartWith, String typeFileName, String tempFileName) {
        File dir = new File(primaryDir);
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return 0;
            }

            // Sorting by path makes the scan order, and so the chosen zone, the same on every run,
            // e.g. thermal_zone0 before thermal_zone1.
            Arrays.sort(listFiles);
            for (File child : listFiles) {
                if (!child.exists() || !child.isDirectory()) {
                    continue;
                }

                if (child.getName().startsWith(fileStartWith)) {
                    File sensorFile = new File(child, typeFileName);
                    if (sensorFile.exists()) {
                        String type = null;
                        try {
                            type = readFirstLine(sensorFile.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Listed type names are matched case-insensitively, with and without a
                        // trailing newline, while the final contains checks are case-sensitive and
                        // drop any type mentioning battery or max77854-fuelgauge. A missing or
                        // empty type file also makes the zone unusable.
                        boolean usable =
                                !TextUtils.isEmpty(type)
                                        && !type.equalsIgnoreCase("battery\n")
                                        && !type.equalsIgnoreCase("battery")

                                        && !type.equalsIgnoreCase("bms\n")
                                        && !type.equalsIgnoreCase("bms")
                                        && !type.equalsIgnoreCase("ti-charger\n")
                                        && !type.equalsIgnoreCase("ti-charger")
                                        && !type.equalsIgnoreCase("ti-bms\n")
                                        && !type.equalsIgnoreCase("ti-bms")

                                        && !type.equalsIgnoreCase("mtktswmt\n")
                                        && !type.equalsIgnoreCase("mtktswmt")
                                        && !type.equalsIgnoreCase("mtktspmic\n")
                                        && !type.equalsIgnoreCase("mtktspmic")
                                        && !type.equalsIgnoreCase("mtktsabb\n")
                                        && !type.equalsIgnoreCase("mtktsabb")
                                        && !type.equalsIgnoreCase("mtktsbattery\n")
                                        && !type.equalsIgnoreCase("mtktsbattery")
                                        && !type.equalsIgnoreCase("mtktsbuck\n")
                                        && !type.equalsIgnoreCase("mtktsbuck")

                                        && !type.equalsIgnoreCase("mtktsAP\n")
                                        && !type.equalsIgnoreCase("mtktsAP")

                                        && !type.equalsIgnoreCase("GPU-therm\n")
                                        && !type.equalsIgnoreCase("GPU-therm")
                                        && !type.equalsIgnoreCase("MEM-therm\n")
                                        && !type.equalsIgnoreCase("MEM-therm")
                                        && !type.equalsIgnoreCase("PLL-therm\n")
                                        && !type.equalsIgnoreCase("PLL-therm")
                                        && !type.equalsIgnoreCase("Tboard-therm\n")
                                        && !type.equalsIgnoreCase("Tboard-therm")
                                        && !type.equalsIgnoreCase("Tboard_tegra\n")
                                        && !type.equalsIgnoreCase("Tboard_tegra")
                                        && !type.equalsIgnoreCase("Tdiode_tegra\n")
                                        && !type.equalsIgnoreCase("Tdiode_tegra")
                                        && !type.equalsIgnoreCase("therm_est\n")
                                        && !type.equalsIgnoreCase("therm_est")

                                        && !type.equalsIgnoreCase("emmc_therm\n")
                                        && !type.equalsIgnoreCase("emmc_therm")

                                        && !type.equalsIgnoreCase("pm8\n")
                                        && !type.equalsIgnoreCase("pm8")
                                        && !type.equalsIgnoreCase("pa_therm\n")
                                        && !type.equalsIgnoreCase("pa_therm")
                                        && !type.equalsIgnoreCase("chg_therm\n")
                                        && !type.equalsIgnoreCase("chg_therm")
                                        && !type.equalsIgnoreCase("wchg_therm\n")
                                        && !type.equalsIgnoreCase("wchg_therm")
                                        && !type.equalsIgnoreCase("ddr\n")
                                        && !type.equalsIgnoreCase("ddr")

                                        && !type.contains("battery\n")
                                        && !type.contains("battery")
                                        && !type.contains("max77854-fuelgauge\n")
                                        && !type.contains("max77854-fuelgauge")
                                ;

                        if (usable) {
                            sensorFile = new File(child, tempFileName);
                            if (sensorFile.exists()) {
                                try {
                                    String temperature = readFirstLine(sensorFile.getAbsolutePath());
                                    if (isNumeric(temperature)) {
                                        int tempTemp = Integer.parseInt(temperature.trim());
                                        tempTemp = normalizeTemp(tempTemp);
                                        // Set only on success, so the task persists exactly the
                                        // file that produced this value.
                                        sensorPath = sensorFile.getPath();
                                        return tempTemp;
                                    }
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        }
        // Also reached when primaryDir does not exist, so the caller treats 0 as no reading.
        return 0;
    }

    private static boolean isNumeric(String contents) {
        // Only plain digits pass, so a minus sign or decimal point makes the reading unusable;
        // null or empty text gives false.
        return TextUtils.isEmpty(contents) ? false : contents.matches("^[0-9]*$");
    }

    /**
     * Returns the first line without its terminator, or null for an empty file or any other read
     * error. It rethrows FileNotFoundException so callers can log missing files separately.
     */
    private static String readFirstLine(String filename) throws FileNotFoundException {
        String s = null;
        try {
            File f = new File(filename);
            try (FileInputStream fis = new FileInputStream(f)) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);

                s = br.readLine();

                br.close();
                isr.close();
                fis.close();
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return s;
    }

    public interface TemperatureListener {
        void onTemperature(TemperatureResult temperatureResult);
    }

    /**
     * celsius is the only field the task fills in.
     */
    public static final class TemperatureResult {
        public int celsius;
        String sensorName = null;
    }
}
