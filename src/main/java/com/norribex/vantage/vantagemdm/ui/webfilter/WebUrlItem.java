/*
 * Holds one web filter entry: a URL, an allow-or-block status and a display title. Equality and
 * hashing use only the URL, compared without regard to case, so entries differing only in URL case
 * count as duplicates in sets and list lookups.
 */
package com.norribex.vantage.vantagemdm.ui.webfilter;

public class WebUrlItem {
    private String url;
    private String status;
    private String title;

    public WebUrlItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || WebUrlItem.class != o.getClass()) return false;

        WebUrlItem userPojo = (WebUrlItem) o;

        // For example, "A.org/X" and "a.org/x" are equal even if their titles or statuses differ.
        // url must be non-null on both sides.
        return this.url.toLowerCase().equals(userPojo.url.toLowerCase());
    }

    @Override
    public int hashCode() {

        // Built from the same lower-cased URL as equals, so equal items always produce equal
        // hashes.
        return url.toLowerCase().hashCode() * 31;
    }

    public WebUrlItem(String url, String status, String title) {
        this.url = url;
        this.status = status;
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
