/*
 * Static helpers that turn local files into viewer or installer intents, derive names, extensions,
 * MIME types and list icons from file names, find storage folders, and convert task, work report
 * and call record attachments into mail attachments. Most extension checks read string-array
 * resources and test them with Arrays.toString(...).contains, so the order of the checks decides
 * which category wins. openFile is the main path: it lowercases the extension, takes the first
 * matching category and starts the intent built by the matching get...FileIntent helper. Most of
 * those helpers use a Utils.getFileUri URI with a read grant when Utils.isVersion(N) holds, and a
 * file URI otherwise. openMailAttachment sits above openFile and falls back from a stored path, to
 * a saved copy found through getSaveFileName and getFileInAppDir, to a download screen. The logger
 * is the only shared state; resources and context come from MainApplication.getInstance().
 */
package com.elvania.crm.util;

import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.MailAttachDownloadActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.CallRecordActionValue;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.storage.MainApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has only static members; the logger below is its one field, and the methods keep no other state
 * between calls.
 */
public class FileUtils {

    /**
     * Used by every method for error and trace output; nothing in this class reassigns it.
     */
    private static Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 检查指定的intent是否可用
     * 
     * @param context context
     * @param literalIntent 系统定义的OPEN Action等常量
     * @return true if intent is start-queryable
     */
    public static boolean isIntentAvaliable(Context context, String literalIntent) {
        // Resolves the bare action, with no data or type. MATCH_DEFAULT_ONLY counts only
        // activities that accept the default category, and one match is enough for true.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(literalIntent);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    // android获取一个用于打开HTML文件的intent
    public static Intent getHtmlFileIntent(File param) {

        // Builds a content URI from a fixed authority literal, with the file's full path as the
        // encoded path, so /sdcard/a.html stays /sdcard/a.html. Unlike the other helpers, it adds
        // no read grant and has no version branch.
        Uri uri =
                Uri.parse(param.toString()).buildUpon()
                        .encodedAuthority("com.android.htmlfileprovider").scheme("content")
                        .encodedPath(param.toString()).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        return intent;
    }

    /**
     * 打开图片
     * 
     * @param file 文件
     * @return Intent
     */
    public static Intent getImageFileIntent(File file) {
        // Pattern shared by the viewer helpers. When Utils.isVersion(N) holds, the URI comes from
        // Utils.getFileUri and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it;
        // otherwise a plain file URI is used. The type is set in both branches because
        // setDataAndType replaces data and type together.
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(file);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
        } else {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "image/*");
        }
        return intent;
    }

    /**
     * 打开PDF
     * 
     * @param file 文件
     * @return Intent
     */
    public static Intent getPdfFileIntent(File file) {
        // Same branch as the image helper, with application/pdf; openFile uses it for extensions
        // in the fileEndingPdf array.
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(file);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
        } else {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
        }
        return intent;
    }

    /**
     * 打开TXT
     * 
     * @param file 文件
     * @return Intent
     */
    public static Intent getTextFileIntent(File file) {
        // Same branch with text/plain; openFile chooses it for the fileEndingText array.
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(file);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "text/plain");
        } else {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "text/plain");
        }
        return intent;
    }

    // android获取一个用于打开音频文件的intent
    public static Intent getAudioFileIntent(File param) {

        // Unlike the image, pdf and text helpers, no DEFAULT category is added. CLEAR_TOP and the
        // two integer extras set to 0 go on before the URI branch and stay on after it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri;
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(param);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "audio/*");
        } else {
            uri = Uri.fromFile(param);
            intent.setDataAndType(uri, "audio/*");
        }
        return intent;
    }

    // android获取一个用于打开视频文件的intent
    public static Intent getVideoFileIntent(File param) {

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri;
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(param);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
        } else {
            uri = Uri.fromFile(param);
            intent.setDataAndType(uri, "video/*");
        }
        return intent;
    }

    // android获取一个用于打开CHM文件的intent
    public static Intent getChmFileIntent(File file) {
        // Same branch with application/x-chm; openFile has no branch that calls this helper.
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(file);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/x-chm");
        } else {
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/x-chm");
        }
        return intent;
    }

    // android获取一个用于打开Word文件的intent
    public static Intent getWordFileIntent(File param) {
        // Unlike its siblings, this branch calls FileProvider.getUriForFile with the application
        // context and a fixed authority. That call throws IllegalArgumentException when the file
        // lies outside the paths configured for the provider. Each branch builds its own intent.
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            Uri uri =
                    FileProvider.getUriForFile(MainApplication.getInstance()
                            .getApplicationContext(), "com.sytalin.saas.icrm.fileprovider",
                            param);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setDataAndType(uri, "application/msword");
            return intent;
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setDataAndType(Uri.fromFile(param), "application/msword");
            return intent;
        }
    }

    // android获取一个用于打开Excel文件的intent
    public static Intent getExcelFileIntent(File param) {
        // Data and type are set before the grant flag is added; the order does not matter because
        // flags and data are separate fields of the intent.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            intent.setDataAndType(Utils.getFileUri(param), "application/vnd.ms-excel");
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(param), "application/vnd.ms-excel");
        }
        return intent;
    }

    // android获取一个用于打开PPT文件的intent
    public static Intent getPPTFileIntent(File param) {
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(param);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(param);
        }

        // The extension is taken from the last dot, so the name must contain one, since
        // substring(-1) throws. Only .ppt and .pptx, in any case, set data and type: slides.PPTX
        // gets the presentationml type. Any other extension returns an intent with action,
        // category and flag but no data.
        String name = param.getName();
        String minorType = name.substring(name.lastIndexOf("."));
        if (minorType.equalsIgnoreCase(".ppt"))
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        else if (minorType.equalsIgnoreCase(".pptx"))
            intent.setDataAndType(uri,
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        return intent;
    }

    // 获取一个用于打开apk文件的intent
    public static Intent getApkFileIntent(File param) {

        // Uses the package-archive MIME type and no DEFAULT category. openFile also calls this for
        // archives and then swaps the type for getMimeType's result, keeping the URI chosen here.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri;
        if (Utils.isVersion(Build.VERSION_CODES.N)) {
            uri = Utils.getFileUri(param);
            intent.addFlags(FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.fromFile(param);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * 获取文件名和扩展名 从完整路径中截取
     * 
     * @param path 路径
     * @return fileName
     */
    public static String getFileNameAndExt(String path) {
        // Takes everything after the last slash. With no slash, lastIndexOf gives -1, so the start
        // is 0 and the whole string comes back: /a/b/c.txt gives c.txt, and c.txt stays c.txt. A
        // null path throws NullPointerException, which is caught and logged, giving null.
        try {
            return path.substring(path.lastIndexOf("/") + 1, path.length());
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 获取文件名 从完整路径中截取
     * 
     * @param filePath 路径
     * @return fileName
     */
    public static String getName(String filePath) {
        // Takes the text between the last slash and the last dot, so /a/b/c.tar.gz gives c.tar.
        // With no dot, or with the last dot before the last slash as in /a.b/c, the end index is
        // below the start. substring then throws, and the method logs and returns null.
        try {
            return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 获取文件扩展名
     * 
     * @param fileName string
     * @return string
     */
    public static String getExtension(String fileName) {
        // Returns the extension with its leading dot, from the last dot on: a.tar.gz gives .gz and
        // a name ending in a dot gives just the dot. A dotless or null name gives null.
        String fileExtension = null;
        if (null == fileName)
            return fileExtension;
        try {
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                fileExtension = fileName.substring(index, fileName.length());
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return fileExtension;
    }

    /**
     * 获取文件扩展名
     * 
     * @param file fl
     * @return String
     */
    public static String getExtension(File file) {
        // Unlike the String overload, this also returns null for a path that does not exist or is
        // a directory, because isFile is checked before the name is read.
        String fileExtension = null;
        if (null == file || !file.isFile())
            return fileExtension;
        String fileName = file.getName();
        if (fileName != null && fileName.contains("."))
            fileExtension =
                    fileName.substring(fileName.lastIndexOf("."), fileName.length());
        return fileExtension;
    }

    /**
     * 根据文件名获取文件后缀(扩展名)
     * 
     * @param fileName 文件名
     * @return String
     */
    public static String getExtensionByFileName(String fileName) {
        // Same last-dot rule as getExtension, but never null: a null or dotless name gives the
        // empty string.
        String fileExtension = "";
        if (fileName != null && fileName.contains(".")) {
            fileExtension = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        }
        return fileExtension;
    }

    /**
     * 检查指定的文件是否是图片
     * 
     * @param fileName 文件名
     * @return boolean
     */
    public static boolean isImageFile(String fileName) {
        // The extension keeps its dot and its case, so a.JPG matches only if the array's joined
        // text contains .JPG as written.
        String ext = getExtension(fileName);
        if (ext == null) {
            return false;
        }
        String[] fileEndingImage =
                MainApplication.getInstance().getContext().getResources()
                        .getStringArray(R.array.fileEndingImage);
        // Arrays.toString joins the array into one bracketed, comma-separated string, and contains
        // tests for a substring of it. If the array held .jpg and .png, the text would be [.jpg,
        // .png] and .png would match, as would text that is only part of a longer entry.
        return Arrays.toString(fileEndingImage).contains(ext);
    }

    /**
     * 在缓存目录里创建临时文件
     * 
     * @param fileName 路径
     * @return File
     */
    public static File createTempFileInnerDir(String fileName) {
        File file = null;
        try {
            // A file is made only when both parts are non-null. A name without a dot makes getName
            // fail, so null is returned without touching disk.
            String fn = getName(fileName);
            String ext = getExtension(fileName);
            if (fn != null && ext != null) {
                int fnLen = fn.trim().length();
                // File.createTempFile rejects prefixes shorter than three characters. So the
                // trimmed name is padded to two characters with underscores, and one more
                // underscore is appended below. a.txt gives fn a, one pad and prefix a__; .txt
                // gives an empty fn, two pads and prefix ___.
                if (fnLen < 2) {
                    fnLen = 2 - fnLen;
                    for (int i = 0; i < fnLen; i++) {
                        fn = fn.concat("_");
                    }
                }
                // Creates the file in the default temporary-file directory, with the extension,
                // dot included, as the suffix: a__ plus a generated number plus .txt. An
                // IOException is logged and null returned.
                file = File.createTempFile(fn.concat("_"), ext);
            }
        } catch (Exception e) {
            logger.error("create temp file error!" + Utils.getStackTrace(e));
        }
        return file;
    }

    /**
     * 根据文件格式选择图片
     * 
     * @param mImageView imv
     * @param title tsl
     * @return ImageView
     */
    @SuppressLint("DefaultLocale")
    public static ImageView setImageIcon(ImageView mImageView, String title) {
        // 新建数组保存图片资源
        title = title.toLowerCase(Locale.getDefault());
        // Unlike getIconResId, title is matched whole after lowercasing, not cut to its extension.
        // A full name such as a.pdf matches only if that whole text appears in an array's joined
        // string. A null title throws at the lowercase call above.
        Resources resources = MainApplication.getInstance().getContext().getResources();
        String[] fileEndingImage = resources.getStringArray(R.array.fileEndingImage);
        String[] fileEndingPhotoShop = resources.getStringArray(R.array.fileEndingPhotoShop);
        String[] fileEndingWebText = resources.getStringArray(R.array.fileEndingWebText);
        String[] fileEndingPackage = resources.getStringArray(R.array.fileEndingPackage);
        String[] fileEndingApk = resources.getStringArray(R.array.fileEndingApk);
        String[] fileEndingAudio = resources.getStringArray(R.array.fileEndingAudio);
        String[] fileEndingVideo = resources.getStringArray(R.array.fileEndingVideo);
        String[] fileEndingText = resources.getStringArray(R.array.fileEndingText);
        String[] fileEndingPdf = resources.getStringArray(R.array.fileEndingPdf);
        String[] fileEndingWord = resources.getStringArray(R.array.fileEndingWord);
        String[] fileEndingExcel = resources.getStringArray(R.array.fileEndingExcel);
        String[] fileEndingPPT = resources.getStringArray(R.array.fileEndingPPT);
        // Categories are tested in a fixed order and the first hit wins, so an extension listed in
        // two arrays gets the earlier icon; no match gives the others icon. The same view that was
        // passed in is returned.
        if (Arrays.toString(fileEndingImage).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_image);
        } else if (Arrays.toString(fileEndingPhotoShop).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_ps);
        } else if (Arrays.toString(fileEndingWebText).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_html);
        } else if (Arrays.toString(fileEndingPackage).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_compress);
        } else if (Arrays.toString(fileEndingApk).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_apk);
        } else if (Arrays.toString(fileEndingAudio).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_music);
        } else if (Arrays.toString(fileEndingVideo).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_video);
        } else if (Arrays.toString(fileEndingText).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_txt);
        } else if (Arrays.toString(fileEndingPdf).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_pdf);
        } else if (Arrays.toString(fileEndingWord).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_word);
        } else if (Arrays.toString(fileEndingExcel).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_excel);
        } else if (Arrays.toString(fileEndingPPT).contains(title)) {
            mImageView.setImageResource(R.mipmap.icon_file_ppt);
        } else {
            mImageView.setImageResource(R.mipmap.icon_file_others);
        }

        return mImageView;
    }

    /**
     * 根据文件格式选择图片
     * 
     * @param fileName 路径
     * @return ResId
     */
    public static int getIconResId(String fileName) {
        // The others icon is the result for an empty name and for a name with no dot.
        int mImageView = R.mipmap.icon_file_others;
        if (TextUtils.isEmpty(fileName)) {
            return mImageView;
        }

        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return mImageView;
        }
        // The extension runs from the last dot, so archive.tar.gz is classified by .gz. It is
        // lowercased with the default locale before matching.
        String ext = fileName.substring(index);
        // 新建数组保存图片资源
        ext = ext.toLowerCase(Locale.getDefault());
        Resources resources = MainApplication.getInstance().getContext().getResources();
        String[] fileEndingImage = resources.getStringArray(R.array.fileEndingImage);
        String[] fileEndingPhotoShop = resources.getStringArray(R.array.fileEndingPhotoShop);
        String[] fileEndingWebText = resources.getStringArray(R.array.fileEndingWebText);
        String[] fileEndingPackage = resources.getStringArray(R.array.fileEndingPackage);
        String[] fileEndingApk = resources.getStringArray(R.array.fileEndingApk);
        String[] fileEndingAudio = resources.getStringArray(R.array.fileEndingAudio);
        String[] fileEndingVideo = resources.getStringArray(R.array.fileEndingVideo);
        String[] fileEndingText = resources.getStringArray(R.array.fileEndingText);
        String[] fileEndingPdf = resources.getStringArray(R.array.fileEndingPdf);
        String[] fileEndingWord = resources.getStringArray(R.array.fileEndingWord);
        String[] fileEndingExcel = resources.getStringArray(R.array.fileEndingExcel);
        String[] fileEndingPPT = resources.getStringArray(R.array.fileEndingPPT);

        // Same order as setImageIcon, including the Photoshop and APK arrays that openFile does
        // not check; falling through every branch returns the others icon.
        if (Arrays.toString(fileEndingImage).contains(ext)) {
            return R.mipmap.icon_file_image;
        } else if (Arrays.toString(fileEndingPhotoShop).contains(ext)) {
            return R.mipmap.icon_file_ps;
        } else if (Arrays.toString(fileEndingWebText).contains(ext)) {
            return R.mipmap.icon_file_html;
        } else if (Arrays.toString(fileEndingPackage).contains(ext)) {
            return R.mipmap.icon_file_compress;
        } else if (Arrays.toString(fileEndingApk).contains(ext)) {
            return R.mipmap.icon_file_apk;
        } else if (Arrays.toString(fileEndingAudio).contains(ext)) {
            return R.mipmap.icon_file_music;
        } else if (Arrays.toString(fileEndingVideo).contains(ext)) {
            return R.mipmap.icon_file_video;
        } else if (Arrays.toString(fileEndingText).contains(ext)) {
            return R.mipmap.icon_file_txt;
        } else if (Arrays.toString(fileEndingPdf).contains(ext)) {
            return R.mipmap.icon_file_pdf;
        } else if (Arrays.toString(fileEndingWord).contains(ext)) {
            return R.mipmap.icon_file_word;
        } else if (Arrays.toString(fileEndingExcel).contains(ext)) {
            return R.mipmap.icon_file_excel;
        } else if (Arrays.toString(fileEndingPPT).contains(ext)) {
            return R.mipmap.icon_file_ppt;
        }

        return mImageView;
    }

    /**
     * 判断文件是否损坏
     * 
     * @param fl file
     * @return boolean
     */
    public static boolean isFurrencyFile(File fl) {
        // A null or non-file argument skips the checks and returns true. Only an existing file
        // with no dot in its name, or with zero length, is rejected, with a toast. notes with 10
        // bytes gives false, notes.txt with 0 bytes gives false, and notes.txt with 10 bytes gives
        // true.
        if (null != fl && fl.isFile()) {
            if (fl.getName().lastIndexOf(".") == -1 || fl.length() <= 0) {
                Utils.showToast(R.string.attach_currency);
                return false;
            }
        }
        return true;
    }

    /**
     * 打开文件
     * 
     * @param fl file
     * @param act act
     */
    public static void openFile(File fl, Activity act) {
        // Resources come from the given activity here, not from the application instance used by
        // the icon helpers.
        Resources res = act.getResources();
        try {
            // A null, missing or directory argument shows the invalid-file toast; a dotless name
            // shows the cannot-open toast and returns early.
            if (null != fl && fl.isFile()) {
                Intent intent = null;
                String fileName = fl.getName();
                int index = fileName.lastIndexOf(".");
                if (index == -1) {
                    Utils.showToast(R.string.attach_notopen);
                    return;
                }
                // Lowercased with the default locale, so FILE.PDF is matched as .pdf. The arrays
                // are then checked in order, and the first hit picks the intent.
                String ext = fileName.substring(index).toLowerCase(Locale.getDefault());
                String[] fileEndingImage = res.getStringArray(R.array.fileEndingImage);
                String[] fileEndingWebText = res.getStringArray(R.array.fileEndingWebText);
                String[] fileEndingPackage = res.getStringArray(R.array.fileEndingPackage);
                String[] fileEndingAudio = res.getStringArray(R.array.fileEndingAudio);
                String[] fileEndingVideo = res.getStringArray(R.array.fileEndingVideo);
                String[] fileEndingText = res.getStringArray(R.array.fileEndingText);
                String[] fileEndingPdf = res.getStringArray(R.array.fileEndingPdf);
                String[] fileEndingWord = res.getStringArray(R.array.fileEndingWord);
                String[] fileEndingExcel = res.getStringArray(R.array.fileEndingExcel);
                String[] fileEndingPPT = res.getStringArray(R.array.fileEndingPPT);

                /* 获取文件file的MIME类型 */
                if (Arrays.toString(fileEndingImage).contains(ext)) { // 图片
                    // Each branch builds its intent through the matching helper and starts it
                    // right away. The Photoshop, APK and CHM arrays are not read here, so .apk
                    // reaches the installer intent only through the fileEndingPackage branch.
                    intent = FileUtils.getImageFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingWebText).contains(ext)) { // 网页
                    intent = FileUtils.getHtmlFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingPackage).contains(ext)) { // 压缩包
                    // The URI and read grant chosen by getApkFileIntent are kept; only the MIME
                    // type may change below.
                    intent = FileUtils.getApkFileIntent(fl);
                    if (!".apk".equals(ext)) { // only an apk goes to the installer; an archive keeps its own type
                        intent.setDataAndType(intent.getData(), getMimeType(fl));
                    }
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingAudio).contains(ext)) { // 音频
                    intent = FileUtils.getAudioFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingVideo).contains(ext)) { // 视频
                    intent = FileUtils.getVideoFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingText).contains(ext)) { // txt 文件
                    intent = FileUtils.getTextFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingPdf).contains(ext)) { // pdf文件
                    intent = FileUtils.getPdfFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingWord).contains(ext)) { // word文件
                    intent = FileUtils.getWordFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingExcel).contains(ext)) { // excel文件
                    intent = FileUtils.getExcelFileIntent(fl);
                    act.startActivity(intent);
                } else if (Arrays.toString(fileEndingPPT).contains(ext)) { // ppt文件
                    intent = FileUtils.getPPTFileIntent(fl);
                    act.startActivity(intent);
                } else {
                    // Extensions found in none of the ten arrays get the cannot-open toast instead
                    // of an intent.
                    Utils.showToast(R.string.attach_notopen);
                }
            } else {
                Utils.showToast(R.string.file_invalid);
            }
        } catch (ActivityNotFoundException exception) {
            // Only ActivityNotFoundException is caught, which startActivity raises when no app
            // handles the intent. It is logged and reported with the same cannot-open toast.
            logger.error("No associated application can open the file!"
                    + Utils.getStackTrace(exception));
            Utils.showToast(R.string.attach_notopen);
        }
    }

    /**
     * 获取SD卡路径
     * 
     * @return File[] sd path
     */
    public static File[] getExternalStorageDirectory() {
        // Runs the mount command and reads its output line by line. A line containing secure or
        // asec is skipped, and a line containing fat or fuse contributes its second
        // space-separated field.
        List<File> list = new ArrayList<>();
        BufferedReader br = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("mount");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            @SuppressWarnings("unused")
            StringBuffer out = new StringBuffer();
            String line = null;
            br = new BufferedReader(isr);
            while (null != (line = br.readLine())) {
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("fat") || line.contains("fuse")) {
                    String[] part = line.split(" ");
                    if (null != part && part.length > 1) {
                        // /dev/fuse /storage/emulated fuse rw adds /storage/emulated; a line with
                        // only one field adds nothing.
                        list.add(new File(part[1]));
                    }
                }
            }
        } catch (IOException ex) {
            logger.error("getExternalStorageDirectory: " + Utils.getStackTrace(ex));
        } finally {
            // The reader is closed and the process destroyed in finally, so both happen even after
            // an IOException. Each step has its own catch, so a failure in one does not skip the
            // other.
            try {
                if (null != br)
                    br.close();
            } catch (Exception ex) {
                logger.error("reader-close: " + Utils.getStackTrace(ex));
            }
            try {
                if (null != p)
                    p.destroy();
            } catch (Exception ex) {
                logger.error("process-destroy: " + Utils.getStackTrace(ex));
            }
        }
        // Returns null, not an empty array, when no line matched or the command failed.
        return list.size() > 0 ? list.toArray(new File[0]) : null;
    }

    // 解析mount命令的输出, 获取外部存储挂载点
    public static HashSet<String> getExternalMounts() {
        // A set, so a mount point printed on several lines is kept once.
        final HashSet<String> out = new HashSet<>();
        // Case-insensitive; a line matches when it contains vold, then one of the listed file
        // system names, then rw somewhere after that.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        InputStream is = null;
        Process p = null;
        try {
            p = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // waitFor runs before any output is read, so the stream is consumed after the process
            // has exited. redirectErrorStream merges stderr into the same stream.
            p.waitFor();
            is = p.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, read);
            }
        } catch (Exception e) {
            logger.error("getExternalMounts: " + Utils.getStackTrace(e));
        } finally {
            try {
                if (null != is)
                    is.close();
            } catch (Exception ex) {
                logger.error("inputstream-close: " + Utils.getStackTrace(ex));
            }
            try {
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception e) {
                logger.error("process destroy: " + Utils.getStackTrace(e));
            }
        }

        // Lines containing asec, in any case, are dropped before the pattern test.
        final String[] lines = s.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    // Every space-separated token that starts with a slash and does not contain
                    // vold is added, so the device path is dropped and the mount point kept.
                    // /dev/block/vold/x /mnt/ext vfat rw yields only /mnt/ext.
                    String[] pts = line.split(" ");
                    for (String pt : pts) {
                        if (pt.startsWith("/") && !pt.toLowerCase(Locale.US).contains("vold"))
                            out.add(pt);
                    }
                }
            }
        }
        // Empty, never null, when the command fails or nothing matches.
        return out;
    }


    /**
     * 获取外部存储源
     * 
     * @return File[] sd path
     **/
    public static File[] getStorageDirectory() {
        try {
            // Lists the direct children of the primary external storage directory, not separate
            // volumes. listFiles gives null when the folder cannot be read, which ends in a null
            // return.
            File sdPath = Environment.getExternalStorageDirectory();
            File[] storages = sdPath.listFiles();
            if (storages != null && storages.length > 0) {
                List<File> list = new ArrayList<>();
                for (File storage : storages) {
                    // The name is tested as a substring of the literal list. So secure, asec and
                    // obb are excluded, and so is any shorter run of that text, such as sec.
                    if (!"secure,asec,obb".contains(storage.getName())) {
                        if (storage.canRead()) {
                            // An entry is kept only if it is readable and reports free space above
                            // zero. getDirAvailableSize runs StatFs on each entry, and an
                            // exception from any one of them, caught below, makes the whole call
                            // return null.
                            if (getDirAvailableSize(storage) > 0) {
                                list.add(storage);
                            }
                        }
                    }
                }
                if (list.size() > 0) {
                    return list.toArray(new File[0]);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        // Also null when no child passed the filters.
        return null;
    }

    /**
     * 获取文件夹剩余空间
     * 
     * @param dir File
     * @return long
     */
    public static long getDirAvailableSize(File dir) {
        // Free space in bytes, as available blocks times block size: 1000 blocks of 4096 bytes
        // gives 4096000. Both values are held as long before they are multiplied.
        StatFs sf = new StatFs(dir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return Math.abs(availCount * blockSize);
    }

    /**
     * 获取应用目录指定文件
     * 
     * @param fileName 路径
     * @return File
     */
    public static File getFileInAppDir(String fileName) {
        // Looks in each directory from getStorageDirectory for a subfolder named by the
        // app_name_en string. It returns the first one holding the sanitized file name, so the
        // path searched is external storage, then a child, then the app name, then the file.
        String appNameEn =
                MainApplication.getInstance().getContext()
                        .getString(R.string.app_name_en);
        File[] storageDir = getStorageDirectory();
        if (storageDir != null && storageDir.length > 0) {
            for (File file : storageDir) {
                File appDir = new File(file, appNameEn);
                if (appDir.exists()) {
                    File fileIn =
                            new File(appDir, StringUtils.sanitizeFilename(fileName));
                    if (fileIn.exists()) {
                        return fileIn;
                    }
                }
            }
        }

        // Null when no storage directory is usable or none holds the file; openMailAttachment then
        // turns to downloading.
        return null;
    }

    /**
     * 获取应用数据目录
     * 
     * @return File
     */
    public static File getHbyDataDir() {
        // First looks among the children of external storage for one whose name equals
        // app_name_en, which is the app folder at the storage root. getStorageDirectory's
        // readability and free-space filters apply to it.
        Context context = MainApplication.getInstance().getContext();
        String appNameEn = context.getString(R.string.app_name_en);
        File dir = null;
        File[] storageDir = FileUtils.getStorageDirectory();
        if (storageDir != null && storageDir.length > 0) {
            logger.debug("getHbyDataDir");
            for (File storage : storageDir) {
                logger.debug("appNameEn: " + appNameEn + "storageDir name: "
                        + storage.getName());
                if (appNameEn.equals(storage.getName())) {
                    dir = storage;
                    logger.debug("storageDir");
                    break;
                }
            }

        }

        // Otherwise the same root-level folder is built directly; mkdir creates only that single
        // last level when it is missing.
        if (dir == null) {
            dir =
                    new File(Environment.getExternalStorageDirectory(), context
                            .getResources().getString(R.string.app_name_en));
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        return dir;
    }

    /**
     * 获取该apk的图标
     * 
     * @param absPath 路径
     * @return Drawable
     */
    public static Drawable getApkIcon(String absPath) {
        Context context = MainApplication.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo parses the archive at absPath without installing it, and gives
        // null when parsing fails, which leads to a null return.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // 设置apk路径后才能加载其图标
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            try {
                // An OutOfMemoryError while loading the icon is logged to logcat rather than to
                // the class logger, and gives null.
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * 安装
     * 
     * @param file file
     */
    public static void install(File file) {
        // Always uses Utils.getFileUri, with no version branch, unlike getApkFileIntent.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Utils.getFileUri(file), "application/vnd.android.package-archive");
        Context context = MainApplication.getInstance().getContext();
        // Required because the start comes from the application context, not an activity. Starting
        // an activity from a non-activity context without a new-task flag throws. From Android 7 the
        // URI is the file provider's, which the installer may read.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Builds the local save name for an attachment by putting -id before the extension. The id is
     * the text after the first id= in articleId, or all of articleId when it has none: report.pdf
     * with x?id=ab12 gives report-ab12.pdf. A null fileName gives null. When
     * StringUtils.hasLength(articleId) is false, or the name has no dot, fileName comes back
     * unchanged.
     */
    public static String getSaveFileName(String fileName, String articleId) {
        logger.info("原始fileName:" + fileName);
        if (fileName == null) {
            return null;
        }
        if (StringUtils.hasLength(articleId)) {
            int aid = articleId.indexOf("id=");
            if (aid > -1) {
                articleId = articleId.substring(aid + 3);
            }
            logger.info("MD5:" + articleId);
            // The last dot decides the extension, so a.tar.gz with id 7 gives a.tar-7.gz.
            int ext = fileName.lastIndexOf(".");
            if (ext > -1) {
                String attExtension = fileName.substring(ext);
                logger.info("attExtension:" + attExtension);
                fileName = fileName.substring(0, ext).concat("-" + articleId).concat(attExtension);
                logger.info("新的fileName:" + fileName);
            }
        }
        return fileName;
    }

    /**
     * 将File转化为Byte[]
     * 
     * @param file
     * @return byte[]
     */
    public static byte[] getByte(File file) {
        // Reads the whole file into memory. Null when the file cannot be opened or read; read
        // errors, including OutOfMemoryError, are logged rather than thrown.
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] buf = null;

        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            // Copies the file in 1024-byte chunks into a growing in-memory buffer; toByteArray
            // then makes the final array, sized to the content.
            buf = new byte[1024];
            int hasRead = -1;
            while ((hasRead = fis.read(buf)) != -1) {
                bos.write(buf, 0, hasRead);
            }
            buf = bos.toByteArray();
        } catch (OutOfMemoryError m) {
            // buf is reset in both catch blocks so that the 1024-byte scratch array is not
            // returned in place of the content.
            buf = null;
            logger.error(Utils.getStackTrace(m));
        } catch (Exception e) {
            buf = null;
            logger.error(Utils.getStackTrace(e));
        } finally {
            // Close failures are ignored; the result is already fixed by this point.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }

        }

        return buf;
    }

    /**
     * Checks if a file is valid
     * 
     * @param path the file path
     * @param showErrorIfEmpty the flag to indicate if show error toast when empty or not
     * @return the file
     */
    public static File isValidFile(String path, boolean... showErrorIfEmpty) {
        // Returns the File only for an existing regular file of at least one byte; a null path, a
        // missing file, a directory or an empty file gives null.
        File file = null;
        if (null != path) {
            file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0)
                return file;
        }
        // The optional flag is the first vararg; further values are ignored, and an absent or
        // false flag means no toast.
        if (null != showErrorIfEmpty && showErrorIfEmpty.length > 0 && showErrorIfEmpty[0]) {
            final Context context = MainApplication.getInstance().getApplicationContext();
            // The toast is shown from a new thread that first calls Looper.prepare, because Toast
            // needs a thread with a looper. Looper.loop then runs that thread's message loop,
            // while the caller gets null at once.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(context, R.string.file_is_empty, Toast.LENGTH_SHORT)
                            .show();
                    Looper.loop();
                }
            }.start();
        }
        return null;
    }

    /**
     * Transform task attachment to mail attachment
     * 
     * @param taskAttachment the task attachment
     * @return mail attachment
     */
    public static MailAttachment toMailAttachment(TaskAttachment taskAttachment) {
        // Null in gives null out. Otherwise every field is filled, with nulls from the task
        // attachment replaced by 0 or the empty string.
        MailAttachment attachment = null;
        if (null != taskAttachment) {
            Long fileSize = taskAttachment.getFileSize();
            String filePath = taskAttachment.getFilePath();
            if (null != filePath)
                filePath = filePath.replace("file://", "");
            attachment = new MailAttachment();
            attachment
                    .setAttachId(null == taskAttachment.getId() ? 0 : taskAttachment.getId());
            // Store type 1 takes the file URL as the source id. Any other type uses the stored
            // file id, turned into text by the empty-string concatenation, which belongs only to
            // the else branch.
            attachment.setSourceId(taskAttachment.getStoreType() == 1 ? taskAttachment.getFileUrl() : ""
                    + taskAttachment.getMongodbFileId());
            attachment.setFileName(null == taskAttachment.getFileName() ? "" : taskAttachment
                    .getFileName());
            attachment.setFileSize(null == fileSize ? 0 : taskAttachment.getFileSize());
            attachment.setFilePath(null == filePath ? "" : filePath);
            // The display size is the raw byte count as text, so 2048 shows as 2048, not as a
            // formatted size.
            attachment.setDisplaySize(String.valueOf(null == fileSize ? 0 : fileSize));
        }
        return attachment;
    }

    /**
     * Transform WorkReport attachment to mail attachment
     * 
     * @param attachment WorkReportAttachment
     * @return mail attachment
     */
    public static MailAttachment toMailAttachmentFromWorkReport(WorkReportAttachment attachment) {
        // Same mapping as toMailAttachment, for a work report attachment, using its getFilesize
        // and getName getters.
        MailAttachment mailAttachment = null;
        if (null != attachment) {
            Long fileSize = attachment.getFilesize();
            String filePath = attachment.getFilePath();
            if (null != filePath)
                filePath = filePath.replace("file://", "");
            mailAttachment = new MailAttachment();
            mailAttachment
                    .setAttachId(null == attachment.getId() ? 0 : attachment.getId());
            mailAttachment.setSourceId(attachment.getStoreType() == 1 ? attachment.getFileUrl() : ""
                    + attachment.getMongodbFileId());
            mailAttachment.setFileName(null == attachment.getName() ? "" : attachment
                    .getName());
            mailAttachment.setFileSize(null == fileSize ? 0 : attachment.getFilesize());
            mailAttachment.setFilePath(null == filePath ? "" : filePath);
            mailAttachment.setDisplaySize(String.valueOf(null == fileSize ? 0 : fileSize));
        }
        return mailAttachment;
    }

    /**
     * Transform callRecordDetail  to mail attachment
     *
     * @param callRecordDetail  the call detail
     * @return mail attachment
     */
    public static MailAttachment toMailAttachmentFromCallRecord(CallRecordDetail callRecordDetail) {
        // Call recordings carry no file name or size, so the name is built from the detail id: 42
        // gives call_voice_42.mp3, and an id of 0 or less gives an empty name. Size is fixed at 1,
        // display size at 0, and the audio URL goes in as the file path.
        MailAttachment attachment = null;
        if (null != callRecordDetail) {
            attachment = new MailAttachment();
            attachment.setSourceId(String.valueOf(callRecordDetail.getDetailId()));
            attachment.setFileName(callRecordDetail.getDetailId()>0?"call_voice_"+String.valueOf(callRecordDetail.getDetailId())+".mp3":"");
            attachment.setFileSize(1);
            attachment.setFilePath(callRecordDetail.getAudioUrl());
            attachment.setDisplaySize(String.valueOf(0));
        }
        return attachment;
    }

    /**
     * Transform callRecordActionValue to mail attachment
     *
     * @param callRecordActionValue the call action value
     * @return mail attachment
     */
    public static MailAttachment toMailAttachmentFromCallRecord(CallRecordActionValue callRecordActionValue) {
        // Same mapping as the CallRecordDetail overload, applied to an action value.
        MailAttachment attachment = null;
        if (null != callRecordActionValue) {
            attachment = new MailAttachment();
            attachment.setSourceId(String.valueOf(callRecordActionValue.getDetailId()));
            attachment.setFileName(callRecordActionValue.getDetailId()>0?"call_voice_"+String.valueOf(callRecordActionValue.getDetailId())+".mp3":"");
            attachment.setFileSize(1);
            attachment.setFilePath(callRecordActionValue.getAudioUrl());
            attachment.setDisplaySize(String.valueOf(0));
        }
        return attachment;
    }

    /**
     * Transform a list of task attachment to a list of mail attachment
     * 
     * @param taskAttachments the list of task attachment
     * @return the list of mail attachment
     */
    public static List<MailAttachment> toMailAttachments(List<TaskAttachment> taskAttachments) {
        // Returns an empty list for null or empty input; null elements become null entries, since
        // toMailAttachment returns null for them.
        List<MailAttachment> mailAttachments = new ArrayList<>();
        if (null != taskAttachments && taskAttachments.size() > 0) {
            for (TaskAttachment taskAttachment : taskAttachments) {
                mailAttachments.add(toMailAttachment(taskAttachment));
            }
        }
        return mailAttachments;
    }

    /**
     * Opens the mail attachment given a specific activity
     * 
     * @param activity the specific activity
     * @param attachment the mail attachment
     */
    public static void openMailAttachment(Activity activity, MailAttachment attachment) {
        // Tries three sources in order: the attachment's own file path, then a copy saved under
        // the name getSaveFileName builds from the file name and source id, then the download
        // screen with an open operation. A null attachment does nothing.
        if (null != attachment) {
            String filePath = attachment.getFilePath();
            if (!a_vcard.android.text.TextUtils.isEmpty(filePath)) {
                // openFile reports a missing file at this path with its invalid-file toast; it
                // does not fall back to the saved copy or to downloading.
                openFile(new File(filePath), activity);
            } else {
                String fileName =
                        getSaveFileName(attachment.getFileName(), attachment.getSourceId());
                File file = FileUtils.getFileInAppDir(fileName);
                if (null != file) {
                    openFile(file, activity);
                } else {
                    try {
                        // Request code 0 sends the result back to the calling activity. Any
                        // exception while building or starting this intent is only logged, and the
                        // user sees nothing.
                        Intent intent =
                                new Intent(activity, MailAttachDownloadActivity.class);
                        intent.putExtra("attachment", attachment);
                        intent.putExtra("operation", "open");
                        intent.putExtra("action", R.string.action_task_attach_down);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        logger.error("序列化传输异常");
                    }
                }
            }

        }
    }

    /**
     * get mime type with file
     * 
     * @param file File
     * @return String
     */
    public static String getMimeType(File file) {
        // Delegates with the path string; a null file gives null.
        if (null != file) {
            return getMimeType(file.getPath());
        }
        return null;
    }

    public static String getMimeType(String fileUrl) {
        try {
            // Looks the name up in URLConnection's FileNameMap, which goes by the extension and
            // gives null for unknown ones; any exception is logged and also gives null.
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            return fileNameMap.getContentTypeFor(fileUrl);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isImage(String filePath) {
        if (a_vcard.android.text.TextUtils.isEmpty(filePath))
            return false;
        // Checks a fixed suffix list in code rather than the fileEndingImage array, after
        // lowercasing with the default locale, so PHOTO.JPG counts as an image.
        String flag = filePath.toLowerCase();
        return flag.endsWith(".bmp") || flag.endsWith(".dib") || flag.endsWith(".gif")
                || flag.endsWith(".jfif") || flag.endsWith(".jpe")
                || flag.endsWith(".jpeg") || flag.endsWith(".jpg") || flag.endsWith(".png")
                || flag.endsWith(".tif") || flag.endsWith(".tiff") || flag.endsWith(".ico");
    }

    /**
     * check if is pic file
     * 
     * @param extension String
     * @return boolean
     */
    public static boolean isPictrue(String extension) {
        // Here each array entry is tested for containing the lowercased extension, the reverse of
        // isImageFile's test. So the extension may be given with or without its dot: jpg and .jpg
        // both match an entry .jpg.
        if (StringUtils.hasLength(extension)) {
            String[] fileEnding =
                    MainApplication.getInstance().getResources()
                            .getStringArray(R.array.fileEndingImage);
            if (fileEnding != null) {
                for (String fe : fileEnding) {
                    if (fe.contains(extension.toLowerCase(Locale.getDefault()))) {
                        return true;
                    }
                }
            }
        }
        // False for an extension that fails StringUtils.hasLength, or when no entry contains it.
        return false;
    }

    /**
     * 根据path获得相应的文件,如果没有则返回当前目录下对应的新文件对象
     * 
     * @param filePath path(根据文件pathKey加密来查找)
     * @param fileExt 文件扩展名
     * @return file
     */
    public static File getFileWithLink(String filePath, String fileExt) {
        // Null for a path that fails StringUtils.hasLength and when external storage is not
        // mounted; otherwise a File is returned, whether or not it exists.
        File attachFile = null;
        if (!StringUtils.hasLength(filePath)) {
            return attachFile;
        }
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            // Images go to the image folder and everything else to the file folder, both under the
            // external storage root; mkdirs creates any missing parents.
            String dirType = Common.APP_FILE_DIR;
            boolean isImage = isPictrue(fileExt);
            if (isImage) {
                dirType = Common.APP_IMAGE_DIR;
            }
            File exteralDir = new File(Environment.getExternalStorageDirectory(), dirType);
            if (!exteralDir.exists() || !exteralDir.isDirectory()) {
                exteralDir.mkdirs();
            }
            // Files are stored under the text PasswordEncoder.encode returns for filePath, and the
            // scan below compares file names against that text.
            String encryptUrl = PasswordEncoder.encode(filePath);
            // 处理加密的文件
            if (exteralDir.exists() && exteralDir.isDirectory()) {
                File fileList[] = exteralDir.listFiles();
                int size = 0;
                if (fileList != null && (size = fileList.length) > 0) {
                    for (int i = 0; i < size; i++) {
                        File file = fileList[i];
                        if (file.isFile()) {
                            String fileName = file.getName();
                            // The name is split at the first dot, not the last, so a stored
                            // x.tar.gz has base x and tail .tar.gz. A match needs the base to
                            // equal the encoded link and the tail to equal fileExt exactly, case
                            // included.
                            int dotPos = fileName.indexOf(".");
                            if (dotPos != -1) {
                                String headfd = fileName.substring(0, dotPos);
                                String endfd = fileName.substring(dotPos, fileName.length());
                                if (endfd.equals(fileExt) && headfd.equals(encryptUrl)) {
                                    attachFile = file;
                                    break;
                                }
                            } else {
                                // A dotless file matches on its whole name, which covers links
                                // saved without an extension.
                                if (fileName.equals(encryptUrl)) {
                                    attachFile = file;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // With no match, a File named as the encoded link plus fileExt is returned in that
            // folder without being created; callers can use exists to tell a cached copy from a
            // new target.
            if (attachFile == null) {
                String name = encryptUrl;
                if (StringUtils.hasLength(fileExt))
                    name += fileExt;
                attachFile = new File(exteralDir, name);
            }
        }
        return attachFile;
    }
}
