// Stand-in for the network library's plain request (obfuscated name): a GET of an address.
package anetwork.channel.entity;

import anetwork.channel.h;

import java.net.MalformedURLException;
import java.net.URL;

public class d implements h {

    private final URL url;
    private int bizId;

    public d(URL url) {
        this.url = url;
    }

    public d(String url) {
        URL parsed = null;
        try {
            parsed = new URL(url);
        } catch (MalformedURLException e) {
            // stays without an address: the client answers it as a bad request
        }
        this.url = parsed;
    }

    @Override
    public URL getURL() {
        return url;
    }

    @Override
    public void setBizId(int bizId) {
        this.bizId = bizId;
    }
}
