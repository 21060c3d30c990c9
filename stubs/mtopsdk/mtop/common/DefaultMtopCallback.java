// Stand-in for the gateway client's do-nothing callback, for listeners to extend.
package mtopsdk.mtop.common;

public class DefaultMtopCallback implements MtopCallback.MtopFinishListener {

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
    }
}
