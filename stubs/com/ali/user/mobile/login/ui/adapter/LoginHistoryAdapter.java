// Stand-in for the login SDK's drop-down list of accounts signed in before. Each row shows the
// masked account name, carries its HistoryAccount as tag and hands clicks and long clicks to the
// listeners given (pick the account / offer to delete it).
package com.ali.user.mobile.login.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.utils.AccountUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryAdapter<T extends HistoryAccount> extends BaseAdapter implements Filterable {
    private final Activity mActivity;
    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    private List<T> mAll;
    private List<T> mShown;
    private Filter mFilter;

    public LoginHistoryAdapter(Activity activity, View.OnClickListener clickListener,
                               View.OnLongClickListener longClickListener, List<T> history) {
        mActivity = activity;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
        mAll = history == null ? new ArrayList<T>() : history;
        mShown = new ArrayList<T>(mAll);
    }

    /** Takes the history as it is after an account was deleted. */
    public void afterDeleteHistory(List<T> history) {
        mAll = history == null ? new ArrayList<T>() : history;
        mShown = new ArrayList<T>(mAll);
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public T getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(mActivity);
            view.setId(R.id.name);
            int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(mClickListener);
            view.setOnLongClickListener(mLongClickListener);
        }
        T item = getItem(position);
        view.setTag(item);
        view.setText(AccountUtil.hideAccount(item.userInputName));
        return view;
    }

    /** Keeps the accounts whose name starts with the typed text; no text keeps them all. */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> result = new ArrayList<T>();
                    String prefix = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (T item : new ArrayList<T>(mAll)) {
                        if (item.userInputName != null && item.userInputName.toLowerCase().startsWith(prefix)) {
                            result.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mShown = (List<T>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return AccountUtil.hideAccount(((HistoryAccount) resultValue).userInputName);
                }
            };
        }
        return mFilter;
    }
}
