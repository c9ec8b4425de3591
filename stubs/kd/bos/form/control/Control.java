/*
 * Stand-in for the report platform: a control on a form.
 */
package kd.bos.form.control;

public class Control {
}
