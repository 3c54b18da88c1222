/*
 * Subclasses Glide's AppGlideModule without overriding anything, so it changes no Glide settings.
 */
package com.altadex.popularization.activity;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {
}
