/*
 * Plain holder of string fields that describe one media entry, including a cover reference.
 */
package app.model;

public class MediaInfo {

    public String label;
    public String subtitle;
    public String id;
    public String uri;
    public String cover;

    public String getCover() {
        return this.cover;
    }
}
