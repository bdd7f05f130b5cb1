/*
 * Edits the user's display name and avatar. Tapping the avatar offers camera or album; either
 * path, after a runtime permission check, leads through onActivityResult to a 1:1 crop at 480×480
 * into crop_photo.jpg, which is then shown. Saving sends the name, and the cropped file's path if
 * one was set, through ObdeliaSdk.updateUserInfo, then stores the logged-in user's info locally.
 * Every way out (back arrow, info save, Back key, successful save) returns RESULT_OK to the
 * caller.
 */
package com.obdelia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obdelia.R;
import com.obdelia.helper.HelperConstants;
import com.obdelia.helper.MemoryStore;
import com.obdelia.helper.ThirdPartyHelper;
import com.obdelia.letingsdk.ObdeliaSdk;
import com.obdelia.letingsdk.core.SdkTypes;
import com.obdelia.parser.UserProfileUpdateParser;
import com.obdelia.store.CommonUtils;
import com.obdelia.widget.dialog.ListDialog;
import com.lib.photo.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class User1Activity extends BaseActivity {
    /**
     * These three request codes tell the results from album, camera and crop apart in
     * onActivityResult.
     */
    private final static int REQUEST_PICK = 160;
    private final static int REQUEST_CAMERA = 161;
    private final static int REQUEST_CROP = 162;

    private ImageView headImageView;
    private EditText nameEditText;
    /**
     * Fixed files on external storage: the camera writes photo.jpg and the crop step writes
     * crop_photo.jpg, so each new photo replaces the last.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File cropPhotoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private Uri cameraUri;
    /**
     * Assigned when a crop is started, not when it succeeds, so a cancelled crop still leaves it
     * set for the save step.
     */
    private Uri cropUri;

    /**
     * True only when the external storage state string is exactly MEDIA_MOUNTED.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user1);
        headImageView = (ImageView) findViewById(R.id.user_head_img);
        nameEditText = (EditText) findViewById(R.id.user_head_name);
        findViewById(R.id.user_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.user_info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.user_head_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name stops the save before any request is sent.
                if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                    Toast.makeText(User1Activity.this,"请输入名称",Toast.LENGTH_LONG).show();
                    return;
                }
                SdkTypes.UserInfo userInfo = new SdkTypes.UserInfo();
                userInfo.uid = ThirdPartyHelper.getInstance().getOpenId();
                userInfo.uname = nameEditText.getText().toString();
                userInfo.upass = "";
                userInfo.platform = ThirdPartyHelper.getInstance().getPlatformCode();
                userInfo.cityId = "";
                userInfo.wxNum = "";
                // Without a started crop the image path is sent as an empty string.
                if (null != cropUri) {
                    userInfo.imgPath = CommonUtils.getRealPathFromUri(User1Activity.this,cropUri);
                }else {
                    userInfo.imgPath = "";
                }
                ObdeliaSdk.getInstance().updateUserInfo(userInfo, new UserProfileUpdateParser(), new SdkTypes.OperationListener() {
                    @Override
                    public void onResult(SdkTypes.ResultState state, int id) {
                        // Any state other than success only shows a retry toast and keeps the
                        // screen open.
                        if (state != SdkTypes.ResultState.STATE_SUCCESS) {
                            Toast.makeText(User1Activity.this, "请稍后在试", Toast.LENGTH_LONG).show();
                            return;
                        }
                        HelperConstants.PlayItem playItem = (HelperConstants.PlayItem) MemoryStore.get(HelperConstants.StorageKey.KEY_PHONELOGIN);
                        ThirdPartyHelper.getInstance().saveUserInfo(playItem,true);

                        Toast.makeText(User1Activity.this, "修改成功", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        findViewById(R.id.user_head_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp153);
                List<String> list = new ArrayList<String>();
                list.add("拍照");
                list.add("相册");
                ListDialog.show(User1Activity.this, width, "关闭", list, new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(String text, int position) {
                        // Position 1 opens the camera and position 2 the album. Any other
                        // position, like closing the dialog, does nothing.
                        switch (position) {
                            case 1:
                                requestCameraPermission();
                                break;
                            case 2:
                                requestAlbumPermission();
                                break;
                        }
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }
        });
    }

    private void requestCameraPermission() {
        requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                /**
                 * 打开照相
                 */
                if (isSdCardMounted()) {
                    //存储照相获取的图片
                    cameraUri = Uri.fromFile(photoFile);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        cameraUri = FileProvider.getUriForFile(User1Activity.this, "com.obdelia.file.provider", photoFile);
                    }
                    // The result comes back to onActivityResult as REQUEST_CAMERA.
                    PhotoPicker.openCamera(User1Activity.this, cameraUri, REQUEST_CAMERA);
                } else {
                    Toast.makeText(User1Activity.this, "设备没有SD卡！", Toast.LENGTH_SHORT).show();
                    Log.e("asd", "设备没有SD卡");
                }
            }

            @Override
            public void onDenied() {
                Toast.makeText(User1Activity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void requestAlbumPermission() {
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                PhotoPicker.openAlbum(User1Activity.this, REQUEST_PICK);
            }

            @Override
            public void onDenied() {
                Toast.makeText(User1Activity.this, "部分权限获取失败，正常功能受到影响", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        //判断requestCode再进一步的获取
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case REQUEST_PICK:
                    /**
                     * 相册获取获取图片
                     */
                    //判断存储卡是否可以用，可用进行存储
                    if (isSdCardMounted()) {
                        //存储剪切好的图片
                        cropUri = Uri.fromFile(cropPhotoFile);
                        //获取裁剪图片的Uri
                        String uri = PhotoPicker.getPathFromUri(this, data.getData());
                        // The album result is turned into a file path and back into a Uri. On 7.0+
                        // it is wrapped through FileProvider again so the crop app can read it.
                        Uri uri1 = Uri.parse(uri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                            uri1 = FileProvider.getUriForFile(User1Activity.this, "com.obdelia.file.provider", new File(uri1.getPath()));
                        }
                        // Crops to a square (aspect 1:1) output of 480×480 pixels written to
                        // cropUri. Its result returns as REQUEST_CROP.
                        PhotoPicker.cropImage(this, uri1, cropUri, 1, 1, 480, 480, REQUEST_CROP);
                    } else {
                        Toast.makeText(this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CAMERA:
                    /**
                     * 照相裁剪图片
                     */
                    //存储剪切好的图片
                    cropUri = Uri.fromFile(cropPhotoFile);
                    // Crops the photo the camera wrote through cameraUri, set in
                    // requestCameraPermission before the camera opened.
                    PhotoPicker.cropImage(this, cameraUri, cropUri, 1, 1, 480, 480, REQUEST_CROP);
                    break;
                case REQUEST_CROP:
                    /**
                     * 获取裁剪结果
                     */
                    bitmap = PhotoPicker.decodeUriAsBitmap(cropUri, this);
                    if (null != bitmap)
                        setHeadImage(bitmap);
                    break;
            }
        }
    }


    /*
     * 设置头像
     */
    private void setHeadImage(Bitmap bitmap) {
        headImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set here too, so the caller gets the same result code whether or not
        // anything was saved.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
