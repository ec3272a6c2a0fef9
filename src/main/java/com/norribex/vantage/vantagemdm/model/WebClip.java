/*
 * Mutable web clip model holding a label, a url, an icon uuid, display flags and a status. It
 * carries no Gson annotations, and most fields are written through setters. hashCode is built from
 * the identifying strings, and toString is for readable logging.
 */
package com.norribex.vantage.vantagemdm.model;

public class WebClip {

    private boolean enabled;
    private boolean visible;
    private boolean fullScreen;
    private String label;
    private String url;
    private boolean precomposedIcon;
    private boolean removable;
    private String iconUuid;
    /**
     * status has no setter in this class; it appears only in toString.
     */
    private int status;

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Multiplies the hashes of the strings that are set, falling back step by step. iconUuid
     * counts only when label and url are both non-null. For label "a" (97) and url "b" (98) with
     * no icon the result is 9506; with everything null it is -1. Products wrap on int overflow.
     */
    @Override
    public int hashCode() {
        if (getLabel() != null && getUrl() != null && getIconUuid() != null) {
            return getLabel().hashCode() * getUrl().hashCode() * getIconUuid().hashCode();
        }
        if (getLabel() != null && getUrl() != null) {
            return getLabel().hashCode() * getUrl().hashCode();
        }
        if (getLabel() != null) {
            return getLabel().hashCode();
        }
        if (getUrl() != null) {
            return getUrl().hashCode();
        }
        return -1;
    }

    /**
     * The output is prefixed "WebClipModel" and leaves out enabled and visible.
     */
    @Override
    public String toString() {
        return "WebClipModel{" +
                "label='" + label + '\'' +
                ", url='" + url + '\'' +
                ", removable=" + removable +
                ", precomposedIcon=" + precomposedIcon +
                ", fullScreen=" + fullScreen +
                ", iconUUID='" + iconUuid + '\'' +
                ", status=" + status +
                '}';
    }

    public String getIconUuid() {
        return iconUuid;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIconUuid(String iconUuid) {
        this.iconUuid = iconUuid;
    }

    public void setPrecomposedIcon(boolean precomposedIcon) {
        this.precomposedIcon = precomposedIcon;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

}
