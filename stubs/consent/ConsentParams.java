// Stand-in for the User Messaging Platform consent SDK (not served here): consent is never required, no form, no network.
package consent;

public class ConsentParams {
    private ConsentParams() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentParams build() {
            return new ConsentParams();
        }
    }
}
