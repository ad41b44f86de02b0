/*
 * Robolectric tests of sign-up through the real screens, run against the test host's stub server.
 * stepOne opens the register screen from the my-center login popup and stores the main activity,
 * the fragment and the step-one screen in fields. sendCode and stepTwo continue on that stored
 * screen, so stepOne must run first, and registered checks the end state against the same fields.
 * answer plays the system's part for each activity the app starts for a result, and must be called
 * in the order the app starts them.
 */
package com.evtavan.toutiao.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evtavan.toutiao.MainActivity;
import com.evtavan.toutiao.R;
import com.evtavan.toutiao.TestHost;
import com.evtavan.toutiao.mycenter.activity.RegisterActivity;
import com.evtavan.toutiao.mycenter.activity.RegisterInfoActivity;
import com.evtavan.toutiao.mycenter.fragment.MyCenterFragment;
import com.evtavan.toutiao.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Registering from the login popup: phone and SMS code, then nickname and photo. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Set by stepOne and read by later helpers; registered checks that the fragment's name view
     * shows the new account.
     */
    private MainActivity main;
    private MyCenterFragment page;
    /**
     * The step-one screen stays open under step two and must be finishing once registration
     * succeeds.
     */
    private RegisterInfoActivity info;

    /** The my-center tab, its login popup, and "注册" there. */
    private void stepOne() {
        main = TestHost.startToMain();
        page = MyCenterTest.myCenter(main);
        // While logged out, tapping the avatar brings up the login popup that holds the register
        // entry.
        page.mIvPhoto.performClick();
        MyCenterTest.popup(R.id.tv_registor).performClick();
        info = TestHost.follow(RegisterInfoActivity.class, 3000);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void sendCode(String typedPhone) {
        type(info, R.id.et_phone, typedPhone);
        info.findViewById(R.id.btn_next).performClick();
        // The visible code layout shows the code was sent; the latest toast is the assertion
        // message, so a rejected phone reports the app's own reason instead of a bare timeout.
        assertTrue(getTextOfLatestToast(), TestHost.runUntil(() -> info.findViewById(R.id.ll_indentify_code).getVisibility() == View.VISIBLE, 5000));
    }

    /** Step one done with the code the server sent; step two as the app opens it. */
    private RegisterActivity stepTwo(String phone) {
        stepOne();
        sendCode(phone);
        // The stub server records the code it sent to each phone, so the test reads it back
        // instead of receiving an SMS.
        type(info, R.id.et_indentify, TestHost.server.getSmsCode(phone));
        type(info, R.id.et_password, "secret1");
        info.findViewById(R.id.btn_register).performClick();
        return TestHost.follow(RegisterActivity.class, 5000);
    }

    private void registered(RegisterActivity reg, String nickName) {
        type(reg, R.id.et_nickname, nickName);
        reg.findViewById(R.id.btn_reg).performClick();
        // The upload and the server's reply are asynchronous, so the success toast is awaited
        // before the finishing and login checks that depend on it.
        assertTrue(TestHost.runUntil(() -> "注册成功".equals(getTextOfLatestToast()), 10000));
        assertTrue(reg.isFinishing());
        assertTrue(info.isFinishing());
        assertTrue(UserUtils.getInstance(main).getLoginStatus());
        assertTrue(TestHost.runUntil(() -> nickName.equals(MyCenterTest.text(page.mTvName)), 3000));
    }

    /** Android answering the activity started for a result (checked by its request code); returns its intent. */
    private static Intent answer(Activity activity, int requestCode, Intent data) {
        // Started intents are consumed in order, so a second call sees the next one; a different
        // request code means the app started something else first.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return started.intent;
    }

    private static Intent cropped() {
        // A 150 by 150 bitmap under the data extra, as a crop result returned inline.
        return new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void stepOneSendsTheCodeAndOpensStepTwo() {
        String phone = MyCenterTest.newPhone();
        RegisterActivity reg = stepTwo(phone);
        // The code screen echoes the number it sent to, and step two receives phone, password and
        // code as extras.
        assertEquals("已向" + phone + "发送验证码", MyCenterTest.text(info.findViewById(R.id.tv_desc)));
        assertEquals(phone, reg.getIntent().getStringExtra("phone_num"));
        assertEquals("secret1", reg.getIntent().getStringExtra("REG_password"));
        assertEquals(TestHost.server.getSmsCode(phone), reg.getIntent().getStringExtra("indentify_code"));
    }

    @Test
    public void stepOneChecksPhoneCodeAndPassword() {
        String phone = MyCenterTest.newPhone();
        stepOne();
        // Dropping the first digit leaves the number one digit short, which the screen rejects at
        // once with a toast.
        type(info, R.id.et_phone, phone.substring(1));
        info.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的手机号码", getTextOfLatestToast());

        sendCode(phone);
        String code = TestHost.server.getSmsCode(phone);
        info.findViewById(R.id.btn_register).performClick();
        assertEquals("验证码不能为空", getTextOfLatestToast());
        // Five digits of the real code: present but not six long.
        type(info, R.id.et_indentify, code.substring(1));
        info.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入6位验证码", getTextOfLatestToast());
        type(info, R.id.et_indentify, code);
        info.findViewById(R.id.btn_register).performClick();
        assertEquals("密码不能为空", getTextOfLatestToast());
        // Five characters, one under the six-character minimum.
        type(info, R.id.et_password, "12345");
        info.findViewById(R.id.btn_register).performClick();
        assertEquals("密码至少6位", getTextOfLatestToast());

        type(info, R.id.et_password, "secret1");
        // A well-formed code that differs from the sent one (000000, or 000001 if the real code is
        // 000000), so only the server can reject it, and no step-two screen may start.
        type(info, R.id.et_indentify, code.equals("000000") ? "000001" : "000000");
        info.findViewById(R.id.btn_register).performClick();
        assertTrue(TestHost.runUntil(() -> "验证码有误".equals(getTextOfLatestToast()), 5000));
        assertEquals(null, TestHost.nextStarted());

        // The first back returns from code entry to phone entry and clears the typed code; only a
        // second back closes the screen.
        info.findViewById(R.id.rl_back).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_phone_nubmer).getVisibility());
        assertEquals("", MyCenterTest.text(info.findViewById(R.id.et_indentify)));
        assertFalse(info.isFinishing());
        info.findViewById(R.id.rl_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void stepTwoUploadsTheGalleryPhotoAndLogsIn() throws Exception {
        RegisterActivity reg = stepTwo(MyCenterTest.newPhone());
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals("用户名不能为空", getTextOfLatestToast());

        reg.findViewById(R.id.iv_photo).performClick();
        MyCenterTest.popup(R.id.tv_gallery).performClick();
        File picked = new File(reg.getCacheDir(), "picked.jpg");
        // The gallery is answered under request code 1 with a file URI, and the crop request that
        // follows must carry that same URI.
        Intent gallery = answer(reg, 1, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals(Uri.fromFile(picked), answer(reg, 3821, cropped()).getData());

        registered(reg, "图片用户");
        String photo = UserUtils.getInstance(main).getPhoto();
        // Reading the stored bytes back and decoding them shows that a real image was uploaded,
        // not just that a URL was set.
        assertTrue(photo, photo.startsWith(TestHost.server.getAddress() + "/upload/"));
        byte[] stored;
        try (InputStream in = new URL(photo).openStream()) {
            stored = in.readAllBytes();
        }
        assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));
        assertEquals(photo, MyCenterTest.photoUri(page.mIvPhoto));
    }

    @Test
    public void cameraPhotoGoesThroughTheCropAndIsUploaded() {
        RegisterActivity reg = stepTwo(MyCenterTest.newPhone());
        reg.findViewById(R.id.iv_photo).performClick();
        MyCenterTest.popup(R.id.tv_take).performClick();
        // The camera answers with no data intent because it writes to the URI passed in
        // EXTRA_OUTPUT, and the crop must then be fed that URI.
        Intent camera = answer(reg, 3824, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(shot, answer(reg, 3821, cropped()).getData());

        registered(reg, "相机用户");
        assertTrue(UserUtils.getInstance(main).getPhoto().startsWith(TestHost.server.getAddress() + "/upload/"));
    }

    @Test
    public void withoutAPhotoRegistersWithoutUpload() {
        RegisterActivity reg = stepTwo(MyCenterTest.newPhone());
        registered(reg, "无图用户");
        // With no photo chosen, the account keeps the server's default avatar path.
        assertEquals(TestHost.server.getAddress() + "/images/avatar.png", UserUtils.getInstance(main).getPhoto());
    }
}
