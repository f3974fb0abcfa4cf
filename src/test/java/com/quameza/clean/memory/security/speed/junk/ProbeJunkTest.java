package com.quameza.clean.memory.security.speed.junk;

import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeJunkTest {
    @Test
    public void probe() throws Exception {
        System.out.println("PROBE " + Environment.getExternalStorageDirectory());
        Object pm = RuntimeEnvironment.getApplication().getPackageManager();
        System.out.println("PROBE " + pm.getClass());
        try { System.out.println("PROBE " + pm.getClass().getMethod("getPackageSizeInfo", String.class, android.content.pm.IPackageStatsObserver.class)); } catch (Exception e) { System.out.println("PROBE " + e); }
        System.out.println("PROBE " + RuntimeEnvironment.getApplication().getPackageManager().getInstalledApplications(0).size());
    }
}
