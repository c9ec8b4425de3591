/*
 * Stand-in for the report platform: who hears hyperlink clicks.
 */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent args);
}
