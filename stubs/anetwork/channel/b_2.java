// Stand-in for the network library's client (obfuscated name).
package anetwork.channel;

public interface b_2 {

    i syncSend(h request, Object context);
}
