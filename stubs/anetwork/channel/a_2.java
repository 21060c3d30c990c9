// Stand-in for the network library's request-body source (obfuscated name): the body is read in
// chunks until it is completed.
package anetwork.channel;

public interface a_2 {

    int read(byte[] buffer);

    boolean isCompleted();
}
