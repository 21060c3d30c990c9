// Stand-in for the gateway client's "call finished" event: the reply.
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {

    private final MtopResponse response;

    public MtopFinishEvent(MtopResponse response) {
        this.response = response;
    }

    public MtopResponse getMtopResponse() {
        return response;
    }
}
