// Stand-in for the login SDK's base fragment (a support-library Fragment); the SDK's login
// fragments and an app's own login fragment derive from it.
package com.ali.user.mobile.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
