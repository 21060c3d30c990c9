// Stand-in for the security box SDK's initialiser interface.
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {

    /**
     * Returns 0 on success.
     */
    int initialize(Context context) throws SecException;
}
