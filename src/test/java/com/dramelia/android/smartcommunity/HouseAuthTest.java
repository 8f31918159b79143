/*
 * Drives the house-authorization screens through Robolectric and checks both what each screen
 * shows and what the backend's JSON state holds afterwards. Every test starts logged in. A test
 * clicks a view, waits with awaitStarted for the next screen's intent, and then builds that screen
 * from the intent with launch, so the screens are walked in the same order a user would take.
 * Backend records are read with stored(), and private fields of the app's screens and views are
 * read with field(). A shadow of FaceDetector that always reports one face lets the face-capture
 * test run without real face detection.
 */
package com.dramelia.android.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelia.android.smartcommunity.ui.AuthCardActivity;
import com.dramelia.android.smartcommunity.ui.AuthHouseActivity;
import com.dramelia.android.smartcommunity.ui.AuthHouseFailActivity;
import com.dramelia.android.smartcommunity.ui.AuthSelectCommunityActivity;
import com.dramelia.android.smartcommunity.ui.FaceCaptureActivity;
import com.dramelia.android.smartcommunity.ui.FaceRecognitionAuthenticationActivity;
import com.dramelia.android.smartcommunity.ui.FeedbackActivity;
import com.dramelia.android.smartcommunity.ui.IdentityAuthenticationActivity;
import com.dramelia.android.smartcommunity.ui.OpenDoorManagerActivity;
import com.dramelia.android.smartcommunity.view.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solvirio.view.SwipeExitActivityView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** J16-J21: house authorization by card and device QR, identity and face, my houses. */
public class HouseAuthTest extends AppTestBase {

    /**
     * Runs before every test, so each screen opens with a logged-in session for the phone that the
     * stored() checks below look for.
     */
    @Before
    public void login() {
        loginAs("13800000000", "123456");
    }

    /**
     * Returns true when the named backend array holds an object whose key and key2 both equal the
     * given values. Objects that lack either key, or that hold JSON null under key2, are passed
     * over. Passing the same key twice, as the slot-card check does, tests just that one field.
     */
    static boolean stored(String list, String key, String value, String key2, String value2) {
        JsonArray all = backend.state().getAsJsonArray(list);
        // A missing array is treated as empty, so an array the backend has not created yet gives
        // false instead of throwing.
        for (JsonElement e : all == null ? new JsonArray() : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString()) && o.has(key2) && !o.get(key2).isJsonNull()
                    && value2.equals(o.get(key2).getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types the number, clicks the card button, waits for the house screen's intent and builds the
     * screen from it. The assertion fails the test if the click was not handled.
     */
    private AuthHouseActivity cardToHouse(AuthCardActivity card, String number) {
        ((EditText) card.findViewById(R.id.card_number)).setText(number);
        assertTrue(click(card.findViewById(R.id.auth_card)));
        return launch(AuthHouseActivity.class, awaitStarted(AuthHouseActivity.class));
    }

    @Test
    public void cardWithOneCommunityAuthorizesHouseAndClosesTheChain() {
        AuthCardActivity card = launch(AuthCardActivity.class, null);
        AuthHouseActivity house = cardToHouse(card, "23456789");
        // This card is expected to resolve to a single community, so the building line is filled
        // at once with no community choice in between.
        assertEquals("阳光花园1幢1单元", ((TextView) house.findViewById(R.id.building)).getText().toString());
        ((EditText) house.findViewById(R.id.house_number)).setText("0202");
        View success = house.findViewById(R.id.auth_success);
        idleUntil(() -> success.getVisibility() == View.VISIBLE);
        // The resident record that links this phone to house 1002 is expected to be in the backend
        // once the success view shows.
        assertTrue(stored("residents", "phone", "13800000000", "houseId", "1002"));

        // Confirming must finish both the house screen and the card screen that led to it, which
        // closes the whole chain.
        assertTrue(click(house.findViewById(R.id.auth_ok_btn)));
        assertTrue(house.isFinishing());
        assertTrue(card.isFinishing());
    }

    @Test
    public void wrongHouseNumberAsksToSwipeTheCardAndOffersFeedback() {
        AuthHouseActivity house = cardToHouse(launch(AuthCardActivity.class, null), "23456789");
        ((EditText) house.findViewById(R.id.house_number)).setText("0909");
        AuthHouseFailActivity fail = launch(AuthHouseFailActivity.class, awaitStarted(AuthHouseFailActivity.class));
        // Both key pairs name the same field, so this matches any slot-card request filed for this
        // phone.
        idleUntil(() -> stored("slotCardRequests", "phone", "13800000000", "phone", "13800000000"));
        assertTrue(house.isFinishing());

        // The problem link opens feedback and also finishes the failure screen.
        assertTrue(click(fail.findViewById(R.id.problem)));
        awaitStarted(FeedbackActivity.class);
        assertTrue(fail.isFinishing());
    }

    @Test
    public void cardBoundToAnotherPhoneWarnsBeforeReplacing() {
        cardToHouse(launch(AuthCardActivity.class, null), "12345678");
        // The first card is bound to this phone, so no dialog may have been shown. This relies on
        // no earlier dialog in the same test.
        assertNull(ShadowDialog.getLatestDialog());
        cardToHouse(launch(AuthCardActivity.class, null), "45678901");
        // The second card is bound to another phone, so the replacement warning must appear and
        // show that phone only in masked form.
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_replacement_content_tv);
        assertTrue(content.getText().toString().contains("137****0000"));
    }

    @Test
    public void cardWithSeveralCommunitiesOpensTheChoice() {
        AuthCardActivity card = launch(AuthCardActivity.class, null);
        ((EditText) card.findViewById(R.id.card_number)).setText("34567890");
        assertTrue(click(card.findViewById(R.id.auth_card)));
        AuthSelectCommunityActivity select = launch(AuthSelectCommunityActivity.class, awaitStarted(AuthSelectCommunityActivity.class));
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // Without a measure and layout pass the RecyclerView creates no child views and getChildAt
        // returns null. A 1000 by 2000 area is tall enough to hold both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picking the second row has to lead to the same building text as the single-community
        // card.
        list.getChildAt(1).performClick();
        AuthHouseActivity house = launch(AuthHouseActivity.class, awaitStarted(AuthHouseActivity.class));
        assertEquals("阳光花园1幢1单元", ((TextView) house.findViewById(R.id.building)).getText().toString());
    }

    @Test
    public void badOrUnknownCardNumbersGoNowhere() {
        AuthCardActivity card = launch(AuthCardActivity.class, null);
        EditText number = card.findViewById(R.id.card_number);
        // Seven digits fail the local length check and only a toast shows. The eight-digit number
        // below passes that check, goes to the backend and matches no community.
        number.setText("1234567");
        assertTrue(click(card.findViewById(R.id.auth_card)));
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());

        number.setText("99999999");
        assertTrue(click(card.findViewById(R.id.auth_card)));
        TextView tip = card.findViewById(R.id.result_tip_text);
        idleUntil(() -> tip.isShown());
        assertEquals("未找到该卡号对应的社区", tip.getText().toString());
        // Waiting for the button to be enabled again makes sure the lookup has finished before the
        // test checks that no screen was started.
        idleUntil(() -> card.findViewById(R.id.auth_card).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void nfcTagFillsTheCardNumber() throws Exception {
        // setup() runs the full lifecycle, so the activity is resumed and can take a new intent
        // through onNewIntent.
        ActivityController<AuthCardActivity> c = Robolectric.buildActivity(AuthCardActivity.class).setup();
        // createMockTag is a hidden factory of Tag, reached by reflection. Its arguments are the
        // tag id bytes, no tech list, no extras and a service handle of 0. The screen must turn
        // the id bytes into the number asserted below.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{(byte) 0xD5, (byte) 0xDD, (byte) 0xEA, 0}, new int[0], new Bundle[0], 0L);
        // newIntent delivers the tag-discovered intent the way a real NFC dispatch would.
        c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("23456789", ((EditText) c.get().findViewById(R.id.card_number)).getText().toString());
    }

    @Test
    public void deviceQrCodeLeadsToHouseInputWithTheDevice() {
        assertTrue(click(launch(AuthCardActivity.class, null).findViewById(R.id.auth_qr)));
        AuthDeviceQRActivity qr = launch(AuthDeviceQRActivity.class, awaitStarted(AuthDeviceQRActivity.class));
        assertTrue(click(qr.findViewById(R.id.start_btn)));
        // The first click asks for the camera permission. The test answers it by calling
        // onRequestPermissionsResult with the request code Robolectric recorded.
        assertEquals(Manifest.permission.CAMERA, shadowOf(qr).getLastRequestedPermission().requestedPermissions[0]);
        qr.onRequestPermissionsResult(shadowOf(qr).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = awaitStarted(CaptureActivity.class);
        // receiveResult hands the scanner's text back as onActivityResult. Its d parameter carries
        // the device code that must later be stored under dcode.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr.example/?d=20000002"));
        View ok = qr.findViewById(R.id.scan_ok);
        idleUntil(() -> ok.getVisibility() == View.VISIBLE);
        idleUntil(() -> stored("deviceAuths", "phone", "13800000000", "dcode", "20000002"));
        // Confirming the scanned device leads to house input, where the same house number succeeds
        // as it does for a card.
        assertTrue(click(qr.findViewById(R.id.ok_btn)));
        AuthHouseActivity house = launch(AuthHouseActivity.class, awaitStarted(AuthHouseActivity.class));
        ((EditText) house.findViewById(R.id.house_number)).setText("0202");
        View success = house.findViewById(R.id.auth_success);
        idleUntil(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void scanTextsWithoutADeviceIdAreRefused() {
        AuthDeviceQRActivity qr = launch(AuthDeviceQRActivity.class, null);
        // Calling onActivityResult directly skips the scanner. A text without a d parameter is
        // refused with a toast and does not move on.
        qr.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr.example/?x=1"));
        assertEquals("不支持此二维码/条码，请扫描门禁机右下角上的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerReturnsTheTextOfAQrCodeInTheCameraFrame() throws Exception {
        CaptureActivity capture = launch(CaptureActivity.class, new Intent().putExtra("autoEnlarged", true));
        // surfaceCreated is expected to open the camera even with a null holder. The opened camera
        // is then read from the screen's private field.
        capture.surfaceCreated(null);
        Camera camera = (Camera) field(capture, "camera");
        Camera.Parameters p = camera.getParameters();
        // A 240 by 240 preview matches the size of the QR code encoded below and the frame built
        // for it.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);
        BitMatrix m = new QRCodeWriter().encode("http://qr.example/?d=20000002", BarcodeFormat.QR_CODE, 240, 240);
        // The frame follows the NV21 layout that is the camera's default preview format: 240 × 240
        // = 57600 luma bytes, then 28800 chroma bytes, 86400 in all. Filling with 128 leaves the
        // chroma neutral.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Luma is stored row-major at y × 240 + x. Dark modules become 0 and light ones
                // 255, so the code reads as black on white. BitMatrix is indexed as (x, y).
                frame[y * 240 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes to the preview callback the screen registered. Decoding it must finish
        // the screen with the text as its result.
        shadowOf(camera).invokePreviewCallback(frame);
        idleUntil(capture::isFinishing);
        assertEquals("http://qr.example/?d=20000002", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }

    /**
     * Reads a private field by reflection. It looks only in the object's own class, so a field
     * declared in a superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void myHousesListsTheHousesAndAddsOne() {
        OpenDoorManagerActivity houses = launch(OpenDoorManagerActivity.class, null);
        RecyclerView list = houses.findViewById(R.id.activity_open_door_manager_recycler_view);
        // The list loads asynchronously, so the test waits for items before the layout pass that
        // creates the rows.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("阳光花园", ((TextView) list.getChildAt(0).findViewById(R.id.item_current_house_name_tv)).getText().toString());
        assertEquals("12345678", ((TextView) list.getChildAt(0).findViewById(R.id.item_current_card_number_tv)).getText().toString());
        // When the user has houses, the empty view must be hidden.
        assertFalse(houses.findViewById(R.id.activity_open_door_manager_empty_view).isShown());
        assertTrue(click(houses.findViewById(R.id.activity_open_door_add_new_house_view)));
        awaitStarted(AuthCardActivity.class);
    }

    @Test
    public void identityShowsHouseAndStoredFaceAndLeadsToFaceCapture() {
        IdentityAuthenticationActivity identity = launch(IdentityAuthenticationActivity.class, null);
        View certifiedFace = identity.findViewById(R.id.activity_identity_certified_three_tv);
        // The face and house parts appear after loading, so each is awaited before the image part
        // is checked.
        idleUntil(() -> certifiedFace.getVisibility() == View.VISIBLE);
        idleUntil(() -> identity.findViewById(R.id.activity_identity_certified_two_tv).getVisibility() == View.VISIBLE);
        assertTrue(identity.findViewById(R.id.activity_identity_authentication_img_tv).getVisibility() == View.VISIBLE);
        assertTrue(click(identity.findViewById(R.id.activity_identity_replace_tv)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitStarted(FaceCaptureActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = HouseAuthTest.OneFace.class)
    public void faceCaptureUploadsTheFaceAndARefusedUploadIsRetaken() throws Exception {
        // Storage permissions are granted before launch and the camera permission only after it.
        // The screen's own camera request is then answered by calling onRequestPermissionsResult
        // with request code 10.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 for the preview to open.
        ShadowCamera.addCameraInfo(0, front);
        // Removing the seeded face means that the face found after the upload must be the one this
        // test uploaded.
        backend.state().getAsJsonArray("faces").remove(0);
        FaceCaptureActivity face = launch(FaceCaptureActivity.class, null);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        face.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The capture waits until the countdown text is hidden, so the frame arrives after the
        // countdown has finished.
        idleUntil(() -> !face.findViewById(R.id.activity_camera_count_down_tv).isShown());
        captureFrame(face);
        // the stand-in refuses an empty photo, and the result dialog offers a retake
        new java.io.FileOutputStream((String) field(face, "tempImagePath")).close();
        // The upload of the empty file must fail, and the failure dialog is told apart from other
        // dialogs by its negative view.
        assertTrue(click(face.findViewById(R.id.activity_camera_upload_btn)));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fail_negative_tv) != null);
        assertTrue(click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fail_negative_tv)));
        // After a retake the live preview must show again and the captured photo must be hidden,
        // so the next frame is a fresh capture.
        assertTrue(((View) field(face, "cameraPreview")).isShown());
        assertFalse(face.findViewById(R.id.activity_face_image_view).isShown());
        captureFrame(face);

        // The second upload carries a real captured frame and must end in the dialog that holds
        // the acknowledge view.
        assertTrue(click(face.findViewById(R.id.activity_camera_upload_btn)));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_know_tv) != null);
        assertTrue(stored("faces", "uid", "10001", "uname", "张三"));
        // Fetches the uploaded file back from the backend. It must decode as an image, and a JPEG
        // starts with the bytes FF D8, so its second byte is 0xD8.
        byte[] photo = new java.net.URL(backend.origin() + "/files/face-10001.jpg").openStream().readAllBytes();
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length));
        assertEquals((byte) 0xD8, photo[1]);
        assertTrue(click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_know_tv)));
        assertTrue(face.isFinishing());

        // A separate screen is built and torn down before any upload is made.
        ActivityController<FaceCaptureActivity> left = Robolectric.buildActivity(FaceCaptureActivity.class).setup();
        left.pause().stop().destroy(); // left before uploading: the dots stop with the screen
        // After destroy, the handler must hold no pending message with what equal to 1.
        assertFalse(((android.os.Handler) field(left.get(), "handler")).hasMessages(1));
    }

    /** The front camera of the screen's current preview delivers one frame; the screen then shows the photo. */
    private static void captureFrame(FaceCaptureActivity face) throws Exception {
        // The preview opens its camera asynchronously, so the test polls its private field until
        // the camera is set. Reflection errors are rethrown unchecked because the lambda cannot
        // throw checked exceptions.
        Object preview = field(face, "cameraPreview");
        idleUntil(() -> {
            try {
                return field(preview, "camera") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Camera camera = (Camera) field(preview, "camera");
        // The frame is sized width × height × 3 / 2 from the current preview size and left all
        // zero; only its arrival matters.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(face.findViewById(R.id.activity_face_image_view).isShown());
    }

    @Test
    public void rejectedFaceAsksToAuthenticateAgain() {
        JsonObject face = backend.state().getAsJsonArray("faces").get(0).getAsJsonObject();
        face.addProperty("rejected", true);
        IdentityAuthenticationActivity identity = launch(IdentityAuthenticationActivity.class, null);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_face_reject_content_tv);
        assertEquals("您的人脸认证未通过审核，请重新认证！", content.getText().toString());
        assertEquals(View.VISIBLE, identity.findViewById(R.id.activity_identity_authentication_three_tv).getVisibility());
        assertTrue(click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_face_reject_sure_tv)));
        awaitStarted(FaceCaptureActivity.class);
        assertTrue(click(identity.findViewById(R.id.activity_identity_authentication_three_tv)));
        FaceRecognitionAuthenticationActivity intro = launch(FaceRecognitionAuthenticationActivity.class,
                awaitStarted(FaceRecognitionAuthenticationActivity.class));
        assertTrue(click(intro.findViewById(R.id.face_auth_start_tv)));
        awaitStarted(FaceCaptureActivity.class);
    }

    /** android.media.FaceDetector finds one face in the middle of any picture. */
    @Implements(FaceDetector.class)
    public static class OneFace {
        /**
         * An empty constructor keeps the real native detector from being created.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
            // Face has a non-public constructor that takes its detector, so reflection builds one
            // with null. Its midpoint is placed at the bitmap's center and its eye distance at an
            // eighth of the width. For example, a 480-wide bitmap gives x = 240 and an eye
            // distance of 60. Only slot 0 is filled, and the method always returns 1.
            java.lang.reflect.Constructor<FaceDetector.Face> c = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            c.setAccessible(true);
            FaceDetector.Face f = c.newInstance((FaceDetector) null);
            setField(f, "mMidPointX", bitmap.getWidth() / 2f);
            setField(f, "mMidPointY", bitmap.getHeight() / 2f);
            setField(f, "mEyesDist", bitmap.getWidth() / 8f);
            faces[0] = f;
            return 1;
        }

        /**
         * Writes a float to a declared field of the object's own class by reflection.
         */
        private static void setField(Object o, String name, float v) throws Exception {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setFloat(o, v);
        }
    }

    @Test
    public void swipingRightFromTheLeftEdgeClosesTheScreen() {
        assertTrue(click(launch(OpenDoorManagerActivity.class, null).findViewById(R.id.activity_open_door_add_new_house_view)));
        AuthCardActivity card = launch(AuthCardActivity.class, awaitStarted(AuthCardActivity.class));
        ViewGroup decor = (ViewGroup) card.getWindow().getDecorView();
        // The swipe view is expected to be the last child of the decor view.
        SwipeExitActivityView swipe = (SwipeExitActivityView) decor.getChildAt(decor.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down 5 px from the left edge, moves to 100 px, then to half the width,
        // and lifts there, all at y = 300 over 400 ms.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, decor.getWidth() / 2f, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, decor.getWidth() / 2f, 300, 0));
        // computeScroll is called on every poll to step the scroller, because no frames are drawn
        // here. The screen finishes once it has scrolled away.
        idleUntil(() -> {
            swipe.computeScroll();
            return card.isFinishing();
        });
    }
}
