package com.telleria.circlehome.ui.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Image loading configuration module.
 */
@GlideModule
public final class CircleGlideModule extends AppGlideModule {}
