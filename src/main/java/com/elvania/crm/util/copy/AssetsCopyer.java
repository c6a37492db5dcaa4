/*
 * Copies every file under an assets subdirectory onto external storage, keeping each file's
 * relative path. copy() first makes sure the target directory exists. It then calls listCopyDir,
 * which walks the asset tree recursively and fills the shared list with leaf paths. Finally it
 * streams each collected path to a file of the same relative path under saveDir. listCopyDir must
 * run before the per-file loop because that loop reads the list it fills.
 */
package com.elvania.crm.util.copy;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsCopyer {

    /**
     * Asset-relative paths of the leaves found by listCopyDir, each later passed to copy(String).
     */
    private List<String> assets;
    private AssetManager mAssetManager;
    private String asDir;
    private File saveDir;

    /**
     * 构造器
     * 
     * @param context
     *            上下文
     * @param asDir
     *            assets目录下的子目录
     * @param saveDirName
     *            存储到sdcard中的子目录
     */
    public AssetsCopyer(Context context, String asDir, String saveDirName) {
        this.mAssetManager = context.getAssets();
        assets = new ArrayList<>();
        this.asDir = asDir;
        // Output paths are built from this directory plus the full asset-relative path, so asDir
        // itself appears as a subdirectory: asDir "db" and asset "db/a.txt" end up at <external
        // root>/<saveDirName>/db/a.txt.
        this.saveDir = new File(Environment.getExternalStorageDirectory().toString(), saveDirName);
    }

    /**
     * 进行复制
     * 
     * @return 是否复制完成
     * @throws IOException
     *             异常错误
     */
    public boolean copy() throws IOException {
        if (!saveDir.exists()) {
            // mkdir creates only this last level and its result is not checked; the parent
            // directories each file needs are created later in copy(String).
            saveDir.mkdir();
        }
        listCopyDir(asDir);
        for (String assetFile : assets) {
            copy(assetFile);
        }
        return true;
    }

    /**
     * 预先获取asstes dir下的文件目录
     * 
     * @param newPath
     *            asstes dir 下的相对路径
     */
    public void listCopyDir(String newPath) {
        try {
            // AssetManager.list returns an empty array for a plain file, so an empty result marks
            // a leaf and the path is recorded. An IOException is printed, that subtree is skipped,
            // and the walk continues with the caller's siblings.
            String[] files = mAssetManager.list(newPath);
            if (files.length > 0) {
                for (String afile : files) {
                    String childFile = newPath + "/" + afile;
                    listCopyDir(childFile);
                    newPath = childFile.substring(0, childFile.lastIndexOf('/'));
                }
            } else {
                assets.add(newPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制单个文件
     * 
     * @param filename
     *            文件相对路径（相对assets）
     * @return 复制后的文件
     * @throws IOException
     *             IOException
     */
    protected File copy(String filename) throws IOException {
        InputStream in = mAssetManager.open(filename);
        File outFile = new File(saveDir, filename);
        // Creates nested folders such as db/sub before the stream opens, because FileOutputStream
        // does not create missing parents.
        outFile.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(outFile);

            // Copies in 1 KB chunks and writes only the count actually read, so the last partial
            // chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The asset stream is closed first, and the inner finally still closes the output if
            // that close throws; outFile is returned only when the copy and both closes succeed.
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        return outFile;
    }
}
