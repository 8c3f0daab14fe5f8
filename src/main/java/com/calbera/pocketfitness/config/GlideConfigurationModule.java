/*
 * Glide module that makes images decode in the 32-bit ARGB_8888 format where possible and
 * registers no extra components. Glide must be told about it, for example through manifest
 * meta-data.
 */
package com.calbera.pocketfitness.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfigurationModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
    }
}
