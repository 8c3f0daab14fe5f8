/*
 * Shows a list of key/value diagnostics and a switch that stores a proxy preference. onCreate
 * fills debugItems once with user, push, channel and build fields and binds them through a
 * SimpleAdapter. Long-pressing any row passes the whole list to copyDebugInfo, which logs it as
 * one JSON object and copies it to the clipboard.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.model.DebugModel;
import com.calbera.pocketfitness.utils.ChannelUtils;
import com.calbera.pocketfitness.utils.PreferenceUtils;
import com.calbera.pocketfitness.utils.PushHelper;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.recycler.SimpleAdapter;
import com.calbera.pocketfitness.widget.recycler.ViewHolder;
import com.calbera.pocketfitness.widget.switchbutton.SwitchButton;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DebugActivity extends ToolbarActivity {
    private List<DebugModel> debugItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarColor(R.color.color_333645)
                .statusBarAlpha(0.0f)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .init();

        setContentView(R.layout.act_debug_layout);

        // The switch always starts unchecked, whatever was stored before; only a toggle writes the
        // preference, through onProxyToggled.
        SwitchButton switchButton = findViewById(R.id.enableProxy);
        switchButton.setChecked(false);
        switchButton.setOnCheckedChangeListener(this::onProxyToggled);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        debugItems.add(new DebugModel("u", String.valueOf(UserPrefs.getUid(this))));
        debugItems.add(new DebugModel("t", String.valueOf(PushHelper.getPushToken(this))));
        debugItems.add(new DebugModel("f", "ymm"));
        debugItems.add(new DebugModel("c", ChannelUtils.getChannel(this)));
        debugItems.add(new DebugModel("m", Build.MODEL));
        debugItems.add(new DebugModel("h", Build.HOST));
        debugItems.add(new DebugModel("b", Build.BRAND));
        debugItems.add(new DebugModel("vc", String.valueOf(215)));
        debugItems.add(new DebugModel("vn", "1.1.5"));
        recyclerView.setAdapter(new SimpleAdapter<DebugModel>(this, R.layout.debug_info_item, debugItems) {
            @Override
            protected void convert(ViewHolder holder, DebugModel item, int position) {
                // The long-press listener copies all items, not just this row.
                holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        copyDebugInfo();
                        return true;
                    }
                });
                holder.setText(R.id.tvKey, item.key);
                holder.setText(R.id.tvValue, item.value);
            }
        });
    }

    /**
     * Stores the new state under KEY_ENABLE_PROXY on each toggle.
     */
    private void onProxyToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceUtils.put(this, "KEY_ENABLE_PROXY", isChecked);
    }

    /**
     * Builds the JSON object from a HashMap, so the key order in the output does not follow the
     * list, and a repeated key keeps its last value. An empty list copies nothing, and any failure
     * while building or copying is ignored.
     */
    private void copyDebugInfo() {
        if (debugItems.isEmpty()) {
            return;
        }
        try {
            Map<String, String> map = new HashMap<>();
            for (DebugModel debugModel : debugItems) {
                map.put(debugModel.key, debugModel.value);
            }
            JSONObject json = new JSONObject(map);
            String jsonStr = json.toString();

            Log.d("RLB_DEBUG_INFO", jsonStr);
            PushHelper.copyToClipboard(this, jsonStr);
        } catch (Exception ignore) {
        }
    }
}
