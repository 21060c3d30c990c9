// Stand-in for the gateway client's server-command dispatcher: the command channel hands each
// command in (onNewXcmd) and it goes to every registered listener.
package mtopsdk.mtop.xcommand;

import java.util.concurrent.CopyOnWriteArrayList;

public class XcmdEventMgr {

    private static final XcmdEventMgr INSTANCE = new XcmdEventMgr();

    private final CopyOnWriteArrayList<NewXcmdListener> listeners = new CopyOnWriteArrayList<NewXcmdListener>();

    public static XcmdEventMgr getInstance() {
        return INSTANCE;
    }

    public void addNewXcmdListener(NewXcmdListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeNewXcmdListener(NewXcmdListener listener) {
        listeners.remove(listener);
    }

    /** A command (its JSON text) from the server. */
    public void onNewXcmd(String value) {
        NewXcmdEvent event = new NewXcmdEvent(value);
        for (NewXcmdListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
