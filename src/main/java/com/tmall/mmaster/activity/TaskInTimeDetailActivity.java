/*
 * Shows the detail screen for one work card, whose id and biz type come from the launching intent.
 * onCreate loads the icon font and the saved user session, wires the title bar and copy button,
 * then calls init, which shows a progress bar and starts LoadWorkCardTask. On success that task
 * stores the card in mWorkCardDTO, fills the views through updateBodyView and publishes a status
 * bundle on the application object. The refresh button reruns init, and a scan started by reScan
 * comes back through onActivityResult to SubmitScanCodeTask, which sends the scanned code with the
 * stored card and order ids.
 */
package com.tmall.mmaster.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.mmaster.R;
import com.tmall.mmaster.adapter.ImgGridViewAdapter;
import com.tmall.mmaster.adapter.StepViewAdapter;
import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.constants.StatusChecker;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.net.dto.MsfUserDTO;
import com.tmall.mmaster.net.dto.ResultSdk;
import com.tmall.mmaster.net.dto.WorkCardDTO;
import com.tmall.mmaster.net.dto.WorkCardOrderItemDTO;
import com.tmall.mmaster.net.dto.WorkCardStepViewItemDTO;
import com.tmall.mmaster.net.model.WorkCardModel;
import com.tmall.mmaster.util.LogUtils;
import com.tmall.mmaster.util.NetUtils;
import com.tmall.mmaster.widget.DialogUtils;
import com.tmall.mmaster.widget.StepViewItemBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 到时间任务详情
 */
public class TaskInTimeDetailActivity extends BaseActivity {
  private static final String TAG = TaskInTimeDetailActivity.class.getSimpleName();
  /**
   * Icon font applied to the back, refresh and arrow views. It must be loaded before initTitleView
   * runs, which is why onCreate sets it first.
   */
  private Typeface typeface;
  /**
   * Logged-in user read from the session; its access token is sent with both background requests.
   */
  private MsfUserDTO mUserDTO;
  /**
   * Stays null until a load succeeds and is only assigned in onWorkCardResult. The copy button and
   * openProgressDetail check it for null before use.
   */
  private WorkCardDTO mWorkCardDTO;
  /**
   * Left null when the intent has no "workCardId" extra, but it is still passed to the query as
   * is.
   */
  private String mWorkCardId;
  private String mBizType;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_task_in_time_detail);
    UTPageName = "TaskInTimeDetailPage";

    typeface = LogUtils.loadIconFont(this);
    mUserDTO = SessionManager2.loadUserData(this);

    Intent intent = getIntent();
    if (intent != null && intent.hasExtra("workCardId")) {
      mWorkCardId = intent.getStringExtra("workCardId");
      // bizType is read only when workCardId is present, so both values come from the same intent.
      mBizType = intent.getStringExtra("bizType");
    }
    initTitleView();
    findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Copies only when a card is loaded and its order id is non-empty; otherwise the click
        // does nothing and shows no toast.
        if (null != mWorkCardDTO && !TextUtils.isEmpty(mWorkCardDTO.getBizOrderId())) {
          ClipData clip = ClipData.newPlainText("", mWorkCardDTO.getBizOrderId());
          ClipboardManager clipboard =
              (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
          clipboard.setPrimaryClip(clip);
          DialogUtils.showToast(TaskInTimeDetailActivity.this, "复制成功");
        }
      }
    });
    init();
  }

  private void init() {
    // The progress bar is hidden in onWorkCardResult whether the load succeeds or fails.
    showProgressBar();
    new LoadWorkCardTask().execute();
  }

  /**
   * Takes a View so it fits an android:onClick handler. Request code 3000 is the value
   * onActivityResult matches, and hasActivity guards the launch.
   */
  public void reScan(View v) {
    Intent intent = new Intent(this, ScanActivity.class);
    if (hasActivity(intent)) {
      startActivityForResult(intent, 3000);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 3000 with RESULT_OK is handled here: the "scanCode" extra becomes params[0] of
    // SubmitScanCodeTask. All other results go to the superclass.
    if (requestCode == 3000 && resultCode == RESULT_OK) {
      new SubmitScanCodeTask().execute(data.getStringExtra("scanCode"));
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void initTitleView() {
    Button leftBackBtn = (Button) this.findViewById(R.id.btn_left);
    leftBackBtn.setTypeface(typeface);
    leftBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        exit();
      }
    });
    leftBackBtn.setVisibility(View.VISIBLE);

    Button rightBtn = (Button) this.findViewById(R.id.btn_right);
    rightBtn.setTypeface(typeface);
    // The refresh label is an icon-font glyph, so it relies on the typeface set just above.
    rightBtn.setText(R.string.icon_refresh);
    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Each tap starts a new load task and shows the progress bar again.
        init();
      }
    });
    rightBtn.setVisibility(View.VISIBLE);

    TextView titleView = (TextView) this.findViewById(R.id.tv_title);
    titleView.setText("服务详情");
  }

  private void exit() {
    this.back();
  }

  private class LoadWorkCardTask extends AsyncTask<Void, Void, ResultSdk<WorkCardDTO>> {

    @Override protected ResultSdk<WorkCardDTO> doInBackground(Void... params) {
      return requestWorkCard(params);
    }

    @Override protected void onPostExecute(ResultSdk<WorkCardDTO> resultSdk) {
      onWorkCardResult(resultSdk);
    }

    protected ResultSdk<WorkCardDTO> requestWorkCard(Void... params) {
      return WorkCardModel.getInstance()
          .queryWorkCard(mUserDTO.getAccessToken(), mWorkCardId, mBizType);
    }

    /**
     * On a successful result with a null object, only the progress bar is hidden and the screen
     * stays as it was. On failure, confirming the dialog finishes the activity.
     */
    protected void onWorkCardResult(ResultSdk<WorkCardDTO> resultSdk) {
      hideProgressBar();
      if (resultSdk.isSuccess()) {
        if (resultSdk.getObject() != null) {
          mWorkCardDTO = resultSdk.getObject();
          updateBodyView();
          String workCardStatus = mWorkCardDTO.getTaskStatus();
          Bundle bundle = new Bundle();
          // A non-error status publishes statusName, workCardStatus and workCardId; otherwise only
          // doneWorkCardId is put in the bundle. Each successful load replaces the application's
          // task bundle.
          if( StatusChecker.isNotErrorCode(workCardStatus) ){
            bundle.putString("statusName",mWorkCardDTO.getStatusDesc());
            bundle.putString("workCardStatus", mWorkCardDTO.getTaskStatus());
            bundle.putString("workCardId",mWorkCardId);
          }else{
            bundle.putString("doneWorkCardId",mWorkCardId);
          }
          MasterApplication.getInstance().setTaskBundle(bundle);
        }
      } else {
        DialogUtils.showAlertDialog(TaskInTimeDetailActivity.this, resultSdk.getErrorMessage(), "确认",
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
              }
            });
      }
    }
  }

  private class SubmitScanCodeTask extends AsyncTask<String, Void, ResultSdk<String>> {

    @Override protected ResultSdk<String> doInBackground(String... params) {
      return submitScanCode(params);
    }

    @Override protected void onPostExecute(ResultSdk<String> stringResultSdk) {
      onScanSubmitted(stringResultSdk);
    }

    /**
     * params[0] is the scanned code. This reads mWorkCardDTO, so it expects a card to have been
     * loaded.
     */
    protected ResultSdk<String> submitScanCode(String... params) {
      return WorkCardModel.getInstance()
          .repeatFinalPay(mUserDTO.getAccessToken(), params[0], mWorkCardId,
              mWorkCardDTO.getBizOrderId());
    }

    /**
     * Success only shows a confirmation that closes on OK; the card is not reloaded, so the
     * refresh button is needed to see any new status.
     */
    protected void onScanSubmitted(ResultSdk<String> resultSdk) {
      if (resultSdk.isSuccess()) {
        DialogUtils.showAlertDialog(TaskInTimeDetailActivity.this, R.string.scan_order_complete,
            R.string.dialog_button_OK, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            });
      } else {
        DialogUtils.showAlertDialog(TaskInTimeDetailActivity.this, resultSdk.getErrorMessage());
      }
    }
  }

  /**
   * Expects mWorkCardDTO to be set; it is called only from onWorkCardResult after a non-null card
   * arrives.
   */
  private void updateBodyView() {
    setTextView(R.id.status_desc, mWorkCardDTO.getStatusDesc());
    setTextView(R.id.task_id, mWorkCardDTO.getBizOrderId());
    setTextView(R.id.service_time, mWorkCardDTO.getServiceDate());
    setTextView(R.id.service_type, mWorkCardDTO.getServiceType());
    setTextView(R.id.additional_fee, mWorkCardDTO.getExtraFee());
    setTextView(R.id.additional_memo, mWorkCardDTO.getAdditionalDesc());
    // The remark title and additional part are always hidden on this screen.
    findViewById(R.id.rem_note_title).setVisibility(View.GONE);
    findViewById(R.id.additional_part).setVisibility(View.GONE);
    GridView additionalImgsView = (GridView) findViewById(R.id.additional_imgs);
    // With at least one image, the grid gets a fresh adapter; with a null or empty list, the grid
    // is hidden and a "-" placeholder is shown instead.
    if(mWorkCardDTO.getImages() != null && mWorkCardDTO.getImages().size() > 0) {
      ImgGridViewAdapter adapter = new ImgGridViewAdapter(this);
      additionalImgsView.setAdapter(adapter);
      additionalImgsView.setFocusable(false);
      adapter.setList(mWorkCardDTO.getImages());
      adapter.notifyDataSetChanged();
    }
    else {
      additionalImgsView.setVisibility(View.GONE);
      TextView noImgView = (TextView) findViewById(R.id.no_additional_imgs);
      noImgView.setText("-");
      noImgView.setVisibility(View.VISIBLE);
    }

    // The QR section appears only when its image URL is non-empty, and its title is optional. This
    // method only ever sets the section to visible, never back to gone.
    if (mWorkCardDTO.getqRcode() != null && !TextUtils.isEmpty(
        mWorkCardDTO.getqRcode().getQrcodeImg())) {
      SimpleDraweeView avatarView = (SimpleDraweeView) findViewById(R.id.qrcode_img);
      avatarView.setImageURI(NetUtils.getImageUri(mWorkCardDTO.getqRcode().getQrcodeImg(), 200));
      if (!TextUtils.isEmpty(mWorkCardDTO.getqRcode().getTitle())) {
        setTextView(R.id.qrcode_title, mWorkCardDTO.getqRcode().getTitle());
      }
      findViewById(R.id.qrcode_part).setVisibility(View.VISIBLE);
    }

    List<WorkCardStepViewItemDTO> list = mWorkCardDTO.getProgressList();
    if (list != null && list.size() > 0) {
      StepViewAdapter adapter = new StepViewAdapter(this);
      ListView stepView = (ListView) findViewById(R.id.progress_list);
      stepView.setAdapter(adapter);
      stepView.setVerticalScrollBarEnabled(false);
      stepView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Any row opens the full step list, not just the tapped step.
          openProgressDetail(view);
        }
      });

      // only the first two steps are shown here
      if (list.size() > 1) {
        // For example, a 5-step list shows steps 0 and 1, while a 1-step list is shown whole.
        // subList is a view backed by the card's list.
        List<WorkCardStepViewItemDTO> firstTwo = list.subList(0, 2);
        adapter.setList(firstTwo);
      } else {
        adapter.setList(list);
      }
      adapter.notifyDataSetChanged();
      // Runs after the adapter is set and filled, so the step view is set up with the chosen rows.
      StepViewItemBuilder.setupStepView(stepView);

      TextView arraw = (TextView) findViewById(R.id.arrow_view);
      arraw.setTypeface(typeface);
      findViewById(R.id.progress_part).setVisibility(View.VISIBLE);
    }
    // 订单信息
    if (mWorkCardDTO.getOrderItem() != null) {
      WorkCardOrderItemDTO item = mWorkCardDTO.getOrderItem();
      // Each order field is set only when non-empty; an empty field keeps whatever text or image
      // the view already had.
      if (!TextUtils.isEmpty(item.getImgUrl())) {
        SimpleDraweeView imgview = (SimpleDraweeView) findViewById(R.id.item_img);
        imgview.setImageURI(NetUtils.getImageUri(item.getImgUrl(), 100));
      }
      if (!TextUtils.isEmpty(item.getTitle())) {
        TextView titleView = (TextView) findViewById(R.id.item_title);
        titleView.setText(item.getTitle());
      }
      if (!TextUtils.isEmpty(item.getSkuDesc())) {
        TextView skuDescView = (TextView) findViewById(R.id.item_sku_desc);
        skuDescView.setText(item.getSkuDesc());
      }
      if (!TextUtils.isEmpty(item.getPrice())) {
        TextView priceView = (TextView) findViewById(R.id.item_price);
        priceView.setText(item.getPrice());
      }
      findViewById(R.id.order_info_part).setVisibility(View.VISIBLE);
    }
    // the scan entry is shown only when task status and order type are both "2"
    View scanSubOrder = findViewById(R.id.part_scan_suborder);
    // The comparison is by string value. The else branch hides the entry again, so a refresh after
    // a status change updates it.
    if (mWorkCardDTO.getTaskStatus().equals("2") && mWorkCardDTO.getBizOrderType().equals(
        "2")){
      scanSubOrder.setVisibility(View.VISIBLE);
    }
    else
      scanSubOrder.setVisibility(View.GONE);
  }

  public void openProgressDetail(View view) {
    if (mWorkCardDTO != null && mWorkCardDTO.getProgressList() != null) {
      Intent intent = new Intent(this, StepViewActivity.class);
      // Passes the full progress list, not the two shown rows. It is wrapped in an ArrayList so
      // the extra goes through the Serializable overload of putExtra.
      intent.putExtra("list", new ArrayList<>(mWorkCardDTO.getProgressList()));
      if (hasActivity(intent)) {
        startActivity(intent);
      }
    }
  }
}
