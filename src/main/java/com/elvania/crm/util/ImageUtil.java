/*
 * Reads, resizes, rotates and recompresses photos, launches the camera and crop, and shows images
 * through the Universal Image Loader singleton, which must be configured before loadImage or
 * parseAnimateImage. Standard compression goes through compressImagePixels: a bounds-only decode
 * picks a power-of-two sample, resizeBitmap shrinks the long side to at most 1280,
 * rotaingImageView applies the EXIF angle from readPictureDegree, and writeJpeg stores quality-80
 * output in the cache directory. getImageOptions and getCompressibilitySize report dimensions and
 * byte size for the same level, and clearCacheImageDir empties the files left there. Photo and
 * crop results go to time-named files that createImageFile makes in the album directory.
 */
package com.elvania.crm.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elvania.crm.data.constant.Common;
import com.elvania.crm.storage.MainApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片工具：读取与缩放、旋转、压缩（标准压缩：长边不超过1280像素，JPEG质量80）、拍照与裁剪、加载网络图片
 */
public class ImageUtil {

    private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

    /** 标准压缩后长边的最大像素 */
    private static final int STANDARD_MAX_SIDE = 1280;

    /** 标准压缩的JPEG质量 */
    private static final int STANDARD_QUALITY = 80;

    private static final String ALBUM_NAME = "isalesCRM";

    /**
     * Uses the application context, so these static helpers keep no Activity alive.
     */
    private static Context context() {
        return MainApplication.getInstance().getApplicationContext();
    }

    /** 读取资源图片 */
    public static Bitmap readBitmap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context().getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // Closes the raw stream even when decoding throws.
            closeQuietly(is);
        }
    }

    /** 按目标宽高采样读取图片文件 */
    public static Bitmap readBitmap(String path, int width, int height) {
        if (!StringUtils.hasLength(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels. An unreadable
        // file leaves them at -1, which keeps the sample at 1.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, width, height);
        opt.inJustDecodeBounds = false;
        // Returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path, opt);
    }

    private static int sampleSize(int w, int h, int reqW, int reqH) {
        // Doubles the sample while both halved sides still reach the request. For example,
        // 4000x3000 requested at 1000x750 goes to 2, then 4, and stops because 500 < 1000. A
        // request of 0 or less keeps full size.
        int sample = 1;
        if (reqW <= 0 || reqH <= 0) {
            return sample;
        }
        while (w / (sample * 2) >= reqW && h / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * 加载图片到ImageView
     *
     * @param radius       圆角半径（像素）
     * @param loadingRes   加载中显示的图，可为null
     * @param emptyRes     地址为空时显示的图，可为null
     * @param failRes      加载失败显示的图，可为null
     */
    public static void loadImage(String uri, ImageView imageView, int radius, Integer loadingRes, Integer emptyRes,
                                 Integer failRes, ImageLoadingListener listener) {
        // Images are cached in memory and on disk, rotated by EXIF and decoded as RGB_565.
        // parseAnimateImage relies on the disk copy.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (loadingRes != null) {
            builder.showImageOnLoading(loadingRes);
        }
        if (emptyRes != null) {
            builder.showImageForEmptyUri(emptyRes);
        }
        if (failRes != null) {
            builder.showImageOnFail(failRes);
        }
        if (radius > 0) {
            // A radius of 0 or less keeps the library's default displayer.
            builder.displayer(new RoundedBitmapDisplayer(radius));
        }
        ImageLoader.getInstance().displayImage(uri, imageView, builder.build(), listener);
    }

    /** 把图片旋转degree度 */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            // Returns the same instance when there is nothing to turn. Otherwise it returns a new
            // bitmap and leaves the source for the caller to free.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 照片的EXIF旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Flipped and transposed orientations also give 0, as does any read failure.
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 缩小到maxWidth×maxHeight以内，保持比例 */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit, e.g. 4000x3000 into 1280x1280 scales by 0.32 to
        // 1280x960. A scale of 1 or more returns the input, so images are never enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** 灰度图，缩放到width×height；radius（圆角）交给显示它的Drawable */
    public static Bitmap toGrayscale(Bitmap bitmap, int width, int height, int radius) {
        // A width or height of 0 or less keeps that side of the source.
        int w = width > 0 ? width : bitmap.getWidth();
        int h = height > 0 ? height : bitmap.getHeight();
        Bitmap gray = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every drawn pixel gray through the paint's color filter.
        cm.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true), 0, 0, paint);
        return gray;
    }

    /** 通知媒体库有新图片；path可带file://前缀 */
    public static void galleryAddPic(String path) {
        if (!StringUtils.hasLength(path)) {
            return;
        }
        Uri uri = path.startsWith("file://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context().sendBroadcast(intent);
    }

    /** 相册目录：外部存储/Pictures/isalesCRM */
    public static File getAlbumDir() {
        // The album sits under the shared public Pictures directory. If mkdirs fails,
        // createImageFile's createNewFile throws IOException for the missing parent.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 在相册目录新建一个按时间命名的jpg文件 */
    public static File createImageFile() throws IOException {
        // Names resolve only to the second, so two calls in the same second return the same
        // existing file.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File f = new File(getAlbumDir(), name);
        if (!f.exists() && !f.createNewFile()) {
            throw new IOException("cannot create " + f);
        }
        return f;
    }

    /**
     * 打开相机拍照，照片存到相册目录
     *
     * @return 照片的Uri，打开失败为null
     */
    public static Uri takePhoto(Activity activity, int requestCode) {
        try {
            // The file exists before the camera starts. Its URI is returned so the caller can read
            // the photo when the result for requestCode arrives.
            File f = createImageFile();
            Uri uri = Utils.getFileUri(f);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write into the URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            return uri;
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * 打开系统裁剪，裁剪结果存到相册目录
     *
     * @return 裁剪结果的文件路径，打开失败为null
     */
    public static String cropImage(Activity activity, Uri uri, int requestCode, int outputX, int outputY) {
        try {
            File out = createImageFile();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            // return-data false makes the crop app write to the output URI instead of putting the
            // bitmap in the result intent.
            intent.putExtra("return-data", false);
            Uri outUri = Utils.getFileUri(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            // Putting the output URI in ClipData as well extends the read and write grants to it.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
            // The path is returned at launch, before cropping. The file stays empty until the crop
            // app writes it.
            return out.getAbsolutePath();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /** 各文件的大小 */
    public static long[] getFileLength(List<String> paths) {
        // A null list gives an empty array; a null entry or a missing file counts as 0.
        long[] lengths = new long[paths == null ? 0 : paths.size()];
        for (int i = 0; i < lengths.length; i++) {
            String p = paths.get(i);
            if (p != null && p.startsWith("file://")) {
                p = p.substring("file://".length());
            }
            lengths[i] = p == null ? 0 : new File(p).length();
        }
        return lengths;
    }

    /** 压缩后的图片放在这里 */
    private static File getCacheImageDir() {
        // The cache lives under the external storage root, inside Common.APP_IMAGE_DIR.
        File dir = new File(Environment.getExternalStorageDirectory(), Common.APP_IMAGE_DIR + "/cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 清空压缩图片的缓存目录 */
    public static void clearCacheImageDir() {
        // Only files are deleted. listFiles returns null when the directory cannot be listed.
        File[] files = getCacheImageDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.delete()) {
                    logger.warn("cannot delete " + f);
                }
            }
        }
    }

    /**
     * 图片按压缩档位的尺寸与类型（只读边界）：标准档为长边缩到1280以内后的宽高
     */
    public static BitmapFactory.Options getImageOptions(String path, Common.ImageCompressibility compressibility) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Non-images leave outWidth at -1 and skip scaling. For example, 4000x3000 gives scale
        // 0.32 and 1280x960, while 800x600 stays as it is. Sizes are as stored in the file, not
        // turned by EXIF the way compressImagePixels turns them.
        if (compressibility == Common.ImageCompressibility.STANDARD && opt.outWidth > 0 && opt.outHeight > 0) {
            float scale = Math.min(1f, (float) STANDARD_MAX_SIDE / Math.max(opt.outWidth, opt.outHeight));
            opt.outWidth = Math.round(opt.outWidth * scale);
            opt.outHeight = Math.round(opt.outHeight * scale);
        }
        return opt;
    }

    /**
     * 按档位压缩图片：原图档返回原文件；标准档长边缩到1280以内、JPEG质量80，存到缓存目录
     *
     * @return 压缩后的文件；不是图片或压缩失败时为原文件
     */
    public static File compressImagePixels(String path, Common.ImageCompressibility compressibility) {
        File src = new File(path);
        if (compressibility != Common.ImageCompressibility.STANDARD) {
            return src;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return src;
        }
        int maxSide = Math.max(opt.outWidth, opt.outHeight);
        opt.inSampleSize = 1;
        // Halves only while the result stays at least 1280, so resizeBitmap does the final step
        // exactly. For example, 4000 gives sample 2, which decodes about 2000 wide before scaling
        // to 1280.
        while (maxSide / (opt.inSampleSize * 2) >= STANDARD_MAX_SIDE) {
            opt.inSampleSize *= 2;
        }
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
        if (bitmap == null) {
            return src;
        }
        bitmap = resizeBitmap(bitmap, STANDARD_MAX_SIDE, STANDARD_MAX_SIDE);
        // Rotation comes after resizing, so it turns the smaller bitmap.
        bitmap = rotaingImageView(readPictureDegree(path), bitmap);
        // The name is built from the path's hash and the source's modification time. Compressing
        // the same unchanged file again overwrites the same cache file, and an edited file gets a
        // new one.
        File out = new File(getCacheImageDir(), "c_" + Math.abs(path.hashCode()) + "_" + src.lastModified() + ".jpg");
        return writeJpeg(bitmap, out) ? out : src;
    }

    /**
     * 按档位只降低JPEG质量（不缩小尺寸）
     */
    public static File compressImage(String path, Common.ImageCompressibility compressibility) {
        File src = new File(path);
        if (compressibility != Common.ImageCompressibility.STANDARD) {
            return src;
        }
        // Decodes at full resolution with no sampling, so memory use grows with the photo's pixel
        // count.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return src;
        }
        bitmap = rotaingImageView(readPictureDegree(path), bitmap);
        // The q_ prefix keeps these files apart from the c_ files that compressImagePixels makes
        // for the same source.
        File out = new File(getCacheImageDir(), "q_" + Math.abs(path.hashCode()) + "_" + src.lastModified() + ".jpg");
        return writeJpeg(bitmap, out) ? out : src;
    }

    private static boolean writeJpeg(Bitmap bitmap, File out) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // compress returns false when the bitmap cannot be encoded. A FileNotFoundException
            // from opening the stream is caught as IOException.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, STANDARD_QUALITY, os);
        } catch (IOException e) {
            logger.error(Utils.getStackTrace(e));
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    /**
     * 压缩后的大小：原图档就是size；标准档为压缩后文件的大小
     */
    public static long getCompressibilitySize(String path, long size, Common.ImageCompressibility compressibility) {
        if (compressibility != Common.ImageCompressibility.STANDARD || !StringUtils.hasLength(path)) {
            return size;
        }
        // Measures by actually compressing and writing the cache file, so each call costs a full
        // decode and encode.
        File f = compressImagePixels(path, compressibility);
        // Falls back to the given size when the result file, which may be the original, is absent.
        return f.exists() ? f.length() : size;
    }

    /**
     * 图片若是GIF动画，从磁盘缓存解出动画放进imageView并播放
     */
    public static void parseAnimateImage(String imageUri, ImageView imageView) {
        // ImageDecoder exists only from API 28.
        if (imageView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Other URIs must already be in the loader's disk cache, where loadImage puts them.
        File file = imageUri != null && imageUri.startsWith("file://")
                ? new File(imageUri.substring("file://".length()))
                : ImageLoader.getInstance().getDiskCache().get(imageUri);
        if (file == null || !file.exists() || !isGif(file)) {
            return;
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
            imageView.setImageDrawable(drawable);
            // Only animated images decode to an Animatable; a still GIF is shown without starting
            // anything.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    private static boolean isGif(File file) {
        byte[] head = new byte[4];
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // Checks the first four bytes of the GIF signature. Fewer than four bytes read means
            // not a GIF.
            return is.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
