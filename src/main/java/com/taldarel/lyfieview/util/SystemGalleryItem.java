/*
 * Holds one gallery entry: its file, whether it is an image or a video, and its duration in
 * milliseconds, all fixed at construction, plus a selection flag that can change later. The
 * scanner creates images with duration 0.
 */
package com.taldarel.lyfieview.util;

import java.io.File;

public class SystemGalleryItem {
  public enum MediaType {
    IMAGE,
    VIDEO
  }

  private final File file;
  private final MediaType type;
  private final long durationMillis;

  private boolean isSelected;

  public SystemGalleryItem(File file, MediaType type, long duration) {
    this.file = file;
    this.type = type;
    this.durationMillis = duration;
  }

  public File getFile() {
    return file;
  }

  public MediaType getType() {
    return type;
  }

  public long getDurationMillis() {
    return durationMillis;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

}
