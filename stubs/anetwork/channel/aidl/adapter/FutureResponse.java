// Stand-in for the network library's pending remote response: the type only.
package anetwork.channel.aidl.adapter;

public class FutureResponse {
}
