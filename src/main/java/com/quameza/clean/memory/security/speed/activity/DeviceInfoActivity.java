/*
 * Shows device information as grouped rows in a RecyclerView, filled by LoadDeviceInfoTask and
 * shown through DeviceInfoAdapter. The activity is also the renderer of a GLSurfaceView added to
 * the layout, because the GPU vendor and renderer strings can only be read from a live GL context.
 * onSurfaceCreated runs on the GL thread, stores both strings and calls updateGpuInfo, which
 * writes them into the first two rows of the GPU group and schedules an adapter refresh on the
 * view's thread after 1 s.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.DeviceInfoGroup;
import com.quameza.clean.memory.security.speed.bean.DeviceInfoItem;
import com.quameza.clean.memory.security.speed.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoActivity extends BaseActivity implements GLSurfaceView.Renderer {
    /**
     * Raw list of DeviceInfoGroup objects shared by the load task, the GL thread in updateGpuInfo
     * and the adapter.
     */
    List items;
    RecyclerView recyclerView;
    private Toolbar toolbar;
    private LoadDeviceInfoTask loadTask;
    private String gpuVendor;
    private String gpuRenderer;
    DeviceInfoAdapter infoAdapter;
    /**
     * Keyed by the same group type strings that updateGpuInfo compares, such as "GPU".
     */
    private HashMap iconMap;

    public DeviceInfoActivity() {
        this.items = new ArrayList();
        this.iconMap = new HashMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The list starts hidden.
        recyclerView.setVisibility(View.GONE);

        iconMap.put("BASIC", R.drawable.device_basic_info);
        iconMap.put("STORAGE", R.drawable.device_storage);
        iconMap.put("CPU", R.drawable.device_cpu);
        iconMap.put("GPU", R.drawable.device_gpu);
        iconMap.put("BATTERY", R.drawable.device_battery);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        setTitle(getString(R.string.device_info));

        // a hidden GL surface is needed to read the GPU vendor and renderer
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(this);
        ((ViewGroup) findViewById(R.id.temp_surface)).addView(glSurfaceView);

        infoAdapter = new DeviceInfoAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(infoAdapter);

        loadTask = new LoadDeviceInfoTask(this);
        loadTask.execute(new Void[0]);

        AnalyticsTracker.trackEvent(this, "deviceinfo", "null");
    }

    /**
     * Called on the GL thread, not the main thread; only the two strings are read, and the surface
     * is never drawn to.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.gpuVendor = gl.glGetString(GL10.GL_VENDOR);
        this.gpuRenderer = gl.glGetString(GL10.GL_RENDERER);
        updateGpuInfo();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onDrawFrame(GL10 gl) {
    }

    /**
     * Does nothing while items is null or empty; otherwise it stops at the first GPU group and
     * requires that group to hold at least two rows, vendor first and renderer second.
     */
    final void updateGpuInfo() {
        if (this.items != null) {
            if (!this.items.isEmpty()) {
                Iterator iterator = this.items.iterator();
                while (iterator.hasNext()) {
                    DeviceInfoGroup group = (DeviceInfoGroup) iterator.next();
                    if (group.type.equals("GPU")) {
                        ((DeviceInfoItem) group.items.get(0)).value = this.gpuVendor;
                        ((DeviceInfoItem) group.items.get(1)).value = this.gpuRenderer;
                        if (this.infoAdapter != null) {
                            // Posting through recyclerView moves the refresh off the GL thread
                            // onto the view's thread, and it is skipped when no adapter exists.
                            this.recyclerView.postDelayed(new RefreshItemsRunnable(this), 1000);
                        }
                        return;
                    }
                }
            }
        }
    }
}
