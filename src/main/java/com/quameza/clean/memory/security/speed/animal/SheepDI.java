/*
 * Shows a device information screen as a list of cards, one per group of label/value rows: basic,
 * storage, CPU, GPU and battery. A background loader builds the groups one after another and
 * publishes each as soon as it is complete. onProgressUpdate appends each published group to
 * sections and refreshes the list, and onPostExecute then swaps in the loader's full list. A
 * GLSurfaceView renderer callback reads the GPU vendor and renderer strings on the GL thread and
 * hands them to applyGpuInfo on the main thread, which writes them into the GPU card. Because that
 * callback and the loader race, applyGpuInfo runs from both places, and whichever call finds the
 * GPU group fills it.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CacheGroup;
import com.quameza.clean.memory.security.speed.device.DeviceInfo;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.fw.basemodules.utils.OmAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own GLSurfaceView.Renderer; only onSurfaceCreated does any work, and the resize and
 * frame callbacks are empty.
 */
public class SheepDI extends BaseActivity implements GLSurfaceView.Renderer {
    private DeviceInfoLoader loader;
    private InfoAdapter infoAdapter;
    private RecyclerView recyclerView;
    /**
     * Cards in display order. It grows by one group per progress update and is then replaced by
     * the loader's full list, which holds the same group objects in the same order.
     */
    private List<CacheGroup> sections = new ArrayList<>();
    /**
     * Keyed by a group's summary, not its title. Every section's summary must be one of these five
     * keys, because onBindViewHolder unboxes the lookup into an int.
     */
    private HashMap<String, Integer> iconByTitle = new HashMap<>();
    /**
     * Written on the GL thread in onSurfaceCreated and read by applyGpuInfo on the main thread.
     */
    private String gpuVendor;
    private String gpuRenderer;
    private Toolbar toolbar;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_device_info);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Stays hidden until the first group arrives in onProgressUpdate.
        recyclerView.setVisibility(View.GONE);
        iconByTitle.put("BASIC", R.drawable.device_basic_info);
        iconByTitle.put("STORAGE", R.drawable.device_storage);
        iconByTitle.put("CPU", R.drawable.device_cpu);
        iconByTitle.put("GPU", R.drawable.device_gpu);
        iconByTitle.put("BATTERY", R.drawable.device_battery);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // The toolbar's back arrow just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        setTitle(getString(R.string.device_info));
        // Surface used only to read the GPU vendor and renderer strings
        GLSurfaceView surfaceView = new GLSurfaceView(this);
        surfaceView.setRenderer(this);
        ((ViewGroup) findViewById(R.id.temp_surface)).addView(surfaceView);
        infoAdapter = new InfoAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(infoAdapter);
        loader = new DeviceInfoLoader();
        // The adapter is set before the loader starts, so every progress update has an adapter to
        // notify.
        loader.execute(new Void[0]);
        EventTracker.logEvent(this, "deviceinfo", "null");
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        gpuVendor = gl10.glGetString(GL10.GL_VENDOR);
        gpuRenderer = gl10.glGetString(GL10.GL_RENDERER);
        // sections is only read and changed on the main thread, so the GPU rows are filled there.
        runOnUiThread(new Runnable() {
            public final void run() {
                applyGpuInfo();
            }
        });
    }

    public void onSurfaceChanged(GL10 gl10, int width, int height) {
    }

    public void onDrawFrame(GL10 gl10) {
    }

    /**
     * Returns at once while no groups are loaded. Otherwise it finds the first group whose summary
     * is GPU, writes the vendor into row 0 and the renderer into row 1, and schedules a refresh.
     * If there is no GPU group yet, nothing changes, and the later call from onPostExecute fills
     * the rows.
     */
    private void applyGpuInfo() {
        if (sections == null || sections.isEmpty()) {
            return;
        }
        for (CacheGroup group : sections) {
            if (group.summary.equals("GPU")) {
                group.items.get(0).path = gpuVendor;
                group.items.get(1).path = gpuRenderer;
                if (infoAdapter != null) {
                    // The notify is posted to the view, so it runs one second later.
                    recyclerView.postDelayed(new Runnable() {
                        public final void run() {
                            infoAdapter.notifyDataSetChanged();
                        }
                    }, 1000);
                    return;
                }
                return;
            }
        }
    }

    private final  class InfoAdapter extends RecyclerView.Adapter {
        private InfoAdapter() {
        }

        /**
         * Fills rows by index. The holder was built with this position's item count, so each meta
         * row has a matching item.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            CacheGroup group = sections.get(position);
            holder.titleView.setText(group.title);
            holder.iconView.setImageResource(iconByTitle.get(group.summary));
            for (int row = 0; row < holder.metaRows.size(); row++) {
                View metaRow = holder.metaRows.get(row);
                CacheGroup.CacheItem item = group.items.get(row);
                TextView nameView = (TextView) metaRow.findViewById(R.id.name);
                TextView valueView = (TextView) metaRow.findViewById(R.id.value);
                nameView.setText(item.name);
                valueView.setText(item.path);
            }
        }

        /**
         * The view type equals the position, so viewType indexes sections and fixes how many rows this
         * holder inflates.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.device_info_list_item, null), sections.get(viewType).items.size());
        }

        /**
         * Giving every position its own view type means a holder is never reused for a card with a
         * different number of rows.
         */
        public final int getItemViewType(int position) {
            return position;
        }

        public final int getItemCount() {
            return sections.size();
        }
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemRoot;
        TextView titleView;
        ImageView iconView;
        List<RelativeLayout> metaRows = new ArrayList<>();

        /**
         * Inflates rowCount label/value rows into the card. The count is fixed for the holder's lifetime.
         */
        public ItemViewHolder(View view, int rowCount) {
            super(view);
            itemRoot = (LinearLayout) view.findViewById(R.id.item_root);
            titleView = (TextView) itemRoot.findViewById(R.id.title);
            iconView = (ImageView) itemRoot.findViewById(R.id.icon);
            // Each meta row is appended below the title and icon already in the item's layout.
            for (int row = 0; row < rowCount; row++) {
                RelativeLayout metaRow = (RelativeLayout) getLayoutInflater().inflate(R.layout.device_info_list_item_meta, null);
                metaRows.add(metaRow);
                itemRoot.addView(metaRow);
            }
        }
    }

    private final class DeviceInfoLoader extends OmAsyncTask {
        private DeviceInfoLoader() {
        }

        /**
         * Builds up to five groups in display order: basic, storage, CPU, GPU and battery. The CPU
         * group is left out when no CPU info is found. Each group is published only after its last
         * row is added, so the list never shows a half-built card.
         */
        protected final Object doInBackground(Object[] params) {
            List<CacheGroup> arrayList = new ArrayList();
            SheepDI activity = SheepDI.this;
            Resources resources = activity.getResources();
            CacheGroup.CacheItem item;
            CacheGroup group = new CacheGroup();
            group.summary = "BASIC";
            group.title = resources.getString(R.string.basic_info);
            item = new CacheGroup.CacheItem();
            item.name = resources.getString(R.string.brand);
            item.path = android.os.Build.BRAND;
            group.items.add(item);

            item = new CacheGroup.CacheItem();
            item.name = resources.getString(R.string.model);
            item.path = android.os.Build.MODEL;
            group.items.add(item);

            item = new CacheGroup.CacheItem();
            item.name = resources.getString(R.string.android);
            item.path = android.os.Build.VERSION.RELEASE;
            group.items.add(item);

            item = new CacheGroup.CacheItem();
            item.name = resources.getString(R.string.resolution);
            item.path = DeviceInfo.getScreenResolution(activity);
            group.items.add(item);

            item = new CacheGroup.CacheItem();
            item.name = resources.getString(R.string.camera);
            int[] megapixels = DeviceInfo.getCameraMegapixels();
            // For example, a result of {13, 5} gives "13 Mega Pixels/5 Mega Pixels".
            item.path = megapixels[0] + " Mega Pixels" + "/" + megapixels[1] + " Mega Pixels";
            group.items.add(item);
            arrayList.add(group);
            publishProgress(new CacheGroup[]{group});
            CacheGroup storageGroup = DeviceInfo.getStorageInfo(SheepDI.this);
            arrayList.add(storageGroup);
            publishProgress(new CacheGroup[]{storageGroup});
            StringBuilder text;
            CacheGroup.CacheItem detailItem;
            activity = SheepDI.this;
            Map<String, String> map = DeviceInfo.getCpuInfo(activity);
            CacheGroup cpuGroup = null;
            // A null or empty map skips the whole CPU card instead of showing empty rows.
            if (!(map == null || map.isEmpty())) {
                Resources r = activity.getResources();
                group = new CacheGroup();
                group.summary = "CPU";
                group.title = "CPU";
                CacheGroup.CacheItem item3 = new CacheGroup.CacheItem();
                text = new StringBuilder();
                text.append("CPU");
                text.append(" ");
                text.append(r.getString(R.string.model));
                item3.name = text.toString();
                item3.path = map.get("Hardware");
                group.items.add(item3);
                detailItem = new CacheGroup.CacheItem();
                detailItem.name = r.getString(R.string.cores);
                // The value of "processor" plus one is shown as the core count, so "7" displays as
                // "8". The key must be present and numeric, or Integer.valueOf throws.
                detailItem.path = String.valueOf(Integer.valueOf(map.get("processor")).intValue() + 1);
                group.items.add(detailItem);
                CacheGroup.CacheItem clockRangeItem = new CacheGroup.CacheItem();
                clockRangeItem.name = r.getString(R.string.clock_range);
                StringBuilder stringBuilder = new StringBuilder();
                // If either frequency key is missing, StringBuilder appends the text "null" in its
                // place.
                stringBuilder.append(map.get("min_freq"));
                stringBuilder.append(" - ");
                stringBuilder.append(map.get("max_freq"));
                clockRangeItem.path = stringBuilder.toString();
                group.items.add(clockRangeItem);
                cpuGroup = group;
            }
            if (cpuGroup != null) {
                arrayList.add(cpuGroup);
                publishProgress(new CacheGroup[]{cpuGroup});
            }
            activity = SheepDI.this;
            Resources resources2 = activity.getResources();
            CacheGroup gpuGroup = new CacheGroup();
            gpuGroup.summary = "GPU";
            gpuGroup.title = "GPU";
            CacheGroup.CacheItem item4 = new CacheGroup.CacheItem();
            item4.name = "OEM";
            // The OEM and version rows read "??" until applyGpuInfo overwrites them. They must
            // stay at index 0 and 1, because that is where applyGpuInfo writes.
            item4.path = "??";
            gpuGroup.items.add(item4);
            CacheGroup.CacheItem item5 = new CacheGroup.CacheItem();
            item5.name = resources2.getString(R.string.version);
            item5.path = "??";
            gpuGroup.items.add(item5);
            CacheGroup.CacheItem item6 = new CacheGroup.CacheItem();
            item6.name = resources2.getString(R.string.clock_speed);
            String clockSpeed = DeviceInfo.readFileContent("/sys/class/kgsl/kgsl-3d0/gpuclk");
            // An empty or unreadable clock file is shown as "N/A MHZ".
            if (TextUtils.isEmpty(clockSpeed)) {
                clockSpeed = "N/A MHZ";
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                // Divides hertz by one million, truncating, so "450000000" becomes "450MHZ".
                // Non-numeric content makes Long.valueOf throw.
                stringBuilder2.append(Long.valueOf(clockSpeed).longValue() / 1000000);
                stringBuilder2.append("MHZ");
                clockSpeed = stringBuilder2.toString();
            }
            item6.path = clockSpeed;
            gpuGroup.items.add(item6);
            arrayList.add(gpuGroup);
            publishProgress(new CacheGroup[]{gpuGroup});
            activity = SheepDI.this;
            Resources resources3 = activity.getResources();
            CacheGroup batteryGroup = new CacheGroup();
            batteryGroup.summary = "BATTERY";
            batteryGroup.title = resources3.getString(R.string.battery);
            CacheGroup.CacheItem item7 = new CacheGroup.CacheItem();
            item7.name = resources3.getString(R.string.battery_level);
            text = new StringBuilder();
            // The level is cut to a whole number, so 87.9 shows as "87%".
            text.append(Float.valueOf(DeviceInfo.getBatteryLevel(activity)).intValue());
            text.append("%");
            item7.path = text.toString();
            batteryGroup.items.add(item7);
            detailItem = new CacheGroup.CacheItem();
            detailItem.name = resources3.getString(R.string.temperature);
            StringBuilder stringBuilder3 = new StringBuilder();
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without subscribing. The extra is in tenths of a degree, so 315 gives 31.5.
            float temperatureC = activity.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("temperature", 0) / 10.0f;
            stringBuilder3.append(Float.valueOf(temperatureC).intValue());
            stringBuilder3.append("°C");
            stringBuilder3.append(" / ");
            // For 31.5 °C, 1.8 × 31.5 + 32 = 88.7, which truncates to 88, so the row reads "31°C /
            // 88°F".
            stringBuilder3.append(Float.valueOf((1.8f * temperatureC) + 32.0f).intValue());
            stringBuilder3.append("°F");
            detailItem.path = stringBuilder3.toString();
            batteryGroup.items.add(detailItem);
            arrayList.add(batteryGroup);
            publishProgress(new CacheGroup[]{batteryGroup});
            return arrayList;
        }

        /**
         * Replaces the list built up by progress updates with the complete one, then retries the
         * GPU fill for the case where the GL callback ran before the GPU group existed.
         */
        protected final void onPostExecute(Object result) {
            List list = (List) result;
            if (list != null && list.size() > 0) {
                sections = list;
                applyGpuInfo();
            }
        }

        /**
         * Only the first element of each update is used; the loader always sends exactly one
         * group.
         */
        protected final void onProgressUpdate(Object[] values) {
            CacheGroup[] groups = (CacheGroup[]) values;
            if (groups != null && groups.length > 0) {
                sections.add(groups[0]);
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // A full refresh is needed because view types equal positions.
                infoAdapter.notifyDataSetChanged();
            }
        }
    }
}
