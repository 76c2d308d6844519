/*
 * Part of the stand-ins in stubs/ (no app code): a JUnit run listener that surefire adds (pom: listener property)
 * so that the stand-ins of WeChat's web servers (WxWebStub) and of the app's server (AppServerStub) run once per
 * test JVM, outside Robolectric's sandboxes, from before the first test. Tests drive them through the static
 * calls of those classes (scan(), confirm(), queueMessage(...), sent(), setStatus(...)).
 */
package stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubsListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        try {
            WxWebStub.start();
            AppServerStub.start();
        } catch (Exception e) {
            System.err.println("[stubs] the stand-ins did not start: " + e);
        }
    }
}
