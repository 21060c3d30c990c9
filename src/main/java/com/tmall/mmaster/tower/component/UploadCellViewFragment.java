package com.tmall.mmaster.tower.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tmall.mmaster.adapter.UploadImgGridViewAdapter;

/**
 * The picture grid of the tower "upload" cell. Pictures are picked and uploaded through
 * PicDialogActivity (request 2001) and removed from the preview (request 2002), as on the task
 * screens; BaseActivity forwards those results here. After each change the uploaded URLs are handed
 * to the cell's UploadComponent, so they reach the submit data.
 */
public class UploadCellViewFragment extends Fragment {

    private UploadImgGridViewAdapter adapter;
    private UploadComponent uploadComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new UploadImgGridViewAdapter(getActivity(), false);
        // The grid starts with one item that has no URL and no URI, before any picture is picked.
        adapter.addItem(null, null);
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(4);
        gridView.setAdapter(adapter);
        return gridView;
    }

    public void setUploadComponent(UploadComponent uploadComponent) {
        this.uploadComponent = uploadComponent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled or empty results, and results arriving before the grid was made.
        if (resultCode != Activity.RESULT_OK || data == null || adapter == null) {
            return;
        }
        if (2001 == requestCode) {
            String url = data.getStringExtra("object");
            if (url != null) {
                Uri uri = data.getParcelableExtra("uri");
                adapter.addItem(url, uri);
            }
        } else if (2002 == requestCode) {
            int index = data.getIntExtra("removeImgIndex", -1);
            // Out-of-range indexes, including the missing-extra default of -1, are ignored.
            if (index >= 0 && index < adapter.getCount()) {
                adapter.removeItem(index);
            }
        } else {
            // Results for other requests leave the grid and the component untouched.
            return;
        }
        adapter.notifyDataSetChanged();
        if (uploadComponent != null) {
            // Hands over the whole current list after every change, not just the added or removed
            // picture.
            uploadComponent.setPictureUrls(adapter.getItems());
        }
    }
}
