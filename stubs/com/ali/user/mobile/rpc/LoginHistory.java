// Stand-in for the login SDK's login history: the accounts and the one used last.
package com.ali.user.mobile.rpc;

import java.util.ArrayList;
import java.util.List;

public class LoginHistory {
    public List<HistoryAccount> accountHistory = new ArrayList<HistoryAccount>();
    /** Position in accountHistory of the account used last. */
    public int index;
}
