// Stand-in for the User Messaging Platform consent SDK (not served here): consent is never required, no form, no network.
package consent;

/** Never produced by this stand-in: nothing fails. */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
