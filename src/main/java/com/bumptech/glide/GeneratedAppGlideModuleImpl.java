package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.app.custom_classes.TrendisGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide finds this class by name when it starts: it applies TrendisGlideModule and makes
 * Glide.with(..) return GlideRequests. (Written by hand in place of the annotation processor's.)
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * The module is built once, and every method below forwards to it.
   */
  private final TrendisGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new TrendisGlideModule();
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
    // Whether manifest modules are also loaded is decided by TrendisGlideModule.
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // The empty set means no module is excluded.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // Glide.with(..) results can be cast to GlideRequests because every request manager is built
    // by this factory.
    return new GeneratedRequestManagerFactory();
  }
}
