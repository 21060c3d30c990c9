// Stand-in for the web container SDK's page UI settings: holds the error view it is given.
package android.taobao.windvane.webview;

import android.view.View;

public class WVUIModel {

    private View errorView;

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }
}
