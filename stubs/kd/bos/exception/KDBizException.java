/*
 * Stand-in for the report platform: an error that stops the action and is shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
