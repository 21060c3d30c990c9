/*
 * Shows stored service-confirmation records, each with its code, creation time, a nested grid of
 * Base64 images and a status title. A record with flag 1 shows only the first message. Other
 * records show buttons to delete the record or re-enter its code; both write to MessageStore,
 * reload the whole list from the store and redraw. After a code edit, a Handler registered with
 * setHandler receives a delayed message. The list starts empty, and setList and addMsfIdentifyDTO
 * do not notify, so the caller triggers the redraw.
 */
package com.tmall.mmaster.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tmall.mmaster.R;
import com.tmall.mmaster.common.db.MessageStore;
import com.tmall.mmaster.mtop.MsfIdentifyDTO;

import java.util.ArrayList;
import java.util.List;

public class NetErrorAdapter extends BaseAdapter {
    /**
     * Per-row cache of the child views, stored in the row's tag.
     */
    static class ViewHolder {
        TextView title;
        TextView code;
        TextView time;
        View buttonLayout;
        Button clearButton;
        Button modButton;
        GridView gridView;
    }

    private Context context = null;
    private LayoutInflater myInflater = null;
    private List<MsfIdentifyDTO> list;
    /**
     * Layout id for each row; it must contain every view id looked up in getView.
     */
    private int resource = -1;

    private Handler previewHandler;
    /**
     * The message 'what' value posted to previewHandler after a code is saved.
     */
    private int trueMessage;

    public void setHandler(Handler handler, int msg) {
        previewHandler = handler;
        trueMessage = msg;
    }

    /**
     * Copies into the adapter's own list; passing null throws from addAll.
     */
    public void setList(List<MsfIdentifyDTO> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public void addMsfIdentifyDTO(MsfIdentifyDTO dto) {
        this.list.add(dto);
    }

    public NetErrorAdapter(Context context, int resource) {
        this.context = context;
        list = new ArrayList<MsfIdentifyDTO>();
        this.resource = resource;
    }

    @Override
    public int getCount() {
        // The list is replaced by store queries after a delete or edit, so the count also copes
        // with it being null.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // For a recycled row this new holder is thrown away and replaced by the tagged one.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            convertView = myInflater.inflate(resource, null);
            holder.title = (TextView) convertView.findViewById(R.id.wait_emsg1);
            holder.code = (TextView) convertView.findViewById(R.id.item_code);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            holder.buttonLayout = convertView.findViewById(R.id.buttonlayout);
            holder.clearButton = (Button) convertView.findViewById(R.id.clear_btn);
            holder.modButton = (Button) convertView.findViewById(R.id.mod_btn);
            convertView.setTag(holder);
            // Set after setTag, yet still stored, because the tag holds the same holder object.
            holder.gridView = (GridView) convertView.findViewById(R.id.id_historyGridView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MsfIdentifyDTO dto = list.get(position);
        if (dto != null) {
            try {
                // Every image string is Base64-decoded into bytes for a new, non-addable
                // GridViewAdapter. A null image list or bad Base64 is caught and logged, leaving
                // the grid's previous adapter in place.
                List<String> strList = dto.getImgs();
                List<byte[]> byteList = new ArrayList<byte[]>();
                for (String img : strList) {
                    byteList.add(Base64.decode(img, Base64.DEFAULT));
                }
                GridViewAdapter gridViewAdapter = new GridViewAdapter(convertView.getContext(), byteList, false);
                holder.gridView.setAdapter(gridViewAdapter);
            } catch (Exception e) {
                Log.e("", "", e);
            }
            // Appending "" turns the values into text; a null value shows as "null".
            holder.code.setText(dto.getIdentifyCode() + "");
            holder.time.setText(dto.getCtime() + "");
            // Flag 1 hides the buttons; any other flag shows the second message and both buttons.
            if (dto.getFlag() == 1) {
                holder.title.setText(context.getResources().getString(R.string.neterror_msg1));
                holder.buttonLayout.setVisibility(View.GONE);
            } else {
                holder.title.setText(context.getResources().getString(R.string.neterror_msg2));
                holder.buttonLayout.setVisibility(View.VISIBLE);
                // The listeners are set again on every bind and capture position;
                // list.get(position) is read at click time, against the list as it is then.
                holder.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setMessage("确定删除这条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MessageStore dbStore = new MessageStore(context);
                                dbStore.deleteIdentify(list.get(position).getId());
                                // The list is reloaded from the store rather than trimmed locally,
                                // so rows follow the store's order and content.
                                list = dbStore.queryIdentifyList();
                                notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });
                holder.modButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final EditText text = new EditText(context);
                        // Accepts digits and one decimal point with no sign, limited to 10
                        // characters.
                        text.setKeyListener(new DigitsKeyListener(false, true));
                        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
                        text.setFocusable(true);
                        new AlertDialog.Builder(context).setMessage("请输入正确的服务确认码.").setView(text)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        InputMethodManager inputMethodManager = (InputMethodManager) context
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The keyboard is hidden before the input is read, so it
                                        // does not stay open after the dialog closes.
                                        inputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                                        String code = text.getText().toString();
                                        // toString() never returns null; empty input just closes
                                        // the dialog and saves nothing.
                                        if (code == null || code.equals("")) {
                                            return;
                                        }
                                        MessageStore dbStore = new MessageStore(context);
                                        // Stores the typed code for the record at this position;
                                        // the list is then reloaded just as after a delete.
                                        dbStore.updateIdentifyCode(list.get(position).getId(), text.getText().toString(), 1);
                                        list = dbStore.queryIdentifyList();
                                        notifyDataSetChanged();
                                        if (previewHandler != null) {
                                            // Posted 200 ms later with trueMessage; if no handler
                                            // is set, only the list is refreshed.
                                            previewHandler.sendEmptyMessageDelayed(trueMessage, 200);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();

                    }
                });
            }
        }
        return convertView;
    }

}
