/*
 * Mutable holder of a File with a selected flag, an isvideo flag and a videoduration string; the
 * constructor sets all four, and each one has a plain getter and setter.
 */
package com.taldarel.lyfieview.legacy.model;

import java.io.File;

public class AlbumModel {

    File file;
    /**
     * Boxed, so it may hold null, and unboxing a null one throws.
     */
    Boolean selected;
    Boolean isvideo;
    String videoduration;

    public AlbumModel(File file, Boolean selected, Boolean isvideo, String videoduration) {
        this.file = file;
        this.selected = selected;
        this.isvideo = isvideo;
        this.videoduration = videoduration;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(Boolean isvideo) {
        this.isvideo = isvideo;
    }

    public String getVideoduration() {
        return videoduration;
    }

    public void setVideoduration(String videoduration) {
        this.videoduration = videoduration;
    }
}
