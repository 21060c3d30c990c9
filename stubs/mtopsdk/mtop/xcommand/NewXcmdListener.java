// Stand-in for the gateway client's server-command listener.
package mtopsdk.mtop.xcommand;

public interface NewXcmdListener {

    void onEvent(NewXcmdEvent event);
}
