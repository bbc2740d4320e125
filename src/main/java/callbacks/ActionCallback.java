/*
 * Single-method interface, so Java and Kotlin callers can pass a lambda.
 */
package callbacks;

public interface ActionCallback {
    void onAction();
}
