/* Stand-in for the ad-consent form service: no form is shown; it keeps the answer in memory. */
package app.host;

import java.util.function.Consumer;

public class ConsentForm {
    private boolean granted;

    public void accept() {
        granted = true;
    }

    public boolean isGranted() {
        return granted;
    }

    public void reset() {
        granted = false;
    }

    /** Privacy options are offered on every platform here. */
    public boolean shouldShowPrivacy() {
        return true;
    }

    /** No form to show: answers at once with the consent given so far. */
    public void request(Consumer<Boolean> done) {
        done.accept(granted);
    }
}
