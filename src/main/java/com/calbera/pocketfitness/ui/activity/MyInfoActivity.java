/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, age and a masked phone
 * number, first filled in from UserPrefs. Tapping a row opens a dialog, and a chosen gender, name
 * or age is written into its TextView. saveUserInfo then reads all three TextViews back and sends
 * them together through ApiClient.updateUserInfo, so the views hold the form's state. Tapping the
 * avatar leads to the camera (request code 3) or the gallery (request code 2), each behind an
 * RxPermissions check that first shows an explanation dialog. onActivityResult loads the chosen
 * image off the main thread, shows it as a circle and uploads a compressed JPEG through
 * ApiClient.updateFace.
 */
package com.calbera.pocketfitness.ui.activity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import rx.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.http.ApiClient;
import com.calbera.pocketfitness.http.ResultCallback;
import com.calbera.pocketfitness.model.UserInfoModel;
import com.calbera.pocketfitness.utils.UserPrefs;
import com.calbera.pocketfitness.widget.dialog.BottomDoubleItemDialog;
import com.calbera.pocketfitness.widget.dialog.ChangeNameDialog;
import com.calbera.pocketfitness.widget.dialog.GetAgeDialog;
import com.calbera.pocketfitness.widget.dialog.NormalDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@Route(path = "/app/my_info")
public class MyInfoActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Content URI of the image to show and upload. It is either the empty MediaStore row handed to
     * the camera or the picked image after a gallery result. It is set before
     * startActivityForResult and read in onActivityResult, so it must survive recreation.
     */
    private Uri imageUri;
    private ImageView headerImage;
    private TextView nameText;
    private TextView genderText;
    private TextView ageText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // the camera's photo row, when this screen was recreated while the camera was open
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        showTitle(R.string.personal_info);
        setContentView(R.layout.activity_my_info);

        headerImage = findViewById(R.id.header);
        findViewById(R.id.change_header)
                .setOnClickListener(this);
        headerImage.setOnClickListener(this);
        // An empty stored face URL falls back to the bundled avatar drawable, and both sources get
        // the same circle crop.
        String face = UserPrefs.getFace(this);
        if (TextUtils.isEmpty(face)) {
            Glide.with(this).load(R.drawable.ic_avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(headerImage);
        } else {
            Glide.with(this).load(face)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(headerImage);
        }

        nameText = findViewById(R.id.my_name);
        genderText = findViewById(R.id.my_gender);
        ageText = findViewById(R.id.my_age);

        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.age_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);

        // 1 = male, 2 = female
        int gender = UserPrefs.getGender(this);
        // Any other stored value, such as 0 when unset, leaves the gender label as the layout
        // defines it.
        if (gender == 1 || gender == 2) {
            genderText.setText(UserInfoModel.genderTrans(gender));
        }

        long birthDate = UserPrefs.getBirthDate(this);
        // Zero means no birth date is stored. Otherwise the stored number is shown as it is,
        // without conversion.
        if (birthDate != 0) {
            ageText.setText("" + birthDate);
        }

        View phoneLayout = findViewById(R.id.phone_layout);
        TextView mobileText = findViewById(R.id.my_phone);
        String mobile = UserPrefs.getMobile(this);
        // The phone row appears only for 11-character numbers, with the middle four digits masked:
        // 12345678901 becomes 123****8901. If the 11 characters are not all digits the pattern
        // does not match and the number is shown unmasked.
        if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
            phoneLayout.setVisibility(View.VISIBLE);
            mobileText.setText(mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        nameText.setText(UserPrefs.getName(this));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // The avatar image and its change label open the same camera-or-gallery choice.
            case R.id.change_header:
            case R.id.header:
                BottomDoubleItemDialog avatarDialog = new BottomDoubleItemDialog();
                avatarDialog.setTexts(getString(R.string.camera), getString(R.string.select_gallery));
                avatarDialog.setListeners(v1 -> onCameraChosen(v1),
                        v1 -> onGalleryChosen(v1));
                avatarDialog.showInActivity(this);
                break;
            case R.id.gender_layout:
                BottomDoubleItemDialog genderDialog = new BottomDoubleItemDialog();
                genderDialog.setTexts(getString(R.string.txt_male), getString(R.string.txt_female));
                genderDialog.setListeners(v1 -> onMaleChosen(v1),
                        v1 -> onFemaleChosen(v1));
                genderDialog.showInActivity(this);
                break;
            case R.id.age_layout:
                GetAgeDialog ageDialog = new GetAgeDialog();
                ageDialog.showInActivity(this);
                break;
            case R.id.name_layout:
                ChangeNameDialog nameDialog = new ChangeNameDialog();
                // The dialog starts from the name currently on screen, not from UserPrefs.
                nameDialog.setInitialText(nameText.getText().toString()).showInActivity(this);
                break;
        }
    }

    private void onCameraChosen(View v) {
        openCamera();
    }

    private void onGalleryChosen(View v) {
        openGallery();
    }

    private void onMaleChosen(View v) {
        genderText.setText(R.string.txt_male);
        saveUserInfo();
    }

    private void onFemaleChosen(View v) {
        genderText.setText(R.string.txt_female);
        saveUserInfo();
    }

    /**
     * Public so code outside this class can set the name. Like the gender handlers, it saves at
     * once and resends all three fields.
     */
    public void setName(String name) {
        nameText.setText(name);
        saveUserInfo();
    }

    public void setAge(int age) {
        ageText.setText(String.valueOf(age));
        saveUserInfo();
    }

    /**
     * The server takes gender as a code, so the label is compared with two literal strings and
     * turned into "1" or "2". Any other label is sent unchanged, and an empty one is sent empty.
     * Age is sent as whatever text the age view holds.
     */
    private void saveUserInfo() {
        String genderTxt = genderText.getText().toString();
        if (!TextUtils.isEmpty(genderTxt)) {
            if (genderTxt.equals("男")) {
                genderTxt = "1";
            } else if (genderTxt.equals("女")) {
                genderTxt = "2";
            }
        }
        submitUserInfo(nameText.getText().toString(),
                ageText.getText().toString(), genderTxt);
    }

    @SuppressLint("CheckResult")
    private void openCamera() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // All three permissions must already be granted. If any is missing, an explanation dialog
        // is shown first, and only its OK button requests them; cancel does nothing.
        boolean hasPermissions = rxPermissions.isGranted(Manifest.permission.CAMERA)
                && rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!hasPermissions) {
            NormalDialog dialog = new NormalDialog();
            dialog.title = getString(R.string.txt_storage_permission_title);
            dialog.content = getString(R.string.txt_storage_permission_desc);
            dialog.cancelText = getString(R.string.cancel_txt);
            dialog.okText = getString(R.string.sure);
            dialog.setListeners(() -> requestCameraPermission(rxPermissions), null);
            dialog.showInActivity(this);
        } else {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // An empty image row is created first so the camera writes the full-size photo to it.
            // The URI is kept in a field, and in the saved state, because onActivityResult reads it.
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 3 marks a camera result in onActivityResult.
            startActivityForResult(intent, 3);
        }
    }

    private void requestCameraPermission(RxPermissions rxPermissions) {
        // RxPermissions emits one Boolean, true only when every listed permission is granted.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(this::onCameraPermissionResult);
    }

    /**
     * Repeats the camera launch from openCamera once access is granted. A denial only shows a
     * toast and leaves imageUri unchanged.
     */
    private void onCameraPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(this, R.string.storage_permission_faild, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("CheckResult")
    private void openGallery() {
        RxPermissions rxPermissions = new RxPermissions(this);
        boolean hasPermissions = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!hasPermissions) {
            NormalDialog dialog = new NormalDialog();
            dialog.title = getString(R.string.txt_storage_permission_title);
            dialog.content = getString(R.string.txt_storage_permission_desc);
            dialog.cancelText = getString(R.string.cancel_txt);
            dialog.okText = getString(R.string.sure);
            dialog.setListeners(() -> requestGalleryPermission(rxPermissions), null);
            dialog.showInActivity(this);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 2 marks a gallery result; the picked URI arrives in the result intent.
            startActivityForResult(intent, 2);
        }
    }

    private void requestGalleryPermission(RxPermissions rxPermissions) {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(this::onGalleryPermissionResult);
    }

    /**
     * Mirrors onCameraPermissionResult for the gallery, with no MediaStore row to create.
     */
    private void onGalleryPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, R.string.storage_permission_faild, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitUserInfo(String name, String age, String gender) {
        // Uses the stored uid. Only success is handled, with a toast.
        String uid = UserPrefs.getUid(this);
        ApiClient.getInstance().updateUserInfo(uid, name,
                age, gender, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Toast.makeText(MyInfoActivity.this,
                                R.string.fix_success,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera result is read from imageUri, not from the returned intent, so after
        // recreation this saved value is the only link to the new photo.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result replaces imageUri with the picked image. A result without data, such as
        // a cancel, keeps the previous value.
        if (requestCode == 2 && data != null) {
            Log.d("baok", data.toString());
            Uri uri = data.getData();
            Log.d("baok", String.valueOf(uri));
            imageUri = uri;
        }
        // Any result other than RESULT_OK stops here, so nothing is loaded or uploaded.
        if ((requestCode == 2 || requestCode == 3)
                && resultCode == Activity.RESULT_OK) {
            if (imageUri != null) {
                Log.d("baok", imageUri.toString());
            }
            try {
                // Glide's get() blocks until the image is decoded, so the load runs on the io
                // scheduler and delivery comes back on the main thread. If loading fails, the
                // exception is only printed and no bitmap is emitted, so neither the display nor
                // the upload happens.
                Observable.create((Observable.OnSubscribe<Bitmap>) subscriber -> {
                    try {
                        Bitmap bitmap = Glide.with(MyInfoActivity.this)
                                .load(imageUri)
                                .asBitmap()
                                .centerCrop()
                                // width and height of the bitmap
                                .into(400, 400)
                                .get();
                        subscriber.onNext(bitmap);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((rx.functions.Action1<Bitmap>) bitmap -> {
                            // The avatar view reloads from imageUri with a circle crop. The
                            // 400x400 center-cropped bitmap is used only for the upload.
                            Glide.with(MyInfoActivity.this)
                                    .load(imageUri)
                                    .bitmapTransform(new CropCircleTransformation(MyInfoActivity.this))
                                    .into(headerImage);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Quality 40 of 100 gives up image detail for a smaller upload body.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                            byte[] photoData = baos.toByteArray();
                            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), photoData);
                            // Sent as form field "face", with the current time in milliseconds as
                            // the file name, so each upload gets a new name.
                            MultipartBody.Part file = MultipartBody.Part.createFormData("face", System.currentTimeMillis() + ".jpg", requestFile);
                            // Nothing happens on success: no toast, and UserPrefs keeps its old
                            // face value.
                            ApiClient.getInstance().updateFace(UserPrefs.getUid(MyInfoActivity.this), file, new ResultCallback<Object>() {
                                @Override
                                public void onSuccess(Object o) {
                                }
                            });
                        });
            } catch (Throwable e) {
                // Only exceptions thrown while the chain is built and subscribed reach this catch.
                // They are printed and the method returns.
                e.printStackTrace();
            }
        }
    }
}
