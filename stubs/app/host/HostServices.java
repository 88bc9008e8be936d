/* Stand-in for the host platform's services (consent form, analytics); the real ones are not rebuilt. */
package app.host;

public class HostServices {
    private final ConsentForm consent = new ConsentForm();
    private final Analytics tracker = new Analytics();

    public ConsentForm consent() {
        return consent;
    }

    public Analytics tracker() {
        return tracker;
    }
}
