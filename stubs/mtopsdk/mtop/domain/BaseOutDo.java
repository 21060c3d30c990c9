// Stand-in for the gateway client's typed reply: the reply's api, and its data as the subclass
// types it (see MtopConvert).
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {

    private String api;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public abstract Object getData();
}
