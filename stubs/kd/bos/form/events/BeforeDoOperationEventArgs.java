/*
 * Stand-in for the report platform: the event before an operation runs; its source is the
 * FormOperate.
 */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
