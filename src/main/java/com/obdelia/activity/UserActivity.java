/*
 * Shows the signed-in user's profile and lets them edit it, then sends the edits to the server.
 * onCreate wires every row to a dialog or picker that only changes the on-screen text. The save
 * button later reads those texts back into an SdkTypes.UserInfo request. The area and job pickers
 * load their option lists on a worker thread and are shown through the handler on the main thread.
 * A new head image is taken with the camera or picked from the gallery, cropped through
 * onActivityResult, and uploaded by path on save.
 */
package com.obdelia.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.utils.PickUtil;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.UserDataParser;
import com.obdelia.parser.UserProfileUpdateParser;
import com.obdelia.store.CommonUtils;
import com.obdelia.widget.dialog.InputDialogHelper;
import com.obdelia.widget.dialog.ListDialog;
import com.lib.model.PickerItem;
import com.lib.photo.PhotoPicker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserActivity extends BaseActivity {
    TextView sexText;
    TextView birthText;
    TextView areaText;
    TextView workText;
    TextView nameText;
    TextView descText;
    TextView headImgToText;
    TextView headNameToText;
    ImageView headImg;
    TimePickerView birthPicker;
    OptionsPickerView areaPicker;
    OptionsPickerView jobPicker;
    /**
     * Parallel lists for the three-level area picker. Index i of cityNames and districtNames
     * belongs to provinces.get(i), and index j inside them belongs to that province's j-th city.
     */
    private List<PickerItem> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();
    /**
     * Two-level job options: vocationNames.get(i) holds the sub-industry names of
     * vocations.get(i).
     */
    private List<PickerItem> vocations = new ArrayList<>();
    private ArrayList<ArrayList<String>> vocationNames = new ArrayList<>();
    /**
     * Created while the activity is being built on the main thread, so messages sent from the
     * loader threads are handled on the main thread, where the pickers may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // what == 0 comes from loadAreaData once the area lists are filled.
                    areaPicker.setPicker(provinces, cityNames, districtNames);
                    areaPicker.show();
                    break;
                case 1:
                    // what == 1 comes from loadJobData once the job lists are filled.
                    jobPicker.setPicker(vocations, vocationNames);
                    jobPicker.show();
                    break;
            }
        }
    };
    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     */
    private static final int REQUEST_GALLERY = 160;
    private static final int REQUEST_CAMERA = 161;
    private static final int REQUEST_CROP = 162;
    /**
     * Fixed file in the external storage root that the camera writes the full photo into.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    /**
     * Fixed destination of the cropped 480x480 head image. cropUri points here and is read both
     * for the preview and for the upload path.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * The camera and gallery flows check this first, because both photo files live on external
     * storage.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        headImg = (ImageView)findViewById(R.id.user_head_img);
        nameText = (TextView)findViewById(R.id.user_head_name);
        descText = (TextView)findViewById(R.id.user_head_des);
        sexText = (TextView)findViewById(R.id.user_body_sex);
        birthText = (TextView)findViewById(R.id.user_body_birth);
        areaText = (TextView)findViewById(R.id.user_body_area);
        workText = (TextView)findViewById(R.id.user_body_work);
        // Read once and captured by the click handlers below. Only PLATFORM_PHONE accounts may
        // change head image and nickname.
        final SdkTypes.Platform platform = ThirdPartyHelper.getInstance().getPlatform();
        headImgToText = (TextView)findViewById(R.id.user_head_img_to);

        headNameToText = (TextView)findViewById(R.id.user_head_name_to);
        // The "_to" hints beside head image and name are shown only where those rows are editable.
        // INVISIBLE keeps their layout space.
        if (platform == SdkTypes.Platform.PLATFORM_PHONE) {
            headImgToText.setVisibility(View.VISIBLE);
            headNameToText.setVisibility(View.VISIBLE);
        } else {
            headImgToText.setVisibility(View.INVISIBLE);
            headNameToText.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.user_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.user_info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the update request from what the rows currently display, not from the
                // profile loaded at start.
                SdkTypes.UserInfo userInfo = new SdkTypes.UserInfo();
                String sex = sexText.getText().toString();
                // Maps the sex label back to its code, the reverse of showUserInfo. For example
                // "女" becomes 2, and an unset label such as the initial text becomes 0.
                if (sex.equals("男")) {
                    userInfo.sex = 1;
                } else if (sex.equals("女")) {
                    userInfo.sex = 2;
                } else {
                    userInfo.sex = 0;
                }
                userInfo.openId = ThirdPartyHelper.getInstance().getOpenId();
                userInfo.birthday = birthText.getText().toString();
                userInfo.platform = ThirdPartyHelper.getInstance().getPlatformCode();
                // Industry names are URL-encoded as UTF-8. They come from the job picker or, if it
                // was never used, from the loaded profile in showUserInfo.
                try {
                    userInfo.professionFirst = URLEncoder.encode(industry, "UTF-8");
                    userInfo.professionSecond = URLEncoder.encode(subIndustry, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Nickname and head image go into the request only for phone accounts. headerImage
                // is set only after a crop has produced cropUri in this session.
                if (platform == SdkTypes.Platform.PLATFORM_PHONE) {
                    String nickName = nameText.getText().toString();
                    try {
                        nickName = URLEncoder.encode(nickName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    userInfo.nickName = nickName;
                    if (cropUri != null) {
                        userInfo.headerImage = CommonUtils.getRealPathFromUri(UserActivity.this, cropUri);
                    }
                }
                // On success the shown head image is reloaded from the profile cached under
                // KEY_USERDATA. The nickname and image are copied into the stored play item so
                // other screens see them.
                ObdeliaSdk.getInstance().updateUserInfo(userInfo, new UserProfileUpdateParser(), new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState resultState, int error) {
                        if (resultState == SdkTypes.ResultState.STATE_SUCCESS) {
                            SdkTypes.UserInfo userInfo1 = (SdkTypes.UserInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
                            Glide.with(UserActivity.this).load(userInfo1.headerImage)
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headImg);
                            HelperConstants.PlayItem playItem = ThirdPartyHelper.getInstance().getUserInfo();
                            playItem.artist = userInfo1.nickName;
                            playItem.album = userInfo1.headerImage;

                            // Saves the play item whose artist and album now hold the new nickname
                            // and head image.
                            ThirdPartyHelper.getInstance().saveUserInfo(playItem, true);
                            Toast.makeText(UserActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(UserActivity.this, "请稍后在试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        findViewById(R.id.user_head_img_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other platforms cannot change the head image, so the click does nothing.
                if (platform != SdkTypes.Platform.PLATFORM_PHONE) return;
                int width = getResources().getDimensionPixelSize(R.dimen.dp153);
                List<String> items = new ArrayList<>();
                items.add("拍照");
                items.add("相册");
                ListDialog.show(UserActivity.this, width, "关闭", items, new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // Position 1 starts the camera and position 2 the gallery. Any other
                        // position does nothing.
                        switch (position) {
                            case 1:
                                takePhoto();
                                break;
                            case 2:
                                pickFromGallery();
                                break;
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        });
        findViewById(R.id.user_head_name_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname edits only on phone accounts. The confirmed text is sent on save.
                if (platform != SdkTypes.Platform.PLATFORM_PHONE) return;
                InputDialogHelper.show(v.getContext(), "昵称", new InputDialogHelper.InputListener() {
                    @Override
                    public void onConfirm(String text) {
                        nameText.setText(text);
                    }
                });
            }
        });
        findViewById(R.id.user_head_des_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmed text is only written into descText.
                InputDialogHelper.show(v.getContext(), "简介", new InputDialogHelper.InputListener() {
                    @Override
                    public void onConfirm(String text) {
                        descText.setText(text);
                    }
                });
            }
        });
        findViewById(R.id.user_body_sex_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp153);
                List<String> items = new ArrayList<>();
                items.add("男");
                items.add("女");
                ListDialog.show(UserActivity.this, width, "关闭", items, new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // Shows the chosen label. The save handler later turns it back into the
                        // numeric sex code.
                        sexText.setText(text);
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        });
        findViewById(R.id.user_body_birth_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthPicker();
            }
        });
        findViewById(R.id.user_body_are_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaPicker();
            }
        });
        findViewById(R.id.user_body_work_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJobPicker();
            }
        });
        // The stored play item's title serves as the user id for the saved region. The area row is
        // filled only if a region was saved before.
        HelperConstants.PlayItem userInfo = ThirdPartyHelper.getInstance().getUserInfo();
        HelperConstants.ChannelInfo channelInfo = ThirdPartyHelper.getInstance().loadRegion(userInfo.title);
        if (channelInfo != null) {
            String areaTxt = channelInfo.province + channelInfo.city + channelInfo.district;
            areaText.setText(areaTxt);
        }
        // If the profile is already in memory it is shown at once. Otherwise it is requested, and
        // userDataListener shows it when the request finishes.
        SdkTypes.UserInfo userData = (SdkTypes.UserInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);

        if (userData == null) {
            ObdeliaSdk.getInstance().requestUserInfo(userInfo.title, new UserDataParser(), userDataListener);
        } else {
            showUserInfo(userData);
        }
    }

    /**
     * On success the profile is read back from the same memory cache that onCreate checks. A
     * failure leaves the rows as they are.
     */
    SdkTypes.OperationListener userDataListener = new SdkTypes.OperationListener() {
        @Override
        public void onResult(SdkTypes.ResultState resultState, int error) {
            if (resultState == SdkTypes.ResultState.STATE_SUCCESS) {
                SdkTypes.UserInfo userInfo = (SdkTypes.UserInfo) MemoryStore.get(HelperConstants.StorageKey.KEY_USERDATA);
                showUserInfo(userInfo);
            }
        }
    };

    /**
     * Fills the rows from a profile and does nothing for null. A sex code other than 1 or 2 leaves
     * the sex text unchanged.
     */
    private void showUserInfo(SdkTypes.UserInfo userInfo) {
        if (userInfo == null) return;
        Glide.with(this).load(userInfo.headerImage)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headImg);
        nameText.setText(userInfo.nickName);
        birthText.setText(userInfo.birthday);
        if (userInfo.sex == 1) {
            sexText.setText("男");
        } else if (userInfo.sex == 2) {
            sexText.setText("女");
        }
        String work;
        // Both profession levels must be non-empty to show "first + second", otherwise a
        // placeholder is shown. Either way, the raw values are kept in industry and subIndustry
        // for the next save.
        if (!TextUtils.isEmpty(userInfo.professionFirst) && !TextUtils.isEmpty(userInfo.professionSecond)) {
            work = userInfo.professionFirst + userInfo.professionSecond;
        } else {
            work = "待完善";
        }
        industry =  userInfo.professionFirst;
        subIndustry = userInfo.professionSecond;
        workText.setText(work);
    }

    /**
     * Builds a fresh picker on each call. setType is called twice, and the last call wins, so only
     * year, month and day are shown. The chosen date is written to birthText as yyyy-MM-dd.
     */
    private void showBirthPicker() {
        //时间选择器
        birthPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String birthday = formatDate(date);
                birthText.setText(birthday);

            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, true, true, true})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .build();

        // Turns the picker dialog into a full-width sheet at the bottom of the screen that slides
        // in and lightly dims the content behind it.
        Dialog dialog = birthPicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            birthPicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }

        birthPicker.show();
    }

    /**
     * A new formatter is made on each call. Month and day are zero-padded, so the third month of a
     * year gives "-03-".
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * Builds the three-level area picker but does not show it. loadAreaData shows it through
     * handler message 0 once the lists are ready.
     */
    private void showAreaPicker() {
        // Starts the worker thread that fills the lists. The message it posts is handled only
        // after this click handler returns, so areaPicker below is already built by then.
        loadAreaData();
        areaPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String province = provinces.size() > 0 ?  provinces.get(options1).getPickerViewText() : "";
                // The three indexes follow the parallel lists: options1 picks a province, options2
                // a city within it, options3 a district within that city.
                String city = cityNames.size() > 0 && cityNames.get(options1).size() > 0 ?
                        cityNames.get(options1).get(options2) : "";
                // Every city has at least one district entry, an empty string when it has none. So
                // a city without districts gives county "" and addr is just province + city.
                String county = cityNames.size() > 0 &&  districtNames.get(options1).size() > 0
                        && districtNames.get(options1).get(options2).size() > 0 ?
                        districtNames.get(options1).get(options2).get(options3) : "";

                String addr = province + city + county;
                areaText.setText(addr);
                // The selection is saved right away under the current user's id, so onCreate can
                // show it next time.
                HelperConstants.ChannelInfo channelInfo = new HelperConstants.ChannelInfo();
                channelInfo.userId = ThirdPartyHelper.getInstance().getUserInfo().title;
                channelInfo.province = province;
                channelInfo.city = city;
                channelInfo.district = county;

                ThirdPartyHelper.getInstance().saveRegion(channelInfo);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
    }

    /**
     * Current first- and second-level industry, set by showUserInfo or the job picker and
     * URL-encoded on save. They start empty.
     */
    String industry = "";
    String subIndustry = "";

    /**
     * Builds the two-level job picker. loadJobData shows it through handler message 1 after
     * filling the lists.
     */
    private void showJobPicker() {
        loadJobData();

        jobPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                industry = vocations.size() > 0 ? vocations.get(options1).getPickerViewText() : "";
                // options2 picks the sub-industry inside the chosen industry. An industry without
                // sub-items yields "".
                subIndustry = vocationNames.size() > 0 && vocationNames.get(options1).size() > 0
                        ? vocationNames.get(options1).get(options2): "";
                String work = industry + subIndustry;
                workText.setText(work);
            }
        })
                .setTitleText("行业选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
    }
    /**
     * Reads the province tree on a worker thread. It flattens it into cityNames and districtNames,
     * one entry per province and city in the same order as provinces, and then posts message 0.
     */
    private void loadAreaData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Assigned before the nested lists are filled. The picker only reads them after
                // message 0.
                List<PickerItem> list = PickUtil.getProvince(UserActivity.this);
                provinces = list;
                for (int i=0;i<list.size();i++) {
                    ArrayList<String> cities = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<String>> districtLists = new ArrayList<>();//该省所有地区列表（第三极）

                    for (int j=0;j<list.get(i).getSubItems().size();j++) {//遍历该省份的所有城市
                        cities.add(list.get(i).getSubItems().get(j).getName());
                        ArrayList<String> areaList = new ArrayList<String>();//该城市的地区列表
                        // A missing or empty district list is replaced by one empty string, so
                        // every third-level list has an item at index 0.
                        if (list.get(i).getSubItems().get(j).getItems() != null
                                && list.get(i).getSubItems().get(j).getItems().size() != 0) {
                            areaList.addAll(list.get(i).getSubItems().get(j).getItems());
                        } else {
                            areaList.add("");
                        }
                        districtLists.add(areaList);//添加该省所有地区数据
                    }
                    cityNames.add(cities);
                    districtNames.add(districtLists);
                }
                // Hands over to the main thread, which gives the filled lists to areaPicker and
                // shows it.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /**
     * Same pattern as loadAreaData but with two levels: each vocation's sub-item names become one
     * entry of vocationNames, then message 1 is posted.
     */
    private void loadJobData() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                List<PickerItem> list = PickUtil.getVocation(UserActivity.this);
                vocations = list;
                for (int i=0;i< list.size();i++) {
                    ArrayList<String> cities = new ArrayList<>();
                    for (int j=0;j< list.get(i).getSubItems().size();j++) {
                        cities.add(list.get(i).getSubItems().get(j).getName());
                    }
                    vocationNames.add(cities);
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Needs camera and storage-read permission. On denial it only shows a toast. The photo is
     * written to photoFile, and cameraUri is kept for the crop step in onActivityResult.
     */
    private void takePhoto() {
        requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (isSdCardMounted()) {
                    cameraUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cameraUri = FileProvider.getUriForFile(UserActivity.this,
                                "com.obdelia.file.provider", photoFile);
                    }
                    PhotoPicker.startCamera(UserActivity.this, cameraUri, REQUEST_CAMERA);
                } else {
                    Toast.makeText(UserActivity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                    Log.e("asd", "设备没有SD卡");
                }
            }

            @Override
            public void onDenied() {
                Toast.makeText(UserActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the gallery after storage-read permission is granted. The picked image arrives in
     * onActivityResult under REQUEST_GALLERY.
     */
    private void pickFromGallery() {
        requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionCallback() {
            @Override
            public void onGranted() {

                PhotoPicker.startGallery(UserActivity.this, REQUEST_GALLERY);
            }

            @Override
            public void onDenied() {
                Toast.makeText(UserActivity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * cameraUri is the camera output set in takePhoto. cropUri is the crop destination, set when a
     * gallery or camera result arrives.
     */
    private Uri cameraUri;
    private Uri cropUri;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous head image and cropUri stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                {
                    // Resolves the picked image to a file path and crops it into cropFile.
                    if (isSdCardMounted()) {
                        cropUri = Uri.fromFile(cropFile);
                        Uri fileUri = data.getData();
                        String temPath = PhotoPicker.getPathFromUri(this, fileUri);
                        Uri tempUri = Uri.parse(temPath);
                        Uri cropResultUri = tempUri;
                        // On N and later the path is re-wrapped through the FileProvider, so the
                        // crop app can read the source file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            temPath = tempUri.getPath();
                            temPath = new File(temPath).getAbsolutePath();
                            cropResultUri = FileProvider.getUriForFile(this,
                                    "com.obdelia.file.provider", new File(temPath));
                        }
                        // Requests a 1:1 crop scaled to 480x480, written to cropUri and reported
                        // back as REQUEST_CROP.
                        PhotoPicker.cropImage(this, cropResultUri, cropUri, 1,1,480, 480, REQUEST_CROP);
                    } else {
                        Toast.makeText(UserActivity.this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case REQUEST_CAMERA:
                {
                    // The camera photo is cropped with the same 1:1, 480x480 settings as a gallery
                    // pick.
                    cropUri = Uri.fromFile(cropFile);
                    PhotoPicker.cropImage(this, cameraUri, cropUri,1, 1, 480, 480, REQUEST_CROP);
                }
                break;
                case REQUEST_CROP:
                {
                    // Decodes the crop output for preview only. The upload happens on save, from
                    // cropUri's file path.
                    Bitmap cropImg = PhotoPicker.decodeBitmap(cropUri, this);
                    if (cropImg != null) {
                        setHeadImage(cropImg);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private void setHeadImage(Bitmap img) {
        headImg.setImageBitmap(img);
    }

    /**
     * Always reports RESULT_OK to the caller, whether the user saved or just went back.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

}
