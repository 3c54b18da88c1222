package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.altadex.popularization.activity.GlideRequests;
import com.altadex.popularization.activity.MyAppGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Written by hand in place of the class Glide's annotation processor generates: Glide looks it up
 * by this name, runs the app's MyAppGlideModule through it and builds GlideRequests with its
 * factory, so Glide.with(...) hands out GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
