// Stand-in for the login SDK's web page of the register flow (e-mail registration, nick page):
// shows the "UrlKey" page as WebViewActivity does; the token, mobile number and nick flag the
// register screens pass belong to that page.
package com.ali.user.mobile.webview;

public class AliUserRegisterWebview extends WebViewActivity {
}
