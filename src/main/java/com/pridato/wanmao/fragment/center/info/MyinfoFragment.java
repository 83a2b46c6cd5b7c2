/*
 * Shows the signed-in member's profile as rows built from a server list, and lets the user edit
 * fields, replace the avatar or log out. requestDatas fetches the list and paddingData rebuilds
 * info_layout from it. Tapping a row opens an input dialog, a select dialog or an upload dialog,
 * and each edit goes through postDatas, which calls requestDatas again after a 200 reply so the
 * rows are redrawn. A picked picture arrives in doAfterGetBitPath, which swaps the list for a crop
 * frame; on submit it writes the cropped image to the path field, which postDatas reads to attach
 * a file.
 */
package com.pridato.wanmao.fragment.center.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridato.wanmao.Activity.BaseActivity;
import com.pridato.wanmao.R;
import com.pridato.wanmao.global.MyGlobal;
import com.pridato.wanmao.weight.InputDialog;
import com.pridato.wanmao.weight.SelectDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.obsalor.library_main.widget.RoundImageView;
import org.obsalor.library_main.widget.camera.DragImageView;
import org.obsalor.library_main.widget.camera.PictureBox;
import org.obsalor.library_main.widget.dialog.UploadDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.elnetra.utils.common.CompressIamge;
import org.elnetra.utils.common.DensityUtil;
import org.elnetra.utils.common.SessionUtils;
import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;
import org.elnetra.utils.imageloader.ImageLoader;
import org.elnetra.utils.imageloader.utils.CommonUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.task.NetPostTask;
import org.elnetra.utils.task.SimpleTask;
import org.elnetra.utils.task.UploadPostTask;

public class MyinfoFragment extends UpLoadingBitmapFragment {

    public MyinfoFragment() {
        super(false);
    }

    /**
     * Inflated in onLoadingCreateView, and every findViewById in this class goes through it, so it
     * must be set before any response or picture callback runs.
     */
    View root;

    /**
     * Posts act and op member_information on top of the base params from
     * RequestObject.getParamsMap. On ret 200 the rows are rebuilt only when loadingContent()
     * returns true; on any other ret the server error is toasted. Runs when the view is created
     * and after every successful postDatas.
     */
    public void requestDatas() {

        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_information");
        params.put("op", "member_information");
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);

        task.doTask(
                object,
                new JsonBaseBean(),
                "",
                new SimpleTask.GetTaskCallBack() {
                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            if (loadingContent()) {
                                paddingData(baseBean);
                            }
                        } else {


                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }

                }
        );

    }

    /**
     * Clears info_layout and adds one row per entry of the datas array, with a divider after every
     * entry whatever its type. An entry whose type is not unclick, onclick or controView gets a
     * divider but no row. The quit button listener is set again on each refresh.
     */
    private void paddingData(JsonBaseBean baseBean) {
        Button quit = (Button) root.findViewById(R.id.quit);

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        // Each entry is read for type, text and value; onclick entries also carry key and button.
        JSONArray array = baseBean.getJsonData().optJSONArray("datas");

        main_layout = (LinearLayout) root.findViewById(R.id.info_layout);

        // Removing the old rows first keeps a refresh after an edit from doubling the list.
        main_layout.removeAllViews();

        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);

            String type = object.optString("type");
            // unclick rows show text and value read-only, with the row image hidden.
            if ("unclick".equals(type)) {
                RelativeLayout item_layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.info_item1, null);
                TextView key = (TextView) item_layout.findViewById(R.id.info_item1_key);
                key.setText(object.optString("text"));
                TextView value = (TextView) item_layout.findViewById(R.id.info_item1_value);
                value.setText(object.optString("value"));
                ImageView imageView = (ImageView) item_layout.findViewById(R.id.info_item1_image);
                imageView.setVisibility(View.GONE);
                main_layout.addView(item_layout);
            } else if ("onclick".equals(type)) {
                RelativeLayout item_layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.info_item1, null);
                TextView key = (TextView) item_layout.findViewById(R.id.info_item1_key);
                key.setText(object.optString("text"));
                String valueStr = object.optString("value");
                TextView value = (TextView) item_layout.findViewById(R.id.info_item1_value);
                // Codes 1, 2 and 3 are shown as fixed labels; any other value is shown as sent.
                if ("1".equals(valueStr)) {
                    value.setText("男");
                } else if ("2".equals(valueStr)) {
                    value.setText("女");
                } else if ("3".equals(valueStr)) {
                    value.setText("保密");
                } else {
                    value.setText(valueStr);
                }
                // key is the form field name postDatas sends the new value under. button picks the
                // editor, and any value other than input or select makes a tap do nothing.
                final String keyStr = object.optString("key");
                final String btn_type = object.optString("button");
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ("input".equals(btn_type)) {
                            // The dialog starts from the raw value, so a coded field shows its
                            // code, not its label.
                            InputDialog dialog = new InputDialog((BaseActivity) (getActivity()), "请输入", valueStr);
                            dialog.setSelectListener(new InputDialog.SelectListener() {
                                @Override
                                public void onSelect(String info) {
                                    postDatas("member_information_edit", keyStr, info);
                                }
                            });
                            dialog.show();

                        } else if ("select".equals(btn_type)) {
                            SelectDialog dialog = new SelectDialog((BaseActivity) getActivity());
                            dialog.setSelectListener(new SelectDialog.SelectListener() {
                                @Override
                                public void onSelect(int select) {
                                    // The chosen index is sent as a decimal string, for example
                                    // select 2 posts keyStr with the value "2".
                                    postDatas("member_information_edit", keyStr, "" + select);
                                }
                            });
                            dialog.show();
                        }

                    }
                });
                main_layout.addView(item_layout);
            } else if ("controView".equals(type)) {
                RelativeLayout item_layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.info_item2, null);
                TextView key = (TextView) item_layout.findViewById(R.id.info_item2_key);
                key.setText(object.optString("text"));
                RoundImageView icon = (RoundImageView) item_layout.findViewById(R.id.info_item2_myicon);
                // For this row, value is the avatar image URL, not display text.
                String url = object.optString("value");
                // Drop the cached avatar so the current one is loaded again
                ImageLoader.createImageLoader(getActivity()).getFileForUrl(url).delete();
                ImageLoader.createImageLoader(getActivity()).removeFromMemory(url);
                // The listener puts the loaded bitmap on the view itself and returns true.
                ImageLoader.createImageLoader(getActivity()).displayImage(url, icon, R.mipmap.logo, new ImageLoader.onloadListener() {
                    @Override
                    public boolean onloaded(ImageView imageView, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        return true;
                    }

                });
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kept in the dialog field so doAfterGetBitPath can close it once a
                        // picture path comes back.
                        dialog = new UploadDialog((BaseActivity) getActivity(), MyinfoFragment.this);
                        dialog.show();
                    }
                });
                main_layout.addView(item_layout);
            }
            // Added after every entry, including entries whose type matched no branch.
            View lineview = new View(getActivity());
            lineview.setBackgroundColor(getActivity().getResources().getColor(R.color.line_bg));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.px2dip(getActivity(), 1f));
            lineview.setLayoutParams(params);
            main_layout.addView(lineview);
        }

    }

    /**
     * Posts act logout with the username stored in the session. On 200 it marks the host activity
     * RESULT_OK, toasts datas.pass, clears the session and finishes the activity; on any other ret
     * only the error is toasted and the session is kept.
     */
    private void quit() {


        NetPostTask task = new NetPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "logout");
        params.put("username", SessionUtils.extractData(getActivity(), "userName"));
        RequestObject object = new RequestObject(getActivity(), "https://mobile.shop.example/index.php", params);
        task.doTask(
                object,
                new JsonBaseBean(),
                "",
                new SimpleTask.GetTaskCallBack() {


                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            // setResult has to come before finish() for the caller to receive
                            // RESULT_OK.
                            getActivity().setResult(Activity.RESULT_OK);
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                            SessionUtils.clearSession(getActivity());
                            getActivity().finish();
                        } else {


                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }

                }
        );
    }

    @Override
    protected void onCreateViewRequestData() {
        // The base step runs first, then the first profile fetch.
        super.onCreateViewRequestData();
        requestDatas();
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_myinfo, container, false);

        return root;
    }

    /**
     * This field, box and dragImageView are looked up only in doAfterGetBitPath.
     */
    View photoprocessFrame;
    PictureBox box;
    DragImageView dragImageView;
    /**
     * Set by paddingData, so it stays null until the first successful response; doAfterGetBitPath
     * checks it for that reason.
     */
    LinearLayout main_layout;

    /**
     * Set when the avatar row is tapped and null before that.
     */
    UploadDialog dialog;

    /**
     * Receives the picked picture's file path. It closes the upload dialog, hides the top bar and
     * the info list, and shows the crop frame with the compressed image. Cancel brings the list
     * and top bar back. Submit crops through box, writes a JPEG and uploads it.
     */
    @Override
    public void doAfterGetBitPath(String pathstr) {

        ((BaseActivity) getActivity()).hideTopBar();
        if (dialog != null) {
            dialog.close();
        }

        if (main_layout != null) {
            main_layout.setVisibility(View.GONE);
        }

        Bitmap bitmap = CompressIamge.compressImageFromFile(pathstr);
        photoprocessFrame = root.findViewById(R.id.photoprocess);
        photoprocessFrame.setVisibility(View.VISIBLE);
        box = (PictureBox) root.findViewById(R.id.widget_photo_process_pictureBox);
        dragImageView = (DragImageView) root.findViewById(R.id.widget_photo_process_dragImageView);
        dragImageView.setImageBitmap(bitmap);

        Button button_no = (Button) root.findViewById(R.id.widget_photo_process_cancel);
        button_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTopBar();
                photoprocessFrame.setVisibility(View.GONE);
                main_layout.setVisibility(View.VISIBLE);
            }
        });

        Button button_ok = (Button) root.findViewById(R.id.widget_photo_process_submit);
        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showTopBar();
                Bitmap bitmap = box.cutPicture();

                // A new file name is built for each crop from the current time. Setting path here
                // is what makes postDatas attach the file.
                path = CommonUtil.getRootFilePath() + MyGlobal.APP_IMAGE_FLODER + System.currentTimeMillis() + ".jpg";

                // The crop is scaled to 120 by 120 before it is written, so the uploaded size does
                // not follow the source picture.
                bitmap = CompressIamge.zoomImage(bitmap, 120d, 120d);

                box.writeCutPicture(new File(path), bitmap);
                photoprocessFrame.setVisibility(View.GONE);
                main_layout.setVisibility(View.VISIBLE);
                // An empty key adds no form field, so the file at path is the only payload of this
                // call.
                postDatas("uploa_avatar", "", "");
            }
        });
    }

    /**
     * File waiting to be uploaded. postDatas attaches it whenever it is non-empty and resets it to
     * "" only after a 200 reply, so after any other reply it is attached to the next postDatas
     * call as well.
     */
    String path;

    /**
     * Multipart post of act member_information with the given op. key and values are added only
     * when key is non-empty, and userfile only when path is set. On 200 it sets RESULT_OK, fetches
     * the profile again, clears path and toasts datas.pass; otherwise it toasts the error.
     */
    public void postDatas(String op, String key, String values) {

        UploadPostTask task = new UploadPostTask(getActivity());
        Map<String, String> params = RequestObject.getParamsMap(getActivity());
        params.put("act", "member_information");
        params.put("op", op);

        if (!"".equals(key)) {
            params.put(key, values);
        }
        Map<String, File> files = new HashMap<String, File>();


        if (!StringUtil.isEmpty(path)) {
            files.put("userfile", new File(path));
        }

        task.doTask(
                "https://mobile.shop.example/index.php",
                params,
                files,
                new JsonBaseBean(),
                "",
                new SimpleTask.GetTaskCallBack() {


                    @Override
                    public void onTaskPostExecute(SimpleTask.TransmitData transmitData, SimpleTask.ReadDataType type) {
                        JsonBaseBean baseBean = (JsonBaseBean) transmitData.datas;
                        if (baseBean.getRet() == 200) {
                            getActivity().setResult(Activity.RESULT_OK);
                            // Fetching again rebuilds the rows, so the edited value or the new
                            // avatar appears.
                            requestDatas();
                            path = "";
                            ToastUtil.toast2_bottom(getActivity(), baseBean.getJsonData().optJSONObject("datas").optString("pass"));
                        } else {


                            ToastUtil.toast2_bottom(getActivity(), baseBean.getError());
                        }
                    }

                }
        );
    }

}
