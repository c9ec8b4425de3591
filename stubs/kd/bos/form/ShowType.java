/*
 * Stand-in for the report platform: where a form opens.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
