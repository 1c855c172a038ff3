// Stand-in for the video-recording library's filter entity, which no registry serves:
// only the members that FilterDialog calls.
package com.joe.camera2recorddemo.entity;

public class FilterItem {
    private final int filterId;
    private final String name;
    private final int imageRes;

    public FilterItem(int filterId, String name, int imageRes) {
        this.filterId = filterId;
        this.name = name;
        this.imageRes = imageRes;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }
}
