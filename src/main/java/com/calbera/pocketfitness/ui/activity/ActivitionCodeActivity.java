/*
 * Shows a static screen from its layout under a toolbar title, is reachable by router path and
 * loads no data itself.
 */
package com.calbera.pocketfitness.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calbera.pocketfitness.R;

@Route(path = "/app/activition")
public class ActivitionCodeActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activition_code);
        showTitle(R.string.activition_code_title);
    }
}
