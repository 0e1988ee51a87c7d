package com.telleria.circlehome.ui.utils;

import imaging.ImageLoaderModule;

/**
 * Image loading configuration module.
 */
public final class CircleGlideModule extends ImageLoaderModule {}
