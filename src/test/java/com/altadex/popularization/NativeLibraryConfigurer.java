package com.altadex.popularization;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric loads app classes again in each sandbox (one per SDK, looper or graphics mode), but
 * only one class loader may load a JNI library: a second sandbox using MP3Converter would fail with
 * "already loaded in another classloader". So MP3Converter, unchanged, comes from the JVM's class
 * path, once for all tests. Registered in META-INF/services/org.robolectric.config.AndroidConfigurer.
 */
public class NativeLibraryConfigurer extends AndroidConfigurer {
    public NativeLibraryConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquireClass("com.altadex.popularization.untils.MP3Converter");
    }
}
