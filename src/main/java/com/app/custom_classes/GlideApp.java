package com.app.custom_classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * The entry point for interacting with Glide for Applications.
 *
 * @see Glide#with(Activity)
 * @see Glide#with(FragmentActivity)
 * @see Glide#with(android.app.Fragment)
 * @see Glide#with(Fragment)
 * @see Glide#with(Context)
 * @see Glide#get(Context)
 */
public final class GlideApp {
  /**
   * Static entry point only, so it is never instantiated.
   */
  private GlideApp() { }

  /**
   * Delegates to Glide; may return null when no cache directory is available.
   */
  @Nullable public static File getPhotoCacheDir(@NonNull Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable
  public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  /**
   * Test hook that installs a prebuilt Glide singleton.
   */
  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  @Deprecated
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDown() {
    // Test hook that drops the Glide singleton so the next call builds a new one.
    Glide.tearDown();
  }

  /**
   * Begin a load with Glide that will be tied to the given {@link Context}.
   *
   * @param context Any context, will not be retained.
   * @return A RequestManager for the top level application that can be used to start a load.
   * @see #with(Activity)
   * @see #with(android.app.Fragment)
   * @see #with(FragmentActivity)
   * @see #with(Fragment)
   * @see #with(View)
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    // The cast holds only if Glide's request manager factory creates GlideRequests; otherwise it
    // throws ClassCastException.
    return (GlideRequests) Glide.with(context);
  }


  @NonNull
  public static GlideRequests with(@NonNull Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }


  @NonNull
  public static GlideRequests with(@NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }


  @NonNull
  public static GlideRequests with(@NonNull Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }


  @Deprecated
  @NonNull
  @SuppressWarnings("deprecation")
  public static GlideRequests with(@NonNull android.app.Fragment fragment) {
    // Platform fragments are deprecated in favour of the support Fragment overload.
    return (GlideRequests) Glide.with(fragment);
  }


  @NonNull
  public static GlideRequests with(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }
}
