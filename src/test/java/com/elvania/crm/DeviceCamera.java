package com.elvania.crm;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowTextureView;

import java.io.ByteArrayOutputStream;

/**
 * The device's camera for the tests, as the card-scan screens use it (Robolectric's own camera hands over an empty
 * picture and its preview surface never comes): a preview surface is there as soon as a view asks for it, and a picture
 * taken is the card the test put before the lens. Use both shadows: {@code @Config(shadows = {DeviceCamera.Lens.class,
 * DeviceCamera.Preview.class})}.
 */
public final class DeviceCamera {

    private static byte[] picture = new byte[0];

    private DeviceCamera() {
    }

    /** Puts a business card before the lens: a JPEG picture that carries the card's lines as a QR code. */
    public static void showCard(String... lines) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(String.join("\n", lines),
                com.google.zxing.BarcodeFormat.QR_CODE, 480, 480,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        java.awt.image.BufferedImage card = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                card.setRGB(x, y, x >= 80 && x < 560 && code.get(x - 80, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(card, "jpg", jpeg);
        picture = jpeg.toByteArray();
    }

    /** The camera: taking a picture hands over the card before the lens, as JPEG. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        }
    }

    /** A preview view: its surface is available once a listener waits for it. */
    @Implements(TextureView.class)
    public static class Preview extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
            view.post(() -> listener.onSurfaceTextureAvailable(new SurfaceTexture(false), view.getWidth(), view.getHeight()));
        }
    }
}
