/*
 * Base class for notifiers that log through ClientUtils and post a MsgNotifyEvent to the default
 * EventBus, tagged with the sender name each subclass returns from getSenderName.
 */
package unnamed;

import com.example.asus.lghwxautoreply.Events.MsgNotifyEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseNotifier {

    protected void log(String text) {
        ClientUtils.log(text);
    }

    protected void logWithTag(String baseTag, String text) {
        ClientUtils.logWithTag(baseTag, text);
    }

    protected void postMessageEvent(String msg) {
        EventBus.getDefault().post(new MsgNotifyEvent(getSenderName(), msg));
    }

    protected abstract String getSenderName();
}
