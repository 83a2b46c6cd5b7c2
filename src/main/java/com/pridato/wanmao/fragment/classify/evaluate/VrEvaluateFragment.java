/*
 * Lets the user rate and review each goods item of one order. onCreateViewRequestData reads
 * order_id and type from the activity's intent, maps type "0" or "1" to a pair of op names, and
 * requests the form. paddingDatas adds one row per goods_list entry and records that row's image
 * strip, comment box, rating bar and goods_id in four maps, all keyed by the row index as a
 * string. Picking an image records the row in pos; doAfterGetBitPath then uploads the file and
 * attaches the returned URL to that row. Submitting posts every row's score, comment and image
 * URLs together with the anonymity flag.
 */
package com.pridato.wanmao.fragment.classify.evaluate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridato.layout.LoadBitmapLayout;
import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class VrEvaluateFragment extends UpLoadingBitmapFragment {

    /**
     * Image-source dialog opened from a row's add button; doAfterGetBitPath closes it once a path
     * comes back.
     */
    UploadDialog dialog;

    public VrEvaluateFragment() {
        super(false);
    }

    public static final String Type = "type";

    LinearLayout layout_main;

    /**
     * Form response. paddingDatas builds rows from its goods_list and postData walks the same
     * array, so row indexes match goods_list positions.
     */
    JsonBaseBean mDatas;

    View main_root;

    @Override
    public
    View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_root = inflater.inflate(R.layout.fragment_vr_evaluate, container, false);
        layout_main = (LinearLayout) main_root.findViewById(R.id.vr_eve_layout);
        return main_root;
    }

    /**
     * If type is neither "0" nor "1", op_view and op_evaluate are left null when the request is
     * built.
     */
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        order_id = getActivity().getIntent().getStringExtra("order_id");
        type = getActivity().getIntent().getStringExtra("type");
        if ("0".equals(type)) {
            op_view = "en_evaluate_view";
            op_evaluate = "add_evaluate";
        } else if ("1".equals(type)) {
            op_view = "vr_evaluate_view";
            op_evaluate = "add_vr_evaluate";
        }
        requestDatas();
    }

    String order_id;
    String type;
    /**
     * Server op names chosen from type: op_view loads the form and op_evaluate submits it.
     */
    String op_view;
    String op_evaluate;

    /**
     * On ret 200 it stores mDatas and fills the view when loadingContent() is true. Any other ret
     * closes the activity and shows the server's error.
     */
    private void requestDatas() {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_evaluate");
        params.put("op", op_view);
        params.put("order_id", order_id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        if (bean.getRet() == 200) {
                            mDatas = bean;
                            if (loadingContent()) {
                                paddingDatas();
                            }
                        } else {
                            // finish() only schedules the close, so getActivity() can still be
                            // used for the toast on the next line.
                            getActivity().finish();
                            ToastUtil.toast2_bottom(getActivity(), bean.getError());
                        }
                    }
                }
                , SimpleTask.CacheMode.ONLY_NETWORK);
    }

    /**
     * Anonymity checkbox; postData sends anony "1" when it is checked and "0" otherwise.
     */
    CheckBox box;


    /**
     * Label texts come from evaluate_text. score_text is reused as the rating label on every row,
     * and a missing goods_list would stop the loop at length().
     */
    private void paddingDatas() {
        JSONObject datas = mDatas.getJsonData().optJSONObject("datas");
        JSONObject text = datas.optJSONObject("evaluate_text");
        box = (CheckBox) main_root.findViewById(R.id.vr_eve_check);
        box.setText(text.optString("anony_text"));

        Button btn = (Button) main_root.findViewById(R.id.vr_eve_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postData();
            }
        });

        JSONArray array = datas.optJSONArray("goods_list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject data = array.optJSONObject(i);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vr_eve, null);
            ImageView img = (ImageView) layout.findViewById(R.id.iamge);
            TextView title = (TextView) layout.findViewById(R.id.name);
            TextView price = (TextView) layout.findViewById(R.id.num);
            TextView score = (TextView) layout.findViewById(R.id.vr_eve_score);

            ImageLoader.createImageLoader(getActivity()).displayImage(data.optString("goods_image"), img, R.mipmap.logo);

            title.setText(data.optString("goods_name"));
            price.setText(data.optString("goods_price_text"));
            score.setText(text.optString("score_text"));

            EditText editText = (EditText) layout.findViewById(R.id.vr_eve_edit);
            RatingBar bar = (RatingBar) layout.findViewById(R.id.vr_eve_rat);

            LinearLayout add_layout = (LinearLayout) layout.findViewById(R.id.linearlayout_add_bitmap);
            ImageView add_img = (ImageView) layout.findViewById(R.id.imageView_add_bitmap);
            LoadBitmapLayout bitmapLayout = new LoadBitmapLayout(getActivity(), add_layout, add_img);

            // Copied into a final local so each row's listener keeps its own index.
            final int position = i;
            bitmapLayout.setAddBitmapOnClickListener(new LoadBitmapLayout.AddBitmapOnClickListener() {
                @Override
                public void add(Context context) {
                    // Remember which goods item the picked image belongs to
                    pos = position;
                    dialog = new UploadDialog((BaseActivity) getActivity(), VrEvaluateFragment.this);
                    dialog.show();
                }
            });
            layout_main.addView(layout);
            // All four maps share one key per row, for example "2" for the third goods item;
            // postData builds the same key as "" + i + "".
            views.put("" + position, bitmapLayout);
            editViews.put("" + position, editText);
            scoreViews.put("" + position, bar);
            idMap.put("" + position, data.optString("goods_id"));
        }

    }

    /**
     * Index of the row whose add button was tapped last; the upload callback reads it to find the
     * image strip.
     */
    int pos;
    Map<String, LoadBitmapLayout> views = new HashMap<>();
    Map<String, EditText> editViews = new HashMap<>();
    Map<String, RatingBar> scoreViews = new HashMap<>();
    Map<String, String> idMap = new HashMap<>();
    /**
     * Built once and reused for every upload; it is not cancelable, so it stays up until the
     * upload callback dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Sends the picked file at path as the part named "file" to sns_album/swfupload, with order_id
     * as category_id; an empty path adds no file part. On ret 200 the returned file_url and
     * file_id go onto row pos's strip with a delete callback, and path is cleared. Otherwise the
     * dialog closes and the error is shown.
     */
    private void uploadImage() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在努力上传图片...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        UploadPostTask uploadPostTask = new UploadPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "sns_album");
        params.put("op", "swfupload");
        params.put("category_id", order_id);
        Map<String, File> files = new HashMap<>();
        if (!StringUtil.isEmpty(path)) {
            files.put("file", new File(path));
        }

        uploadPostTask.doTask("https://mobile.mall.example/index.php", params, files,
                new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                        if (bean.getRet() == 200) {
                            progressDialog.dismiss();
                            LoadBitmapLayout layout1 = views.get("" + pos);
                            layout1.addImageView1(path,
                                    bean.getJsonData().optJSONObject("datas").optString("file_url"),
                                    bean.getJsonData().optJSONObject("datas").optString("file_id"), new LoadBitmapLayout.DelImageUrlListener() {
                                        @Override
                                        public void delImageUrl(String id) {
                                            delImage(id);
                                        }
                                    });
                            // Reset, so that path holds a value only between a pick and its upload
                            // result.
                            path = "";
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.toast2_bottom(getActivity(), bean.getError());
                        }
                    }
                });
    }


    /**
     * Asks the server to delete an uploaded picture by its file_id; the response is not used.
     */
    private void delImage(String id) {
        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "sns_album");
        params.put("op", "album_pic_del");
        params.put("file_id", id);
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {

            }
        }, SimpleTask.CacheMode.ONLY_NETWORK);
    }


    /**
     * Builds one entry per goods_list row from that row's rating bar, comment box and image strip,
     * then submits them all in a single request. For example, two rows rated 4.5 and 3 with image
     * lists [a, b] and [] give
     * [{idA:{"score":"4","comment":…,"geval_image":"a,b"}},{idB:{"score":"3",…,"geval_image":""}}].
     */
    private void postData() {
        JSONArray array = mDatas.getJsonData().optJSONObject("datas").optJSONArray("goods_list");
        JSONArray post_array = new JSONArray();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = new JSONObject();

            RatingBar bar = scoreViews.get("" + i + "");
            EditText editText = editViews.get("" + i + "");
            LoadBitmapLayout bitmapLayout = views.get("" + i + "");
            List<String> list = bitmapLayout.getBitpath();
            // Join uploaded image urls with commas
            String urls = "";
            // j == 0 starts the string without a separator: ["a","b","c"] gives "a,b,c", and an
            // empty list leaves "".
            for (int j = 0; j < list.size(); j++) {
                if (j == 0) {
                    urls = list.get(j);
                } else {
                    urls += "," + list.get(j);
                }
            }

            String id = idMap.get("" + i + "");
            JSONObject object1 = new JSONObject();

            try {
                // The int cast truncates the rating, so 4.5 stars is sent as "4".
                object.put("score", (int) bar.getRating() + "");
                object.put("comment", editText.getText().toString());
                object.put("geval_image", urls);
                // Each row's fields are wrapped in their own object keyed by goods_id, and that
                // object is appended to post_array.
                object1.put(id, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            post_array.put(object1);
        }

        String annoy;
        if (box.isChecked()) {
            annoy = "1";
        } else {
            annoy = "0";
        }


        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_evaluate");
        params.put("op", op_evaluate);
        params.put("anony", annoy);
        params.put("order_id", order_id);
        // The whole array travels as one JSON string in the goods form field.
        params.put("goods", post_array.toString());
        RequestObject object = new RequestObject(getActivity(), "https://mobile.mall.example/index.php", params);
        task.doTask(object, new JsonBaseBean(), "", new SimpleTask.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                JsonBaseBean bean = (JsonBaseBean) transmitData.datas;
                if (bean.getRet() == 200) {
                    // RESULT_OK tells the calling activity that the evaluation was accepted; the
                    // toast shows datas.pass from the response before the screen closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    ToastUtil.toast2_bottom(getActivity(),bean.getJsonData().optJSONObject("datas").optString("pass"));
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), bean.getError());
                }
            }
        });


    }

    /**
     * Overridden callback that receives the chosen image's path. It closes the picker dialog if
     * one was opened, stores the path, and starts the upload right away for row pos.
     */
    @Override
    public
    void doAfterGetBitPath(String path) {
        if (dialog != null)
            dialog.close();
        this.path = path;
        uploadImage();
    }

    /**
     * Local file of the image waiting to be uploaded: set by doAfterGetBitPath, read by
     * uploadImage, and cleared after a successful upload.
     */
    String path;
}
