// Stand-in for the gateway client's server command ("x-command"): its JSON text.
package mtopsdk.mtop.xcommand;

public class NewXcmdEvent {

    private final String value;

    public NewXcmdEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
